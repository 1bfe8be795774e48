// Stand-in for tess-two's TessBaseAPI (its native code is built for Android only). It hands on to
// the Tesseract library of the machine (Debian libtesseract5) through net.sourceforge.tess4j.
// The vendor's "epassport" data is not available, so when <dataPath>/tessdata/<language>.traineddata
// is missing or empty it uses Debian's English data (tesseract-ocr-eng, ENGLISH_DATA below) and logs
// which data it uses.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.googlecode.leptonica.android.Pixa;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI1;

public class TessBaseAPI {

    public static final String VAR_CHAR_WHITELIST = "tessedit_char_whitelist";
    public static final String VAR_CHAR_BLACKLIST = "tessedit_char_blacklist";

    /** Debian's tessdata folder (tesseract-ocr-eng) and the language used from it. */
    public static final String ENGLISH_DATA = "/usr/share/tesseract-ocr/5/tessdata";
    public static final String ENGLISH = "eng";

    public static final class PageSegMode {
        public static final int PSM_AUTO_OSD = 1;
    }

    static {
        // The build names this VM "Dalvik" (for Retrofit). JNA's Platform reads that name once, as it
        // initialises, and would take the JVM for Android and look for Android's libjnidispatch: it sees
        // this JVM's own runtime name instead, and the name is put back.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", System.getProperty("java.runtime.name"));
        try {
            Platform.isAndroid();
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    private ITessAPI.TessBaseAPI handle = TessAPI1.TessBaseAPICreate();

    public boolean init(String dataPath, String language) {
        String tessdata = dataPath + "tessdata";
        if (new File(tessdata, language + ".traineddata").length() == 0) {
            tessdata = ENGLISH_DATA;
            language = ENGLISH;
        }
        Log.i("TessBaseAPI", "OCR data: " + tessdata + "/" + language + ".traineddata");
        return TessAPI1.TessBaseAPIInit3(handle, tessdata, language) == 0;
    }

    public void setPageSegMode(int mode) {
        TessAPI1.TessBaseAPISetPageSegMode(handle, mode);
    }

    public boolean setVariable(String name, String value) {
        return TessAPI1.TessBaseAPISetVariable(handle, name, value) != 0;
    }

    /** The image is handed over as 8-bit grey. */
    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer grey = ByteBuffer.allocateDirect(pixels.length);
        for (int pixel : pixels) {
            grey.put((byte) ((((pixel >> 16) & 0xFF) * 299 + ((pixel >> 8) & 0xFF) * 587 + (pixel & 0xFF) * 114) / 1000));
        }
        grey.flip();
        TessAPI1.TessBaseAPISetImage(handle, grey, width, height, 1, width);
    }

    public String getUTF8Text() {
        Pointer text = TessAPI1.TessBaseAPIGetUTF8Text(handle);
        String utf8 = text.getString(0, "UTF-8");
        TessAPI1.TessDeleteText(text);
        return utf8;
    }

    public Pixa getWords() {
        ArrayList<Rect> boxes = new ArrayList<Rect>();
        ITessAPI.TessResultIterator results = TessAPI1.TessBaseAPIGetIterator(handle);
        if (results != null) {
            ITessAPI.TessPageIterator words = TessAPI1.TessResultIteratorGetPageIterator(results);
            IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
            IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
            do {
                if (TessAPI1.TessPageIteratorBoundingBox(words, ITessAPI.TessPageIteratorLevel.RIL_WORD, left, top, right, bottom) != 0) {
                    boxes.add(new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0)));
                }
            } while (TessAPI1.TessPageIteratorNext(words, ITessAPI.TessPageIteratorLevel.RIL_WORD) != 0);
            TessAPI1.TessResultIteratorDelete(results);
        }
        return new Pixa(boxes);
    }

    public void clear() {
        TessAPI1.TessBaseAPIClear(handle);
    }

    public void end() {
        TessAPI1.TessBaseAPIEnd(handle);
        TessAPI1.TessBaseAPIDelete(handle);
    }
}
