// Stand-in for a device: an external Bluetooth or USB-OTG ID-card reader that passes APDUs between the
// phone and the card lying on it (SimulatedIdCard.present). Frames both ways: a 2-byte big-endian length,
// then the APDU or the card's answer. An empty frame sent to the reader only asks whether it is there (it
// answers an empty frame); an empty answer to an APDU means the card gave none. A test wires the
// Bluetooth socket or USB bulk transfers to exchange().
package device.idcard;

public class SimulatedIdReader {

	/** false: the reader does not answer at all (the phone's read times out). */
	public static boolean answers = true;

	/** The reader's answer frame to one request frame; null when it does not answer. */
	public static byte[] exchange(byte[] frame) {
		if (!answers || frame == null || frame.length < 2)
			return null;
		int len = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
		byte[] answer = new byte[0];
		if (len > 0 && SimulatedIdCard.present != null) {
			byte[] apdu = new byte[Math.min(len, frame.length - 2)];
			System.arraycopy(frame, 2, apdu, 0, apdu.length);
			byte[] a = SimulatedIdCard.present.transceive(apdu);
			if (a != null)
				answer = a;
		}
		byte[] out = new byte[2 + answer.length];
		out[0] = (byte) (answer.length >> 8);
		out[1] = (byte) answer.length;
		System.arraycopy(answer, 0, out, 2, answer.length);
		return out;
	}
}
