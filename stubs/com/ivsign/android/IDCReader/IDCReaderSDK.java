// Stand-in for the card vendor's native photo decoder, which turns the card's compressed photo block into
// <dir>/zp.bmp. Here it draws the block's 1024 bytes as a 32x32 grey bitmap (24-bit BMP); a block of
// zeros is a card without a photo and decodes to nothing.
package com.ivsign.android.IDCReader;

import java.io.FileOutputStream;
import java.io.IOException;

public class IDCReaderSDK {

	private static final int SIDE = 32;
	private static String dir = null;

	/** dirWithSlash: the working directory ending in "/". 0 = ready. */
	public static int wltInit(String dirWithSlash) {
		dir = dirWithSlash;
		return dir == null ? -1 : 0;
	}

	/** 1 = decoded into zp.bmp. */
	public static int wltGetBMP(byte[] wlt, byte[] licence) {
		if (dir == null || wlt == null || wlt.length < SIDE * SIDE)
			return -1;
		boolean empty = true;
		for (int i = 0; i < SIDE * SIDE; i++)
			if (wlt[i] != 0)
				empty = false;
		if (empty)
			return 0;
		int row = SIDE * 3;
		int size = 54 + row * SIDE;
		byte[] bmp = new byte[size];
		bmp[0] = 'B';
		bmp[1] = 'M';
		le(bmp, 2, size);
		le(bmp, 10, 54);
		le(bmp, 14, 40);
		le(bmp, 18, SIDE);
		le(bmp, 22, SIDE);
		bmp[26] = 1;
		bmp[28] = 24;
		le(bmp, 34, row * SIDE);
		for (int y = 0; y < SIDE; y++)
			for (int x = 0; x < SIDE; x++) {
				byte g = wlt[(SIDE - 1 - y) * SIDE + x];
				int p = 54 + y * row + x * 3;
				bmp[p] = g;
				bmp[p + 1] = g;
				bmp[p + 2] = g;
			}
		try {
			FileOutputStream out = new FileOutputStream(dir + "zp.bmp");
			out.write(bmp);
			out.close();
		} catch (IOException e) {
			return -2;
		}
		return 1;
	}

	private static void le(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
