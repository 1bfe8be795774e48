/*
 * Fixed-size buffers for one public key: 256 bytes of RSA modulus, 4 of exponent and 64 for an SM2
 * point.
 */
package app.card.protocol;

import java.util.Arrays;

/**
 * 公钥缓冲区：RSA 模数与指数，或 SM2 公钥 x||y
 */
public final class KeyBuffer {

    public byte[] modulus = new byte[256];

    public byte[] exponent = new byte[4];

    public byte[] eccKey = new byte[64];

    public void clear() {
        // Zeroes the arrays in place, so their sizes and any references to them stay valid.
        Arrays.fill(modulus, (byte) 0);
        Arrays.fill(exponent, (byte) 0);
        Arrays.fill(eccKey, (byte) 0);
    }
}
