// Stand-in for tess-two's Leptonica Pixa (Android-only native code): the word boxes that the
// TessBaseAPI stand-in found.
package com.googlecode.leptonica.android;

import android.graphics.Rect;

import java.util.ArrayList;

public class Pixa {
    private final ArrayList<Rect> boxRects;

    public Pixa(ArrayList<Rect> boxRects) {
        this.boxRects = boxRects;
    }

    public ArrayList<Rect> getBoxRects() {
        return boxRects;
    }

    /** Frees the native word set; this stand-in holds none. */
    public void recycle() {
    }
}
