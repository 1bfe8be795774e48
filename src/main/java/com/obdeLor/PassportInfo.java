package com.obdeLor;

/**
 * The access key of a passport chip (BAC): document number, birth date and expiry date, both YYMMDD.
 */
public class PassportInfo {
	public String szPassportNO;
	public String szBirthday;
	public String szEndDate;
}
