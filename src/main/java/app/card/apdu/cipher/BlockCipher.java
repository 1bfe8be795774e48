/*
 * Encrypts with SM4 in ECB mode, without padding, one 16-byte block at a time; setKey must be
 * called before encrypt.
 */
package app.card.apdu.cipher;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SM4 分组加密（ECB，无填充）
 */
public final class BlockCipher {

    private final SM4Engine engine = new SM4Engine();

    public void setKey(byte[] key) {
        engine.init(true, new KeyParameter(key));
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = new byte[data.length];
        // Only whole 16-byte blocks are encrypted, and any bytes after the last whole block stay
        // zero in the same-length output.
        for (int i = 0; i + 16 <= data.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }
}
