// Stand-in for a device: a simulated Chinese second-generation resident ID card (its chip). A test or
// a run sets its fields and puts it on the reader (SimulatedIdCard.present); it then answers over NFC
// (nfcIntent(), a tag with NfcB/IsoDep behind a simulated tag service) and, through
// SimulatedIdReader, over an external Bluetooth or USB reader. Its file is plain where a real card's
// is protected, and the decoding-server stand-in (com.obdeLor.JNIReadTwoCard) splits it into fields.
package device.idcard;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import device.SimulatedTag;

public class SimulatedIdCard {

	/** The card on the reader or at the phone's antenna; null when there is none. */
	public static SimulatedIdCard present;

	public String name = "";
	/** GB code: "1" male, "2" female. */
	public String sex = "1";
	/** Two-digit nation code, "01" 汉. */
	public String nation = "01";
	/** yyyyMMdd */
	public String birth = "";
	public String address = "";
	public String number = "";
	/** Issuing authority. */
	public String authority = "";
	/** yyyyMMdd */
	public String validFrom = "";
	/** yyyyMMdd, or 长期 for a long-term card. */
	public String validThru = "";
	/** Chip serial number, 16 hex digits. */
	public String snid = "0000000000000000";
	public String dnid = "";
	/** The photo block as the card holds it (at most 1024 bytes); null for a card without a photo. */
	public byte[] photo;
	/** false: the card is in the field but gives no answer. */
	public boolean answers = true;

	/** Layout of the card file: text block (UCS-2 little-endian, fixed widths), photo block, DNID. */
	public static final int TEXT_SIZE = 256, PHOTO_SIZE = 1024, DNID_SIZE = 64;
	public static final int FILE_SIZE = TEXT_SIZE + PHOTO_SIZE + DNID_SIZE;

	/** The 256-byte text block: name 15, sex 1, nation 2, birth 8, address 35, number 18, authority 15,
	 *  valid from 8, valid thru 8, reserved 18 characters, each padded with spaces. */
	public byte[] textBlock() {
		StringBuilder sb = new StringBuilder();
		pad(sb, name, 15);
		pad(sb, sex, 1);
		pad(sb, nation, 2);
		pad(sb, birth, 8);
		pad(sb, address, 35);
		pad(sb, number, 18);
		pad(sb, authority, 15);
		pad(sb, validFrom, 8);
		pad(sb, validThru, 8);
		pad(sb, "", 18);
		return sb.toString().getBytes(StandardCharsets.UTF_16LE);
	}

	private static void pad(StringBuilder sb, String value, int width) {
		String v = value == null ? "" : value;
		if (v.length() > width)
			v = v.substring(0, width);
		sb.append(v);
		for (int i = v.length(); i < width; i++)
			sb.append(' ');
	}

	/** The card file: text block, photo block, DNID (ASCII, zero padded). */
	public byte[] file() {
		byte[] file = new byte[FILE_SIZE];
		System.arraycopy(textBlock(), 0, file, 0, TEXT_SIZE);
		if (photo != null)
			System.arraycopy(photo, 0, file, TEXT_SIZE, Math.min(photo.length, PHOTO_SIZE));
		byte[] d = (dnid == null ? "" : dnid).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(d, 0, file, TEXT_SIZE + PHOTO_SIZE, Math.min(d.length, DNID_SIZE));
		return file;
	}

	/**
	 * The card's answer to one APDU, status word included; null when it gives none.
	 * 00 36 00 00 08: the 8-byte chip serial. 00 B0 P1 P2 Le: Le bytes of the file from offset P1P2.
	 */
	public byte[] transceive(byte[] apdu) {
		if (!answers || apdu == null || apdu.length < 4)
			return null;
		if (apdu[0] == 0x00 && apdu[1] == 0x36)
			return withStatus(hex(snid), 0x90, 0x00);
		if (apdu[0] == 0x00 && apdu[1] == (byte) 0xB0 && apdu.length == 5) {
			int off = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
			int le = apdu[4] & 0xFF;
			if (off >= FILE_SIZE)
				return new byte[] { 0x6B, 0x00 };
			return withStatus(Arrays.copyOfRange(file(), off, Math.min(off + le, FILE_SIZE)), 0x90, 0x00);
		}
		return new byte[] { 0x6D, 0x00 };
	}

	private static byte[] withStatus(byte[] data, int sw1, int sw2) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, data.length);
		out.write(sw1);
		out.write(sw2);
		return out.toByteArray();
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/**
	 * The intent the NFC service delivers when this card is tapped (TECH_DISCOVERED, a tag with NfcB and
	 * IsoDep). The tag talks to this card while it is the one present.
	 */
	public Intent nfcIntent() {
		byte[] id = hex(snid);
		Tag tag = SimulatedTag.of(id, "simulated ID card", () -> present == this, this::transceive);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
	}
}
