// Stand-in for the card vendor's native photo decoder, which turns the card's compressed photo block into
// <dir>/zp.bmp once it has accepted its licence (license.lic in that directory). No licence can be had
// here and this stand-in accepts none: it always refuses, so no photo is decoded and a card reads without
// its portrait.
package com.ivsign.android.IDCReader;

public class IDCReaderSDK {

	/** dirWithSlash: the working directory ending in "/". 0 = ready; the licence is always refused. */
	public static int wltInit(String dirWithSlash) {
		return -1;
	}

	/** 1 = decoded into zp.bmp; never without an accepted licence. */
	public static int wltGetBMP(byte[] wlt, byte[] licence) {
		return -1;
	}
}
