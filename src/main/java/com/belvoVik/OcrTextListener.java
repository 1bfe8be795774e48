package com.belvoVik;

/**
 * Shows the MRZ text recognised in a frame.
 */
public interface OcrTextListener
{
    void setOCRTxt(String OCRText);
}
