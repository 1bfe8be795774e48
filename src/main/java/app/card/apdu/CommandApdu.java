/*
 * Builds an ISO 7816 command APDU. Each build overload turns its arguments into arrays, and join
 * writes the four header bytes followed by whichever of Lc, data and Le were given, in that order.
 * Every build call replaces encoded. maxDataLength and cardType are only stored here.
 */
package app.card.apdu;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * ISO 7816 命令 APDU
 */
public final class CommandApdu {

    public enum CARD_TYPE {
        EID_SMART_CARD
    }

    /** 编码后的命令 */
    public byte[] encoded;

    public final long maxDataLength;

    public final CARD_TYPE cardType;

    public CommandApdu(long maxDataLength) {
        // The one-argument form uses EID_SMART_CARD as the card type.
        this(maxDataLength, CARD_TYPE.EID_SMART_CARD);
    }

    public CommandApdu(long maxDataLength, CARD_TYPE cardType) {
        this.maxDataLength = maxDataLength;
        this.cardType = cardType;
    }

    /** CLA INS P1 P2 Le */
    public void build(byte cla, byte ins, byte p1, byte p2, byte[] le) {
        encoded = join(cla, ins, p1, p2, null, null, le);
    }

    /** CLA INS P1 P2 Lc data */
    public void build(byte cla, byte ins, byte p1, byte p2, byte[] lc, byte[] data) {
        encoded = join(cla, ins, p1, p2, lc, data, null);
    }

    /** CLA INS P1 P2 Lc data */
    public void build(byte cla, byte ins, byte p1, byte p2, ArrayList<Byte> lc, ArrayList<Byte> data) {
        encoded = join(cla, ins, p1, p2, ByteUtil.toBytes(lc), ByteUtil.toBytes(data), null);
    }

    /** CLA INS P1 P2 Lc data Le */
    public void build(byte cla, byte ins, byte p1, byte p2, ArrayList<Byte> lc, ArrayList<Byte> data, byte le) {
        // The single Le byte goes into a one-element array so join can handle it like the other
        // trailing parts.
        encoded = join(cla, ins, p1, p2, ByteUtil.toBytes(lc), ByteUtil.toBytes(data), new byte[] {le});
    }

    private static byte[] join(byte cla, byte ins, byte p1, byte p2, byte[] lc, byte[] data, byte[] le) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so each header byte is written unchanged.
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        // Null parts are skipped, so Lc, data and Le appear only when given and always in this
        // order.
        for (byte[] part : new byte[][] {lc, data, le}) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        return out.toByteArray();
    }
}
