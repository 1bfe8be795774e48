package com.belvoVik;

import android.graphics.Bitmap;

/**
 * Receives the results of the MRZ camera scan.
 */
public interface CameraCallback
{
    /**
     * Called once two consecutive frames give the same MRZ fields (dates as YYMMDD).
     */
    void ocrInfo(String documentNumber, String dateOfExpiry, String dateOfBirth);

    /**
     * Called for every frame with a quarter-size image of the scanned region, word boxes drawn.
     */
    void setImage(Bitmap image);
}
