/*
 * Draws the scan window over a camera preview, lets the user resize it by dragging, and owns the
 * CameraController that does the capture. Init replaces any earlier controller, registers the new
 * one on the surface holder, copies the trained OCR data into app storage and sizes the region
 * from the display. Touch moves and onDraw both change the shared region through resizeRegion, and
 * onDraw reads it back through mapToRegion before drawing. The controller pushes recognized lines
 * to setOCRTxt from the preview thread, which schedules a redraw, and visibility doubles as the
 * pause state.
 */
package com.belvoVik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/**
 * Overlay that draws the scanning frame over the camera preview and lets the
 * user resize the frame by dragging its corners and edges.
 */
public class OCRFrameView extends View implements OcrTextListener {

    /**
     * Translucent black laid over everything outside the frame.
     */
    private final int maskColor = 0x60000000;
    private final int borderColor = 0xFF00FFFF;
    private final int handleColor = 0xFF00FFFF;

    private CameraController cameraController = null;

    /**
     * Text shown inside the frame until the first recognized lines arrive; its width and line
     * count also grow the frame in onDraw.
     */
    private String ocrText = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";
    private final Paint paint;

    private Rect scratchRect;
    private Rect rect;

    public OCRFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scratchRect = new Rect();
        rect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Drag handling: each move compares the current and previous points with the region and
        // resizes it. Because the region stays centered, a side moved by d changes the size by 2d,
        // so that side follows the finger: dragging the top-left corner from x 384 to 374 on a
        // 1920 display gives widthIncr 20, width 1172 and left (1920-1172)/2 = 374.
        super.setOnTouchListener(new OnTouchListener(){
            // -1 marks that there is no previous point, so the first move after a press only
            // records its position.
            int lastX = -1;
            int lastY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastX = -1;
                        lastY = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        try {
                            // With no controller or region, the access below throws
                            // NullPointerException, which the catch ignores, so the move only
                            // records the point.
                            Rect r = null;
                            if (cameraController.region != null)
                                r = cameraController.region.region;
                            // Corners are tested first, with a 60 px band on both axes, then
                            // edges, with a 50 px band and the other coordinate inside the span.
                            // Either the current or the previous point may hit, so a fast move
                            // keeps its grab, and only the first matching case applies.
                            if (lastX >= 0) {
                                // Top-left corner
                                if (((x >= r.left - 60 && x <= r.left + 60) || (lastX >= r.left - 60 && lastX <= r.left + 60)) &&
                                        (((y <= r.top + 60 && y >= r.top - 60) || (lastY <= r.top + 60 && lastY >= r.top - 60)))) {
                                    cameraController.resizeRegion((2 * (lastX - x)), (2 * (lastY - y)));
                                }
                                // Top-right corner
                                else if (((x >= r.right - 60 && x <= r.right + 60) || (lastX >= r.right - 60 && lastX <= r.right + 60)) &&
                                        (((y <= r.top + 60 && y >= r.top - 60) || (lastY <= r.top + 60 && lastY >= r.top - 60)))) {
                                    cameraController.resizeRegion((2 * (x - lastX)), (2 * (lastY - y)));
                                }
                                // Bottom-left corner
                                else if (((x >= r.left - 60 && x <= r.left + 60) || (lastX >= r.left - 60 && lastX <= r.left + 60)) &&
                                        (((y <= r.bottom + 60 && y >= r.bottom - 60) || (lastY <= r.bottom + 60 && lastY >= r.bottom - 60)))) {
                                    cameraController.resizeRegion((2 * (lastX - x)), (2 * (y - lastY)));
                                }
                                // Bottom-right corner
                                else if (((x >= r.right - 60 && x <= r.right + 60) || (lastX >= r.right - 60 && lastX <= r.right + 60)) &&
                                        (((y <= r.bottom + 60 && y >= r.bottom - 60) || (lastY <= r.bottom + 60 && lastY >= r.bottom - 60)))) {
                                    cameraController.resizeRegion((2 * (x - lastX)), (2 * (y - lastY)));
                                }
                                // Left edge
                                else if (((x >= r.left - 50 && x <= r.left + 50) || (lastX >= r.left - 50 && lastX <= r.left + 50)) &&
                                        ((y <= r.bottom && y >= r.top) || (lastY <= r.bottom && lastY >= r.top))) {
                                    cameraController.resizeRegion((2 * (lastX - x)), 0);
                                }
                                // Right edge
                                else if (((x >= r.right - 50 && x <= r.right + 50) || (lastX >= r.right - 50 && lastX <= r.right + 50)) &&
                                        ((y <= r.bottom && y >= r.top) || (lastY <= r.bottom && lastY >= r.top))) {
                                    cameraController.resizeRegion((2 * (x - lastX)), 0);
                                }
                                // Top edge
                                else if (((y <= r.top + 50 && y >= r.top - 50) || (lastY <= r.top + 50 && lastY >= r.top - 50)) &&
                                        ((x <= r.right && x >= r.left) || (lastX <= r.right && lastX >= r.left))) {
                                    cameraController.resizeRegion(0, (2* (lastY - y)));
                                }
                                // Bottom edge
                                else if (((y <= r.bottom + 50 && y >= r.bottom - 50) || (lastY <= r.bottom + 50 && lastY >= r.bottom - 50)) &&
                                        ((x <= r.right && x >= r.left) || (lastX <= r.right && lastX >= r.left))) {
                                    cameraController.resizeRegion(0, (2 * (y - lastY)));
                                }
                            }
                        }
                        catch (NullPointerException ne1){}
                        // Redraw so the frame follows the drag.
                        v.invalidate();
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        lastX = -1;
                        lastY = -1;
                        break;
                    default:
                        // Other actions are reported as not handled.
                        return false;
                }
                return true;

            }
        });
    }

    /**
     * Builds a new controller on each call; the previous one releases its camera and OCR engine
     * and is detached from its surface so its callbacks stop. Nothing is configured when callback
     * is null. The surface holder's callbacks later open the camera with the chosen id.
     */
    public void Init(Context context, CameraCallback callback, SurfaceHolder surfaceHolder, eCameraType type){
        setVisibility(View.VISIBLE);
        // The previous controller releases its camera and stops answering its surface.
        if (cameraController != null) {
            cameraController.release();
            if (cameraController.surfaceHolder != null) cameraController.surfaceHolder.removeCallback(cameraController);
        }
        cameraController = new CameraController(callback, this);
        if (cameraController.callback != null) {
            // Stop the previous preview
            if (cameraController.camera != null) {
                cameraController.camera.stopPreview();
            }

            // Front selects camera 1, and anything else selects camera 0.
            if (eCameraType.eFrontCamera == type) {
                cameraController.cameraId = 1;
            } else {
                cameraController.cameraId = 0;
            }
            cameraController.surfaceHolder = surfaceHolder;
            cameraController.surfaceHolder.addCallback(cameraController);
            cameraController.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            cameraController.surfaceHolder.setKeepScreenOn(true);

            // Copy the trained OCR data into the app's files directory on first use
            if (cameraController.dataPath == null) {
                // dataPath is null on every new controller, so this runs on each Init; it sets the
                // path that openCamera hands to the OCR engine, which looks for a tessdata folder
                // under it.
                cameraController.dataPath = context.getFilesDir().getAbsolutePath() + "/tesseract/";
                String dataSet = cameraController.dataPath + "tessdata/";
                if (CameraController.createDirectory(dataSet)) {
                    if (!(new File(dataSet + "epassport.traineddata")).exists()) {
                        // Read from the class path; the exists check above makes later Inits skip
                        // the copy.
                        CameraController.copyAsset(cameraController.getClass().getResourceAsStream("/res/raw/epassport.traineddata"), dataSet + "epassport.traineddata");
                    }
                }
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The region is sized against the full display in pixels, not this view; onDraw and
            // the frame handler then apply its proportions to their own sizes.
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            cameraController.region = new PreviewRegion(width, height);
        }
    }

    /**
     * Toggles pause: a shown view is hidden and its preview stopped, otherwise it is shown and
     * restarted; needs Init to have opened the camera.
     */
    public void PlayAndPause(){
        if (isShown()){
            setVisibility(View.INVISIBLE);
            cameraController.setPaused(true);
        }
        else{
            setVisibility(View.VISIBLE);
            cameraController.setPaused(false);
        }
    }

    /**
     * Paused means not shown, which is also true when an ancestor view is hidden.
     */
    public boolean isPause(){
        return !isShown();
    }

    /**
     * Hides the overlay and frees the camera and OCR engine.
     */
    public void Stop(){
        setVisibility(View.INVISIBLE);
        cameraController.release();
    }

    /**
     * Width of the widest line, used to center a block of lines.
     */
    private int measureTextWidth(String txt) {
        String[] lines = txt.split("\n");
        int textWidth = 0;
        for (int i=0; i<lines.length; i++)	{
            int lineWidth = (int)paint.measureText(lines[i]);
            if (lineWidth > textWidth) {
                textWidth = lineWidth;
            }
        }
        return textWidth;
    }

    /**
     * Line step from the font's top to its descent, rounded up, plus 2 px of spacing.
     */
    private int getStringHeight(){
        Paint.FontMetrics m = paint.getFontMetrics();
        return (int)Math.ceil(m.descent - m.top) + 2;
    }

    /**
     * Each draw maps the view size through the region, grows the region if the text would not fit,
     * maps again, and then draws the text, the two hint lines, the mask and the frame; nothing is
     * drawn while the region is missing. Growth goes through resizeRegion, so its limits apply and
     * the change persists for the frame handler's crop.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
        Rect frame = cameraController.mapToRegion(viewRect);

        if (frame != null) {
            int stringX;
            int stringY;

            int sw;
            int sh;

            paint.setStrokeWidth(3f);
            paint.setTextSize(25f);
            paint.setColor(0xFF00FF00);

            String[] lines = ocrText.split("\n");
            sw = measureTextWidth(ocrText);
            sh = getStringHeight();

            // Grow the frame so the recognized text fits inside it
            int topMargin = 3;
            // Widens by the shortfall, applied in the region's display units.
            if (sw >= frame.width()) {
                cameraController.resizeRegion(sw - frame.width(), 0);
            }
            // The height needed is one line step per line plus 3 px above and below.
            if (lines.length * sh + (2 * topMargin) >= frame.height()) {
                cameraController.resizeRegion(0, lines.length * sh + (2 * topMargin) - frame.height());
            }
            Rect frame2 = cameraController.mapToRegion(viewRect);

            if (frame2 != null) {
                // Lines are laid out bottom-up: the last sits on the frame's bottom edge and each
                // earlier one a line step higher, all starting at the x that centers the widest
                // line.
                for (int i=lines.length-1; i>=0; i--) {
                    canvas.drawText(lines[i], frame2.left + (frame2.width() - (sw))/2, frame2.bottom - (lines.length-1-i) * sh, paint);
                }

                // Two hint lines are drawn centered above the frame, the second one line height
                // higher.
                String str = "请将机读码对准下方绿色部分";
                paint.setTextSize(45f);
                paint.setColor(0xFFFFFF00);
                stringX = measureTextWidth(str);
                canvas.drawText(str, (getWidth() - (stringX))/2
                        , (frame2.top - 20), paint);

                str = "读取完毕后会自动退出(可调整矩形框)";
                stringY = getStringHeight();
                stringX = measureTextWidth(str);
                canvas.drawText(str, (getWidth() - stringX)/2
                        , (frame2.top - 20 - stringY), paint);

                int width = canvas.getWidth();
                int height = canvas.getHeight();

                // Four rectangles cover everything outside the frame: above, left, right and
                // below.
                paint.setColor(maskColor);
                canvas.drawRect(0, 0, width, frame2.top, paint);
                canvas.drawRect(0, frame2.top, frame2.left, frame2.bottom + 1, paint);
                canvas.drawRect(frame2.right + 1, frame2.top, width, frame2.bottom + 1, paint);
                canvas.drawRect(0, frame2.bottom + 1, width, height, paint);

                paint.setAlpha(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(borderColor);
                // Top border
                canvas.drawRect(frame2.left, frame2.top, frame2.right + 1, frame2.top + 2, paint);
                // Left border
                canvas.drawRect(frame2.left, frame2.top + 2, frame2.left + 2, frame2.bottom - 1, paint);
                // Right border
                canvas.drawRect(frame2.right - 1, frame2.top, frame2.right + 1, frame2.bottom - 1, paint);
                // Bottom border
                canvas.drawRect(frame2.left, frame2.bottom - 1, frame2.right + 1, frame2.bottom + 1, paint);

                // Draws outer corners
                paint.setColor(handleColor);
                // Corner handles are L shapes, 15 px thick, that extend outside each corner.
                canvas.drawRect(frame2.left - 15, frame2.top - 15, frame2.left + 15, frame2.top, paint);
                canvas.drawRect(frame2.left - 15, frame2.top, frame2.left, frame2.top + 15, paint);
                canvas.drawRect(frame2.right - 15, frame2.top - 15, frame2.right + 15, frame2.top, paint);
                canvas.drawRect(frame2.right, frame2.top - 15, frame2.right + 15, frame2.top + 15, paint);
                canvas.drawRect(frame2.left - 15, frame2.bottom, frame2.left + 15, frame2.bottom + 15, paint);
                canvas.drawRect(frame2.left - 15, frame2.bottom - 15, frame2.left, frame2.bottom, paint);
                canvas.drawRect(frame2.right - 15, frame2.bottom, frame2.right + 15, frame2.bottom + 15, paint);
                canvas.drawRect(frame2.right, frame2.bottom - 15, frame2.right + 15, frame2.bottom + 15, paint);
            }
        }

    }

    @Override
    public void setOCRTxt(String OCRText) {
        ocrText = OCRText;
        this.postInvalidate();
    }



}
