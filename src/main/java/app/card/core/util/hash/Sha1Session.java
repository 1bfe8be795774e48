/*
 * Computes SHA-1: init must return true before update is called, and digest returns null when no
 * digest was created.
 */
package app.card.core.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要会话
 */
public final class Sha1Session {

    private MessageDigest digest;

    public boolean init() {
        try {
            // Each call creates a new digest and discards any data fed to the previous one.
            digest = MessageDigest.getInstance("SHA-1");
            return true;
        } catch (NoSuchAlgorithmException e) {
            digest = null;
            return false;
        }
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public byte[] digest() {
        // MessageDigest.digest returns the 20-byte result and resets, so the session can be reused
        // without another init.
        return digest == null ? null : digest.digest();
    }
}
