/*
 * Static helpers that convert between hex text, byte arrays, boxed byte lists and integers,
 * keeping no state. Byte order differs by method: toBytes(int) is little-endian, while bytesToInt,
 * bytesToShort and encodeLength are big-endian.
 */
package app.card.apdu;

import java.util.ArrayList;

/**
 * 字节工具
 */
public final class ByteUtil {

    /**
     * Indexed by a 4-bit value from 0 to 15, so each nibble maps straight to its uppercase hex
     * digit.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * 十六进制串转字节，奇数长度时左补 "0"
     */
    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 == 1) {
            // An odd-length string gets a leading zero: "ABC" becomes "0ABC" and then {0x0A,
            // 0xBC}.
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair that is not hex makes parseInt throw NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /**
     * 字节转大写十六进制串，无分隔符
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask removes sign extension: byte 0xF3 is -13, -13 >> 4 is -1, and -1 & 0x0F is
            // 15, so the output is 'F' and then '3'.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static boolean isHex(String str) {
        for (int i = 0; i < str.length(); i++) {
            // Lowercase digits pass, and an empty string returns true.
            if (Character.digit(str.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static ArrayList<Byte> toByteList(byte[] data) {
        ArrayList<Byte> list = new ArrayList<Byte>(data.length);
        for (byte b : data) {
            list.add(b);
        }
        return list;
    }

    public static ArrayList<Byte> toByteListReversed(byte[] data) {
        ArrayList<Byte> list = new ArrayList<Byte>(data.length);
        for (int i = data.length - 1; i >= 0; i--) {
            list.add(data[i]);
        }
        return list;
    }

    public static byte[] toBytes(ArrayList<Byte> list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /**
     * 整数转 4 字节，小端序（第 0 字节为最低位）
     */
    public static byte[] toBytes(int value) {
        // Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * 大端无符号整数
     */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            // Masking keeps each byte unsigned, so {0x01, 0x02} gives 258. With more than four
            // bytes, the earliest ones shift out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static short bytesToShort(byte[] data) {
        // Reads only data[0] and data[1], so an array shorter than two bytes throws.
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    /**
     * 数值按 nBytes 字节大端编码
     */
    public static ArrayList<Byte> encodeLength(int value, int nBytes) {
        ArrayList<Byte> list = new ArrayList<Byte>(nBytes);
        for (int i = nBytes - 1; i >= 0; i--) {
            // Keeps the low nBytes bytes, highest first: (300, 2) gives 0x01 then 0x2C, and any
            // higher bits of value are dropped.
            list.add((byte) (value >> (8 * i)));
        }
        return list;
    }

    /**
     * 比较前 n 个字节
     */
    public static boolean equalsPrefix(byte[] a, byte[] b, int n) {
        // An array shorter than n never matches, and n of 0 always matches.
        if (a.length < n || b.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
