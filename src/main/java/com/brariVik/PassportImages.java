/*
 * Turns raw passport image bytes into Android bitmaps and also offers a hex helper. decodeImage
 * first copies exactly the stated number of bytes off the caller's stream. It then picks a decoder
 * by comparing the MIME type case-insensitively: JPEG 2000 goes to JJ2000, WSQ goes through
 * wsqToBitmap, and anything else goes to BitmapFactory.
 */
package com.brariVik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.jj2000.JJ2000Decoder;
import org.jnbis.WSQDecoder;

/**
 * Passport Images
 */
public final class PassportImages {

    public static WSQDecoder wsqDecoder = new WSQDecoder();

    public static String jpegMimeType = "image/jpeg";
    public static String jp2MimeType = "image/jp2";
    public static String jpeg2000MimeType = "image/jpeg2000";

    public static String wsqMimeType = "image/x-wsq";

    /**
     * Each byte becomes two uppercase hex digits, so the output is twice as long as the input;
     * e.g. byte -1 is masked to 255 and yields "FF", and 0x3C yields "3C".
     */
    public static String toHex(byte[] data) {
        final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

        char[] hexChars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 解码图片
     *
     * @param inputStream   图片数据流
     * @param byteSize   图片字节数
     * @param mimeType   图片格式
     * @return 图片
     */
    public static Bitmap decodeImage(InputStream inputStream, int byteSize, String mimeType) throws IOException {
        Bitmap image;
        InputStream copyInputStream;

        // The lock stops other code that synchronizes on the same stream from reading it during
        // the copy. readFully throws EOFException if fewer than byteSize bytes arrive, so short
        // data never reaches a decoder.
        synchronized (inputStream) {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            byte[] allBytes = new byte[byteSize];
            dataInputStream.readFully(allBytes);

            copyInputStream = new ByteArrayInputStream(allBytes);
        }


        if (jp2MimeType.equalsIgnoreCase(mimeType) || jpeg2000MimeType.equalsIgnoreCase(mimeType)) {
            // 解码JPEG2000格式的人脸图片
            org.jmrtd.jj2000.Bitmap bitmapSource = JJ2000Decoder.decode(copyInputStream);

            // 格式转化为可以显示的图片
            image = Bitmap.createBitmap(bitmapSource.getPixels(), 0,
                    bitmapSource.getWidth(), bitmapSource.getWidth(), bitmapSource.getHeight(), Bitmap.Config.ARGB_8888);

        }
        else {
            if (wsqMimeType.equalsIgnoreCase(mimeType)) {
                // 解码WSQ格式的指纹图片
                image = wsqToBitmap(WSQDecoder.decode(copyInputStream));
            }
            else  {
                // 解码其他图片图片
                image = BitmapFactory.decodeStream(copyInputStream);
            }
        }

        return image;
    }

    // 指纹图像编码为位图编码
    private static Bitmap wsqToBitmap(org.jnbis.Bitmap wsqBitmap) {
        byte[] bytes = wsqBitmap.getPixels();
        int[] intArrayARGB = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Each gray byte is copied into red, green and blue with alpha 255, e.g. 0x80 becomes
            // 0xFF808080. The row stride passed below equals the width, so the pixels must be
            // packed row after row.
            intArrayARGB[i] = 255 << 24 | (bytes[i] & 0xFF) << 16 |
                    (bytes[i] & 0xFF) << 8 | (bytes[i] & 0xFF);
        }

        // 生成位图
        Bitmap bmpGrayscale = Bitmap.createBitmap(intArrayARGB, 0,
                wsqBitmap.getWidth(), wsqBitmap.getWidth(), wsqBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return bmpGrayscale;

    }

}
