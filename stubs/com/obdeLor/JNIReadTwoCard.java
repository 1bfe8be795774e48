// Stand-in for the ID-card reader SDK's native part (JNI) and the remote decoding server it talks to.
// The native reader drives the card through the APDU relay of its ExtendIdCallback (NfcB or an external
// reader), sends what it read to the decoding server and gets the card's fields back. Here the server is
// simulated in-process: it splits the simulated card's file (device.idcard.SimulatedIdCard) into the
// fields of TwoCardByteArray; JNIReadTwoCard.server says how it behaves.
package com.obdeLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JNIReadTwoCard {

	/** The reader that relays APDUs to the card for the native code. */
	public static ExtendIdCallback m_lotusCallBack = null;

	/** How the simulated decoding server behaves. */
	public enum Server { ONLINE, UNREACHABLE, SLOW, BUSY }

	/** Set by a test or run; ONLINE answers. */
	public static Server server = Server.ONLINE;

	static final int TEXT_SIZE = 256, PHOTO_SIZE = 1024, DNID_SIZE = 64;
	static final int FILE_SIZE = TEXT_SIZE + PHOTO_SIZE + DNID_SIZE;
	private static final int CHUNK = 0x70;
	private static final byte[] GET_SNID = { 0x00, 0x36, 0x00, 0x00, 0x08 };

	private final List<Serverinfo> servers = new ArrayList<Serverinfo>();
	private int errorCode = 0;

	public void setServerInfo(List<Serverinfo> list) {
		servers.clear();
		if (list != null)
			servers.addAll(list);
	}

	/** Why the last read failed: 0 none, 41 card gave no answer, 42 network error, 43 server busy, 2 timeout. */
	public int getErrorCode() {
		return errorCode;
	}

	public static boolean isZero(byte[] b) {
		if (b == null)
			return true;
		for (byte x : b)
			if (x != 0)
				return false;
		return true;
	}

	public boolean isTwoCard(Object transport) {
		errorCode = 0;
		byte[] snid = command(transport, GET_SNID);
		return snid != null && snid.length == 8;
	}

	public boolean getTwoCardInfo(Object transport, String wlanMac, String serialNo, String deviceId, String userId, TwoCardByteArray out) {
		errorCode = 41;
		byte[] snid = command(transport, GET_SNID);
		if (snid == null || snid.length != 8)
			return false;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		for (int off = 0; off < FILE_SIZE; off += CHUNK) {
			int n = Math.min(CHUNK, FILE_SIZE - off);
			byte[] part = command(transport, new byte[] { 0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) n });
			if (part == null || part.length != n)
				return false;
			file.write(part, 0, part.length);
		}
		// what was read goes to the decoding server
		if (servers.isEmpty() || server == Server.UNREACHABLE) {
			errorCode = 42;
			return false;
		}
		if (server == Server.SLOW) {
			errorCode = 2;
			return false;
		}
		if (server == Server.BUSY) {
			errorCode = 43;
			return false;
		}
		decode(file.toByteArray(), snid, out);
		errorCode = 0;
		return true;
	}

	/** The server's answer: the text block's fixed-width fields, the photo block, SNID and DNID as UCS-2. */
	private static void decode(byte[] file, byte[] snid, TwoCardByteArray out) {
		int off = 0;
		off = put(file, off, out.arrTwoIdName);
		off = put(file, off, out.arrTwoIdSex);
		off = put(file, off, out.arrTwoIdNation);
		off = put(file, off, out.arrTwoIdBirthday);
		off = put(file, off, out.arrTwoIdAddress);
		off = put(file, off, out.arrTwoIdNo);
		off = put(file, off, out.arrTwoIdSignedDepartment);
		off = put(file, off, out.arrTwoIdValidityPeriodBegin);
		off = put(file, off, out.arrTwoIdValidityPeriodEnd);
		System.arraycopy(file, off, out.arrTwoIdNewAddress, 0, TEXT_SIZE - off);
		out.SetPhotoSize(PHOTO_SIZE);
		System.arraycopy(file, TEXT_SIZE, out.arrTwoIdPhoto, 0, PHOTO_SIZE);
		out.nTwoIdPhotoLen = PHOTO_SIZE;
		StringBuilder hex = new StringBuilder();
		for (byte b : snid)
			hex.append(String.format("%02X", b & 0xFF));
		byte[] s = hex.toString().getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(s, 0, out.arrSNID, 0, Math.min(s.length, out.arrSNID.length));
		byte[] d = new String(file, TEXT_SIZE + PHOTO_SIZE, DNID_SIZE, StandardCharsets.US_ASCII).trim().getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(d, 0, out.arrDNID, 0, Math.min(d.length, out.arrDNID.length));
	}

	private static int put(byte[] file, int off, byte[] field) {
		System.arraycopy(file, off, field, 0, field.length);
		return off + field.length;
	}

	/** One APDU through the relay; the answer without its status word, or null unless it ends in 90 00. */
	private static byte[] command(Object transport, byte[] apdu) {
		if (m_lotusCallBack == null)
			return null;
		byte[] buf = new byte[256];
		buf[0] = (byte) apdu.length;
		System.arraycopy(apdu, 0, buf, 1, apdu.length);
		if (!m_lotusCallBack.callBackExtendIdDeviceProcess(transport, buf))
			return null;
		int len = buf[0] & 0xFF;
		if (len < 2 || buf[len - 1] != (byte) 0x90 || buf[len] != 0x00)
			return null;
		return Arrays.copyOfRange(buf, 1, len - 1);
	}
}
