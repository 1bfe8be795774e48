/*
 * Holds card fields as strings, two integer codes and raw photo and fingerprint byte arrays, all
 * public and assigned directly by callers. The constructor calls Zero, so a new instance starts
 * with every reference null and both integers 0.
 */
package com.obdeLor;

public class TwoCardInfo 
{
	public String szTwoIdName;
	public String szTwoIdSex;
	public String szTwoIdNation;
	public String szTwoIdBirthday;
	public String szTwoIdAddress;
	public String szTwoIdNo;		
	public String szTwoIdSignedDepartment;
	public String szTwoIdValidityPeriodBegin;	
    public String szTwoIdValidityPeriodEnd;
    public String szTwoIdNewAddress;
    public byte arrTwoIdPhoto[];
    public byte arrTwoIdFingerprint[];
    public int nTwoIdSex;
    public int nTwoIdNation;
    public String szTwoIdBirthdayL;
    public String szSNID;
    public String szDNID;
    public TwoCardInfo()
    {
    	Zero();
    }
    
    /**
     * Drops references rather than clearing array contents, so arrays already handed to other code
     * keep their bytes.
     */
    public void Zero()
    {
    	szTwoIdName = null;
    	szTwoIdSex = null;
    	szTwoIdNation = null;
    	szTwoIdBirthday = null;
    	szTwoIdAddress = null;
    	szTwoIdNo = null;
    	szTwoIdSignedDepartment = null;
    	szTwoIdValidityPeriodBegin = null;
    	szTwoIdValidityPeriodEnd = null;
    	szTwoIdNewAddress = null;
    	arrTwoIdPhoto = null;
    	arrTwoIdFingerprint = null;
    	nTwoIdSex = 0;
    	nTwoIdNation = 0;
    	szTwoIdBirthdayL = null;
    	szSNID = null;
    	szDNID = null;
    }
}
