/*
 * Holds one signing session's state: a CertManager that talks to the card, the chosen hash
 * algorithm with its SHA-1, SHA-256 or SM3 session, and flags recording whether hashing is set up
 * and has received data. reset, which release also calls, clears all the hash state but keeps the
 * manager. Methods that reach the card return the manager's status, where 0 means success, and
 * pass a nonzero status back unchanged.
 */
package app.cert;

import app.card.core.util.hash.Sha1Session;
import app.card.core.util.hash.Sha256Session;
import app.card.core.util.hash.Sm3Session;
import app.card.model.ApduResult;
import app.card.model.CardState;
import app.card.model.CertInfo;
import app.card.model.HashAlgorithm;
import app.card.model.SignAlgorithm;
import app.card.protocol.KeyBuffer;
import app.card.protocol.KeyType;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.math.ec.ECPoint;

/**
 * 签名会话的内部状态：令牌管理器与摘要会话
 */
public final class SessionContext {

    /** PKCS#1 DigestInfo 前缀（SHA-1） */
    public static final byte[] SHA1_PREFIX = {
        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};

    /** PKCS#1 DigestInfo 前缀（SHA-256） */
    public static final byte[] SHA256_PREFIX = {
        0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
        0x05, 0x00, 0x04, 0x20};

    /**
     * Created once in the constructor and kept across reset, so card access lasts longer than any
     * single hash session.
     */
    public CertManager tokenManager;

    public HashAlgorithm hashAlgorithm = null;

    public Sha1Session sha1Session = null;

    public Sha256Session sha256Session = null;

    public Sm3Session sm3Session = null;

    /**
     * Exposed through isInitialized; reset sets it back to false.
     */
    public boolean hashReady = false;

    /**
     * Private, unlike the other flags; it is changed only through setHashUpdated and reset.
     */
    private boolean hashUpdated = false;

    public SessionContext() {
        tokenManager = new CertManager();
    }

    public CertManager getEngine() {
        return tokenManager;
    }

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public Sha1Session getSha1Hash() {
        return sha1Session;
    }

    public Sha256Session getSha256Session() {
        return sha256Session;
    }

    public Sm3Session getSm3Hash() {
        return sm3Session;
    }

    public boolean isInitialized() {
        return hashReady;
    }

    public boolean isHashUpdated() {
        return hashUpdated;
    }

    public void setHashUpdated(boolean hashUpdated) {
        this.hashUpdated = hashUpdated;
    }

    public long readCardState(CardState state) {
        return tokenManager.copyCardState(state);
    }

    public long prepare(CardState state) {
        // Does the same as readCardState: both copy the manager's card state into state.
        return tokenManager.copyCardState(state);
    }

    /**
     * 密钥容器标识：卡号（8 字节）
     */
    public static byte[] serialize(CardState state) {
        // Returns a copy of state.nonce so the caller cannot change the state's own array; a null
        // state gives null.
        return state == null ? null : state.nonce.clone();
    }

    /**
     * 签名长度：RSA1024 为 128，SM2 为 64（r||s）
     */
    public static int signatureLength(SignAlgorithm algorithm) {
        // Example: TEID_ALG_SHA256_WITH_RSA gives 128, TEID_ALG_SM3_WITH_SM2 gives 64, and
        // TEID_ALG_AUTO falls to the default case and gives 0.
        switch (algorithm) {
            case TEID_ALG_SHA1_WITH_RSA:
            case TEID_ALG_SHA256_WITH_RSA:
                return 128;
            case TEID_ALG_SM3_WITH_SM2:
                return 64;
            default:
                return 0;
        }
    }

    /** 签名后清除摘要状态 */
    public void release() {
        reset();
    }

    /** 准备新签名前清除摘要状态 */
    public void reset() {
        // Clears every hash field, so the next signature must choose an algorithm and create a
        // session again.
        hashAlgorithm = null;
        sha1Session = null;
        sha256Session = null;
        sm3Session = null;
        hashReady = false;
        hashUpdated = false;
    }

    public long readCertInfo(CertInfo certInfo) {
        // A new CardState is filled first because the certificate lookup needs its nonce as the
        // container ID.
        CardState state = new CardState();
        long status = tokenManager.copyCardState(state);
        if (status != 0L) {
            return status;
        }
        // Reads the certificate of the signing key only, never the key-exchange key.
        return tokenManager.getCertInfo(serialize(state), KeyType.TEID_SIGN, certInfo);
    }

    /**
     * 读取 SM2 签名公钥，输出 Z = SM3(ENTL || id || a || b || xG || yG || xA || yA)
     */
    public long readKeyData(byte[] id, ApduResult out) {
        KeyBuffer key = new KeyBuffer();
        // If this fails, the status is returned and out is left untouched.
        long status = tokenManager.readPublicKey(id, KeyType.TEID_SIGN, key);
        if (status != 0L) {
            return status;
        }
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECPoint g = sm2.getG().normalize();
        // ENTL is the ID length in bits, written as two big-endian bytes: a 16-byte ID gives 128,
        // written as 0x00 0x80.
        int entl = id.length * 8;
        Sm3Session z = new Sm3Session();
        z.reset();
        z.update(new byte[] {(byte) (entl >> 8), (byte) entl});
        z.update(id);
        // On this 256-bit curve, each of a, b, xG and yG is encoded as 32 bytes.
        z.update(sm2.getCurve().getA().getEncoded());
        z.update(sm2.getCurve().getB().getEncoded());
        z.update(g.getAffineXCoord().getEncoded());
        z.update(g.getAffineYCoord().getEncoded());
        // eccKey supplies the public key's x and then y, 64 bytes in all, as KeyBuffer lays it
        // out.
        z.update(key.eccKey);
        // out.data is replaced with a new 32-byte array that receives Z.
        out.data = new byte[32];
        z.digest(out.data);
        return 0L;
    }
}
