/*
 * Holds one process-wide set of 3DES key bytes, key spec, factory, cipher and key in public static
 * fields, so every user shares and can overwrite the same state.
 */
package app.card.apdu.cipher;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * APDU 加密所用的 3DES 状态
 */
public final class ApduRecord {

    public static byte[] keyBytes;

    public static DESedeKeySpec keySpec;

    public static SecretKeyFactory keyFactory;

    public static Cipher cipher;

    public static SecretKey secretKey;
}
