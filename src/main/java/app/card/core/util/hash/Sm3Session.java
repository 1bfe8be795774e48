/*
 * Feeds data to an SM3 digest and writes its 32-byte result; reset clears any earlier input.
 */
package app.card.core.util.hash;

import org.spongycastle.crypto.digests.SM3Digest;

/**
 * SM3 摘要会话（32 字节）
 */
public final class Sm3Session {

    private final SM3Digest digest = new SM3Digest();

    public void reset() {
        digest.reset();
    }

    public void update(byte[] data) {
        digest.update(data, 0, data.length);
    }

    public void digest(byte[] out) {
        // out needs at least 32 bytes from index 0, and doFinal also resets the digest for reuse.
        digest.doFinal(out, 0);
    }
}
