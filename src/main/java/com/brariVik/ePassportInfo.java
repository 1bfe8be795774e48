package com.brariVik;

import android.graphics.Bitmap;

/**
 * Data read from an e-passport or travel-permit chip.
 */
public class ePassportInfo
{
    public String szPaperType;
    public String szENName;
    public String szIdNo;
    public String szValidityPeriodEnd;
    public String szBirthday;
    public String szSex;
    public String szCountry;
    public String szDocumentID;
    public String szTypeFullName;
    public String szSignedDepartment;
    public String szCNName;
    public Bitmap faceImage;

    public ePassportInfo()
    {
        Zero();
    }

    /**
     * Clears every field. The paper type becomes "" rather than null because the reader asks it
     * whether it contains "CS" before any DG1 has set it.
     */
    public void Zero()
    {
        szPaperType = "";
        szENName = null;
        szIdNo = null;
        szValidityPeriodEnd = null;
        szBirthday = null;
        szSex = null;
        szCountry = null;
        szDocumentID = null;
        szTypeFullName = null;
        szSignedDepartment = null;
        szCNName = null;
        faceImage = null;
    }
}
