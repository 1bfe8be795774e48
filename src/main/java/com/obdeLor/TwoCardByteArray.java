/*
 * Groups preallocated byte buffers, one per field, with a photo length counter. The constructor
 * sizes each buffer once. Zero clears contents in place without reallocating, so references
 * already held to these arrays still see the cleared data. SetPhotoSize can only grow the photo
 * buffer, never shrink it.
 */
package com.obdeLor;

public class TwoCardByteArray 
{
	public byte arrTwoIdName[];
    public byte arrTwoIdSex[];
    public byte arrTwoIdNation[];
    public byte arrTwoIdBirthday[];
    public byte arrTwoIdAddress[];
    public byte arrTwoIdNo[];
    public byte arrTwoIdSignedDepartment[];
    public byte arrTwoIdValidityPeriodBegin[];
    public byte arrTwoIdValidityPeriodEnd[];
    public byte arrTwoIdNewAddress[];
    public byte arrTwoIdPhoto[];
    public byte arrTwoIdFingerprint[];
    public byte arrSNID[];
    public byte arrDNID[];
    public int nTwoIdPhotoLen;
    
    public TwoCardByteArray()
    {
    	// Sizes written as n*2 reserve two bytes for each of n units, so 15*2 gives 30 bytes. The
    	// birthday, photo and fingerprint buffers use flat byte counts instead.
    	arrTwoIdName 				= new byte[15*2];
    	arrTwoIdNation				= new byte[2*2];
    	arrTwoIdSex 				= new byte[1*2];
    	arrTwoIdBirthday = new byte[16];
    	arrTwoIdAddress = new byte[35*2];
    	arrTwoIdNo = new byte[18*2];
    	arrTwoIdSignedDepartment = new byte[15*2];
    	arrTwoIdValidityPeriodBegin = new byte[8*2];
    	arrTwoIdValidityPeriodEnd = new byte[8*2];
    	arrTwoIdNewAddress = new byte[35*2];
    	arrTwoIdPhoto = new byte[4096];
    	arrTwoIdFingerprint = new byte[1024];
    	arrSNID = new byte[32*2];
    	arrDNID = new byte[64*2];
    	nTwoIdPhotoLen = 0;
    }
    
    /**
     * Writes zero into every byte of each buffer and resets the photo length. Each array object
     * and its current length are kept, so a photo buffer enlarged by SetPhotoSize stays at its
     * larger size after clearing.
     */
    public void Zero()
    {
    	for(int i=0;i<arrTwoIdName.length;i++)
    	{
    		arrTwoIdName[i] = 0;
    	}
    	
    	for(int i=0;i<arrTwoIdSex.length;i++)
    	{
    		arrTwoIdSex[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdNation.length;i++)
    	{
    		arrTwoIdNation[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdBirthday.length;i++)
    	{
    		arrTwoIdBirthday[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdAddress.length;i++)
    	{
    		arrTwoIdAddress[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdNo.length;i++)
    	{
    		arrTwoIdNo[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdSignedDepartment.length;i++)
    	{
    		arrTwoIdSignedDepartment[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdValidityPeriodBegin.length;i++)
    	{
    		arrTwoIdValidityPeriodBegin[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdValidityPeriodEnd.length;i++)
    	{
    		arrTwoIdValidityPeriodEnd[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdNewAddress.length;i++)
    	{
    		arrTwoIdNewAddress[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdPhoto.length;i++)
    	{
    		arrTwoIdPhoto[i]=0;
    	}
    	
    	for(int i=0;i<arrTwoIdFingerprint.length;i++)
    	{
    		arrTwoIdFingerprint[i]=0;
    	}
    	
    	for(int i=0;i<arrSNID.length;i++)
    	{
    		arrSNID[i]=0;
    	}
    	
    	for(int i=0;i<arrDNID.length;i++)
    	{
    		arrDNID[i]=0;
    	}
    	
    	nTwoIdPhotoLen = 0;
    }
    
    /**
     * Reallocates only when size exceeds the current length. For example, 5000 against a 4096-byte
     * buffer yields a new 5000-byte array, and the old contents are discarded. An equal, smaller
     * or negative size leaves the buffer untouched, and nTwoIdPhotoLen is never changed here.
     */
    public void SetPhotoSize(int size)
    {
    	if(arrTwoIdPhoto.length<size)
    		arrTwoIdPhoto = new byte[size];
    }
}
