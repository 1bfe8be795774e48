/*
 * init creates a SHA-256 MessageDigest and returns false when the algorithm is unavailable.
 * getDigest then hands that digest to the caller, who feeds and finishes it.
 */
package app.card.core.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 摘要会话
 */
public final class Sha256Session {

    private MessageDigest digest;

    public boolean init() {
        try {
            // Each init replaces any earlier digest along with its data.
            digest = MessageDigest.getInstance("SHA-256");
            return true;
        } catch (NoSuchAlgorithmException e) {
            digest = null;
            return false;
        }
    }

    /** init 失败时为 null */
    public MessageDigest getDigest() {
        return digest;
    }
}
