/*
 * Wraps a SHA-256 MessageDigest that collects update calls until digest returns the 32-byte result
 * and starts over.
 */
package app.card.apdu.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PIN 摘要（SHA-256），其前 16 字节作 3DES 密钥
 */
public final class Hasher16 {

    private final MessageDigest digest;

    public Hasher16() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider becomes an unchecked exception, so constructing the
            // object has no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public void reset() {
        digest.reset();
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public byte[] digest() {
        return digest.digest();
    }
}
