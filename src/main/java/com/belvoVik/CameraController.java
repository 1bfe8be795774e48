/*
 * Drives an Android camera preview and reads machine-readable zone text from each frame with
 * Tesseract. The surface callbacks set the order: surfaceCreated opens the camera, surfaceChanged
 * runs openCamera to configure it, load the OCR engine and start the preview and focus timer, and
 * surfaceDestroyed runs release. Each frame goes to PreviewFrameHandler, which crops the
 * PreviewRegion window from the luminance plane, runs OCR, filters the lines, and reports three
 * fields through CameraCallback only when two successive reads agree, also sending back an
 * annotated bitmap. The camera, previewing flag and timer are shared with the timer thread under
 * the controller's lock.
 */
package com.belvoVik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CameraController implements SurfaceHolder.Callback
{
    /**
     * Null until surfaceCreated or openCamera opens the camera, and set back to null by release.
     */
    Camera camera = null;
    CameraCallback callback = null;
    /**
     * Receives each accepted set of lines from the frame handler for display; may be null.
     */
    private OcrTextListener ocrView = null;
    /**
     * Directory that holds tessdata/; must be set before openCamera, which passes it to the OCR
     * engine's init.
     */
    String dataPath = null;
    private TessBaseAPI tessApi = null;
    private Rect unusedRect = null;

    /**
     * Camera index passed to Camera.open; must be set before the surface is created.
     */
    int cameraId = 0;

    SurfaceHolder surfaceHolder = null;

    /**
     * True between starting and stopping the preview; the focus task checks it so that it never
     * focuses a stopped preview.
     */
    private boolean previewing = false;

    /**
     * Shared scan window; the frame handler, the view's drawing and its touch handling all read
     * it, and resizeRegion replaces its rectangle.
     */
    PreviewRegion region = null;

    // Fields of the previous MRZ read; a result is reported only when two reads agree
    private final class MrzLineBuffer {
        String firstField = new String("");
        String secondField = new String("");
        String thirdField = new String("");
    }

    /**
     * Holds the first of two reads; empty fields mean no read is pending.
     */
    private MrzLineBuffer mrzBuffer = new MrzLineBuffer();
    // Periodically triggers auto-focus while the preview runs
    Timer timer = new Timer();
    /**
     * Runs on the timer thread every second after a 2 s delay. Cancelling after a successful focus
     * lets the next tick start a new one. It holds the controller's lock, as release, setPaused and
     * openCamera do, and focuses only an open, previewing camera.
     */
    TimerTask autoFocusTask = new TimerTask() {
        public void run() {
            synchronized (CameraController.this) {
                if (camera == null || !previewing) return;
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        if(success) {
                            camera.cancelAutoFocus();
                        }
                    }
                });
            }
        }
    };

    /**
     * Grows or shrinks the region while keeping it centered in the preview, so a change of d in
     * width moves each side by d/2. Each axis is checked on its own: a change that would leave the
     * size above the preview size minus 4 or below 50 is dropped for that axis only. Example on
     * 1920x1080 with a 1152x231 region: widthIncr 100 gives width 1252 and left (1920-1252)/2 =
     * 334. Does nothing before the region exists.
     */
    public final void resizeRegion(int widthIncr, int heightIncr)
    {
        if (region != null)
        {
            if (region.initialized)
            {
                // Ignore changes that would make the region too large or too small
                if ((region.region.width() + widthIncr > region.previewWidth - 4) || (region.region.width() + widthIncr < 50))
                {
                    widthIncr = 0;
                }

                if ((region.region.height() + heightIncr > region.previewHeight - 4) || (region.region.height() + heightIncr < 50))
                {
                    heightIncr = 0;
                }

                int width = region.region.width() + widthIncr;
                int height = region.region.height() + heightIncr;

                // Integer division puts any odd leftover pixel on the right or bottom side.
                int left = (region.previewWidth - width)/2;
                int top = (region.previewHeight - height)/2;

                region.region = new Rect(left, top, left + width, top + height);
            }
        }
    }

    /**
     * Applies the region's proportions to another rectangle's size and centers the result in it,
     * or returns null if there is no region. The ratios are recomputed from the current region on
     * each call, so resizes carry over. Example: a 1152x231 region on 1920x1080 gives ratios 0.6
     * and about 0.2139; for a 640x480 camera frame the result is 384x102 at (128, 189).
     */
    public final Rect mapToRegion(Rect rect)
    {
        Rect ret = null;

        if (region != null) {
            region.widthRatio = (double)region.region.width()/region.previewWidth;
            region.heightRatio = (double)region.region.height()/region.previewHeight;

            ret = PreviewRegion.scaleCentered(rect, region.widthRatio, region.heightRatio);
        }

        return ret;
    }

    /**
     * Leaves the camera, data path, region and surface holder unset; the caller assigns them
     * before the surface callbacks run.
     */
    public CameraController(CameraCallback callback, OcrTextListener ocrView)
    {
        camera = null;
        this.callback = callback;
        this.ocrView = ocrView;
    }

    /**
     * Stops or restarts the preview without releasing the camera, so it needs an open camera. It
     * is synchronized with the focus task, which reads previewing.
     */
    public final synchronized void setPaused(boolean bIsPause){
        if(bIsPause) {///暂停
            camera.stopPreview();
            previewing = false;
        }
        else{///播放
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Frees the camera and the OCR engine together, since openCamera creates the engine only
     * alongside an open camera, and cancels the focus timer. Clearing the preview callback first
     * keeps frames from reaching the handler after the camera is released. A second call only
     * cancels the timer.
     */
    public final synchronized void release()
    {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
            camera.release();
            camera = null;

            tessApi.clear();
            tessApi.end();
            tessApi = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Opens the camera, configures the preview and the OCR engine, and starts
     * the preview and the auto-focus timer.
     */
    private synchronized boolean openCamera() {
        boolean bIsOpen = false;
        // Stop a running preview before the display and callback are reset.
        if (previewing){
            camera.stopPreview();
        }
        if(camera == null){
            // Camera.open is static, so this call works while camera is still null.
            camera = camera.open(cameraId);
        }

        if (camera != null) {
            try{
                camera.setPreviewDisplay(surfaceHolder);
            }
            catch(IOException e){
                e.printStackTrace();
                // Without a display the camera stays open but the preview is not started, and
                // false is returned.
                return bIsOpen;
            }

            // The handler reads the preview size from the camera on each frame rather than storing
            // it.
            CameraController.PreviewFrameHandler previewHandler = new CameraController.PreviewFrameHandler();

            camera.setPreviewCallback(previewHandler);

            camera.getParameters().setPictureFormat(android.graphics.ImageFormat.RGB_565);
            camera.getParameters().setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.getParameters().setPreviewFpsRange(1, 10);

            camera.getParameters().setPictureSize(640, 480);
            camera.getParameters().setPreviewSize(640, 480);

            camera.getParameters().setFlashMode(camera.getParameters().FLASH_MODE_TORCH);
            camera.getParameters().setFocusMode(camera.getParameters().FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.getParameters().set("orientation", "landscape");//竖屏横屏
            camera.setDisplayOrientation(0);
            // The engine is created once and kept across reopens until release.
            if(tessApi == null)
            {
                try {
                    tessApi = new TessBaseAPI();
                    tessApi.init(dataPath, "epassport");
                    tessApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO_OSD);
                    tessApi.setVariable(TessBaseAPI.VAR_CHAR_BLACKLIST, "");
                    // Limits recognition to uppercase letters, digits, space and the filler
                    // character '<'.
                    tessApi.setVariable(TessBaseAPI.VAR_CHAR_WHITELIST,
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 <");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            camera.startPreview();
            // A TimerTask can be scheduled only once and a cancelled Timer takes no new tasks, so
            // each open replaces the timer and schedules a new task that runs autoFocusTask.
            timer.cancel();
            timer = new Timer();
            // The first focus attempt comes after 2000 ms, then one every 1000 ms.
            timer.schedule(new TimerTask() { public void run() { autoFocusTask.run(); } }, 2000, 1000);
            previewing = true;
            bIsOpen = true;
        }

        return bIsOpen;
    }

    /**
     * Opens the camera and attaches the new surface; if attaching throws, the camera is released
     * and set to null so that openCamera in surfaceChanged opens it again.
     */
    public final void surfaceCreated(SurfaceHolder holder)
    {
        if (camera == null) {
            camera = camera.open(cameraId);
        }

        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Reconfigures and restarts the preview on every size or format change.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        openCamera();
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /**
     * Creates the directory and any parents. Returns true both when it already exists and when it
     * is created, and false only when mkdirs fails; the appended separator only shows in the
     * printed message.
     */
    public static boolean createDirectory(String destDirName) {
        File dir = new File(destDirName);
        if (dir.exists()) {
            System.out.println("创建目录失败，目标目录已存在！");
            return true;
        }
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        //创建目录
        if (dir.mkdirs()) {
            System.out.println("创建目录成功！" + destDirName);
            return true;
        } else {
            System.out.println("创建目录失败！");
            return false;
        }

    }

    /**
     * Copies a stream to a file unless the file exists, in which case it returns true without
     * reading. Any exception during the copy returns false.
     */
    public static boolean copyAsset(InputStream openFileInput, String outFilePath) {
        boolean bIsFileExist = (new File(outFilePath)).exists();
        boolean bIsCopy = true;
        try
        {
            if (bIsFileExist) {
                return bIsCopy;
            }
            OutputStream myOutput = new FileOutputStream(outFilePath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream; the loop stops on any count that is not
            // positive.
            while((length = openFileInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            openFileInput.close();
            myOutput.close();

            bIsCopy = true;
        }
        catch (Exception e)
        {
            bIsCopy = false;
        }

        return bIsCopy;
    }

    // The on preview frame handler is called for each frame, and runs the actual recognition
    final class PreviewFrameHandler implements Camera.PreviewCallback
    {
        /**
         * Runs for each preview frame: crops the region into a greyscale bitmap, halves it, runs
         * OCR, keeps only plausible MRZ lines, compares their fields with the buffered read, then
         * outlines the recognized words and sends a further halved image to the callback.
         */
        public final void onPreviewFrame(byte[] data, Camera camera)
        {
            Camera.Size imgsize = camera.getParameters().getPreviewSize();
            Rect frame = mapToRegion(new Rect(0, 0, imgsize.width, imgsize.height));
            int cropRectWidth = frame.width();
            int cropRectHeight = frame.height();
            int[] pixels = new int[cropRectWidth * cropRectHeight];
            // Build a greyscale image of the frame region from the luminance plane
            int pos = frame.top * imgsize.width + frame.left;
            for (int i = 0; i < cropRectHeight; i++) {
                int offset = i * cropRectWidth;
                for (int j = 0; j < cropRectWidth; j++) {
                    int grey = data[pos + j] & 0xff;
                    // Copies the grey byte into red, green and blue with full alpha, e.g. 0x80
                    // becomes 0xFF808080.
                    int color = 0xFF000000 | (grey * 0x10101);
                    pixels[offset + j] = color;
                }
                pos += imgsize.width;
            }
            Bitmap bitmap = Bitmap.createBitmap(cropRectWidth, cropRectHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0 , cropRectWidth, 0 , 0, cropRectWidth, cropRectHeight);
            // OCR runs on the half-size image, so the word boxes below are in its coordinates.
            Bitmap img = downscale(bitmap);
            String OCRResult = null;
            tessApi.setImage(img);
            OCRResult = tessApi.getUTF8Text();
            String[] lines = OCRResult.split("\n");
            OCRResult = "";

            for ( int i = 0 ; i < lines.length; i++){
                String tempLine = lines[i];
                //每个机读码字符不会少于20个
                if(tempLine.length() >= 20) {
                    // Lines with no '<' or with a space are dropped; each kept line gets a
                    // trailing newline, which counts in the lengths tested below.
                    if (!tempLine.contains("<"))
                        continue;

                    if (tempLine.contains(" "))
                        continue;

                    OCRResult += tempLine;
                    OCRResult += "\n";
                }
            }

            if (OCRResult.length() >= 20)
            {
                try
                {
                    if (OCRResult == null)
                    {
                        mrzBuffer.firstField="";
                        mrzBuffer.secondField="";
                        mrzBuffer.thirdField="";
                    }
                    else if((OCRResult.length()==31)||(OCRResult.length()==90))
                    {
                        if(ocrView != null){
                            // Called on the preview callback; OCRFrameView's listener uses
                            // postInvalidate for this.
                            ocrView.setOCRTxt(OCRResult);
                        }

                        if (mrzBuffer == null)
                            mrzBuffer = new MrzLineBuffer();

                        if (mrzBuffer.firstField == null)
                            mrzBuffer.firstField = new String("");

                        if (mrzBuffer.secondField == null)
                            mrzBuffer.secondField = new String("");

                        if (mrzBuffer.thirdField == null)
                            mrzBuffer.thirdField = new String("");

                        String firstField = "";
                        String secondField = "";
                        String thirdField = "";
                        String strStart = OCRResult.substring(0, 2);
                        if((OCRResult.length()==31)||(OCRResult.length()==90)) {
                            if (OCRResult.length() == 31) {
                                // Fixed slices of the single line: characters 2–10, 13–18 and
                                // 21–26. Any other prefix leaves the fields empty, which clears
                                // the buffer below.
                                if (strStart.contains("CS")) {
                                    firstField = OCRResult.substring(2, 11);
                                    thirdField = OCRResult.substring(13, 19);
                                    secondField = OCRResult.substring(21, 27);
                                }
                            } else if (strStart.contains("PO")) {
                                String newlines[] = OCRResult.split("\n");
                                if (newlines != null && newlines.length == 2) {
                                    firstField = newlines[1].substring(0, 9);
                                    secondField = newlines[1].substring(13, 19);
                                    thirdField = newlines[1].substring(21, 27);
                                }
                            }

                            // Two-read agreement: an empty buffer stores this read, while a full
                            // buffer is compared, a match is reported, and the buffer is cleared
                            // either way. A report therefore needs two consecutive matching reads,
                            // and after a mismatch the next read starts over as the first. With
                            // fixed-length slices, contains amounts to equality.
                            if ((firstField.length() > 0) && (secondField.length() > 0) && (thirdField.length() > 0)) {
                                if ((mrzBuffer.firstField.length() > 0) && (mrzBuffer.secondField.length() > 0) && (mrzBuffer.thirdField.length() > 0)) {
                                    if (firstField.contains(mrzBuffer.firstField)
                                            && secondField.contains(mrzBuffer.secondField)
                                            && thirdField.contains(mrzBuffer.thirdField)
                                            && (callback != null)) {
                                        // For the CS layout the slices arrive in text order; for
                                        // the PO layout the 21–26 slice comes before the 13–18
                                        // slice.
                                        callback.ocrInfo(firstField, thirdField, secondField);
                                    }
                                    mrzBuffer.firstField = "";
                                    mrzBuffer.secondField = "";
                                    mrzBuffer.thirdField = "";
                                } else {
                                    mrzBuffer.firstField = firstField;
                                    mrzBuffer.secondField = secondField;
                                    mrzBuffer.thirdField = thirdField;
                                }
                            } else {
                                mrzBuffer.firstField = "";
                                mrzBuffer.secondField = "";
                                mrzBuffer.thirdField = "";
                            }
                        }
                        else {
                            mrzBuffer.firstField = "";
                            mrzBuffer.secondField = "";
                            mrzBuffer.thirdField = "";
                        }
                    }
                    else {
                        mrzBuffer.firstField = "";
                        mrzBuffer.secondField = "";
                        mrzBuffer.thirdField = "";
                    }
                }
                catch (Exception e)
                {
                    mrzBuffer.firstField = "";
                    mrzBuffer.secondField = "";
                    mrzBuffer.thirdField = "";
                }
            }

            // Word boxes from the last recognition, drawn onto the half-size image.
            Pixa words = tessApi.getWords();
            List<Rect> list = words.getBoxRects();
            // The boxes are copied out, so the native word set is freed at once.
            words.recycle();
            Canvas canvas = new Canvas(img);
            Paint paint = new Paint();
            for (int i = 0; i < list.size(); ++i) {
                paint.setAlpha(100);
                paint.setColor(0xD000CCD0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawRect(list.get(i), paint);
            }

            // The callback receives a quarter-size image, e.g. a 384x102 crop becomes about 96x25.
            img = downscale(img);
            callback.setImage(img);
        }

        /**
         * Halves both dimensions with filtering into a new bitmap.
         */
        private static Bitmap downscale(Bitmap original) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            Bitmap halvedQuality = Bitmap.createBitmap(
                    original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            return halvedQuality;
        }
    }

}
