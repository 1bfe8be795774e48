/*
 * Wraps a SessionContext and an ApduChannel to run a signing flow. login checks the PIN under the
 * user role. updateHash feeds data into the digest picked by the session's hash algorithm and sets
 * a hash-updated flag. signData checks that flag, finishes the digest, frames it for an RSA-1024
 * or SM2 key, serializes a freshly prepared CardState and asks the engine to sign with the signing
 * key type. Each method returns a long code, and the code treats 0 as success.
 */
package app.card.session;

import app.card.model.CardState;
import app.card.model.DigestBlock;
import app.card.model.FlagHolder;
import app.card.model.HashAlgorithm;
import app.card.model.SignAlgorithm;
import app.card.model.SignResult;
import app.card.protocol.AlgorithmId;
import app.card.protocol.CardRole;
import app.card.protocol.KeyType;
import app.card.transport.ApduChannel;
import app.cert.SessionContext;
import app.card.cert.util.DebugLog;

/**
 * 卡会话接口类
 */
public final class CardSession {
    
    /** 内部会话 */
    public SessionContext session = null;
    
    /**
     * 卡端通道
     */
    public ApduChannel channel = null;
    
    
    /**
     * Each CardSession gets its own new SessionContext; the channel is stored as passed, with no
     * null check.
     */
    public CardSession (ApduChannel path) {
        this.session = new SessionContext ();
        this.channel = path;
        DebugLog.init ();
    }
    
    /**
     * 登录（校验 PIN）
     * 
     * @param pin PIN
     * @param retryInfo 重试信息
     * @return 错误码 
     */
    public long login (String pin, FlagHolder retryInfo) {
        // Always logs in under the user role and returns the engine's error code unchanged.
        return session.getEngine ().login (CardRole.TEID_ROLE_USER, pin, retryInfo);
    }
    
    /**
     * 更新摘要
     * 
     * @param data 摘要数据
     * @return 错误码 
     */
    public long updateHash (byte[] data) {
        // Every updateHash first asks the engine to open a session; a nonzero code is returned
        // unchanged and nothing is hashed.
        long ret = session.getEngine ().openSession ();
        // The checks run in order, so an uninitialized session reports its own code even when the
        // data is also null or empty.
        if (ret == 0L) {
            // 检查状态
            if (!session.isInitialized ()) {
                // 未初始化
                ret = 3759407173L;
            } else if ( (data == null) || (data.length <= 0)) {
                // 数据为空
                ret = 3759407109L;
            } else {
                // 根据算法分类处理
                if (HashAlgorithm.TEID_ALG_SHA1 == session.getHashAlgorithm ()) {
                    // SHA1算法，更新摘要
                    session.getSha1Hash ().update (data);
                    // This flag is the one signData checks before it will finish a digest.
                    session.setHashUpdated (true);
                } else if (HashAlgorithm.TEID_ALG_SHA256 == session.getHashAlgorithm ()) {
                    // SHA256算法，更新摘要
                    if (session.getSha256Session ().getDigest () != null) {
                        // With no SHA-256 digest object the data is not hashed, but the flag below
                        // is still set; signData then gets a null hash and returns 3759407110L.
                        session.getSha256Session ().getDigest ().update (data);
                    }
                    session.setHashUpdated (true);
                } else if (HashAlgorithm.TEID_ALG_SM3 == session.getHashAlgorithm ()) {
                	// SM3 data goes straight into the SM3 hash object, with no null check like the
                	// SHA-256 branch has.
                	session.getSm3Hash ().update (data);
                    session.setHashUpdated (true);
                }
            }
        }
        // ret stays 0 when the hash algorithm matches none of the three branches, even though
        // nothing was hashed and the flag was not set.
        return ret;
    }
    
    /**
     * 签名
     * 
     * @param result 签名结果
     * @return 错误码 
     */
    public long signData (SignResult result) {
        // This is a default that every later branch overwrites; a nonzero open-session code takes
        // its place first.
        long ret = 3759407109L;
        
        long stat = session.getEngine ().openSession ();
        if (stat != 0L) {
            ret = stat;
        } else {
            byte[] hash = null;
            // 检查状态
            if (!session.isHashUpdated ()) {
                // 未更新摘要
                ret = 3759407174L;
            } else if (result == null) {
                // 无效参数
                ret = 3759407109L;
            } else {
                // digestBlock collects the framed digest. algorithm records the key type and stays
                // null for an unknown hash algorithm, which the validation below turns into an
                // error.
                DigestBlock digestBlock = new DigestBlock ();
                
                AlgorithmId algorithm = null;
                // 根据算法分类处理
                if (HashAlgorithm.TEID_ALG_SHA1 == session.getHashAlgorithm ()) {
                    // SHA1算法，取摘要结果
                    hash = session.getSha1Hash ().digest ();
                    
                    DebugLog.trace ();
                    // A null digest returns at once and skips session.release, unlike the paths
                    // that reach validation.
                    if (hash == null) {
                        return 3759407110L;
                    }
                    // 15字节前缀 + 摘要
                    byte sha1Code[] = new byte[hash.length + 15];
                    // The frame is a fixed 15-byte prefix followed by the digest. With SHA-1's
                    // 20-byte output that gives 35 bytes, the exact length the validation below
                    // requires.
                    System.arraycopy (SessionContext.SHA1_PREFIX, 0, sha1Code, 0, 15);
                    System.arraycopy (hash, 0, sha1Code, 15, hash.length);
                    
                    // 填入摘要
                    digestBlock.algorithm = HashAlgorithm.TEID_ALG_SHA1;
                    digestBlock.data = new byte[sha1Code.length];
                    System.arraycopy (sha1Code, 0, digestBlock.data, 0, sha1Code.length);
                    // SHA-1 and SHA-256 digests are both tagged for the RSA-1024 algorithm id.
                    algorithm = AlgorithmId.TEID_ALG_RSA1024;
                } else if (HashAlgorithm.TEID_ALG_SHA256 == session.getHashAlgorithm ()) {
                    // SHA256算法，取摘要结果
                    if (session.getSha256Session ().getDigest () != null)
                        hash = session.getSha256Session ().getDigest ().digest ();
                    
                    DebugLog.trace ();
                    if (hash == null) {
                        return 3759407110L;
                    }
                    // 19字节前缀 + 摘要
                    byte sha256Code[] = new byte[hash.length + 19];
                    // This uses the same framing with a 19-byte prefix: 19 plus the 32-byte
                    // SHA-256 digest gives 51, the length checked below.
                    System.arraycopy (SessionContext.SHA256_PREFIX, 0, sha256Code, 0, 19);
                    System.arraycopy (hash, 0, sha256Code, 19, hash.length);
                    
                    // 填入摘要
                    digestBlock.algorithm = HashAlgorithm.TEID_ALG_SHA256;
                    digestBlock.data = new byte[sha256Code.length];
                    System.arraycopy (sha256Code, 0, digestBlock.data, 0, sha256Code.length);
                    algorithm = AlgorithmId.TEID_ALG_RSA1024;
                } else if (HashAlgorithm.TEID_ALG_SM3 == session.getHashAlgorithm ()) {
                	// SM3算法，取摘要结果
                    int outputLength;
                    // This branch is reached only for SM3, so the switch picks 32 here.
                    switch (session.getHashAlgorithm ()) {
                        case TEID_ALG_SHA1:
                            outputLength = 20;
                            break;
                        case TEID_ALG_SHA256:
                            outputLength = 32;
                            break;
                        case TEID_ALG_SM3:
                            outputLength = 32;
                            break;
                        default:
                            outputLength = 0;
                            break;
                    }
                    
                    digestBlock.algorithm = HashAlgorithm.TEID_ALG_SM3;
                    digestBlock.data = new byte[outputLength];
                    
                    // SM3 gets no prefix: the digest is written directly into the 32-byte buffer
                    // and sent bare.
                    session.getSm3Hash ().digest (digestBlock.data);
                    // The SM3 digest is paired with the SM2 key algorithm instead of RSA.
                    algorithm = AlgorithmId.TEID_ALG_SM2;
                }
                
                // An unknown hash algorithm leaves algorithm null and fails here. Otherwise the
                // framed length must be exactly 35, 51 or 32 for SHA-1, SHA-256 or SM3.
                if ( (algorithm == null) || (digestBlock.data == null) || (digestBlock.data.length <= 0)
                    || (digestBlock.algorithm == null) || (result == null)) {
                    // 异常
                    ret = 3759407109L;
                } else if ( (session.getHashAlgorithm () == HashAlgorithm.TEID_ALG_SHA1)
                    && (digestBlock.data.length != 35)) {
                    ret = 3759407109L;
                } else if ( (session.getHashAlgorithm () == HashAlgorithm.TEID_ALG_SHA256)
                    && (digestBlock.data.length != 51)) {
                    ret = 3759407109L;
                } else if ( (session.getHashAlgorithm () == HashAlgorithm.TEID_ALG_SM3)
                    && (digestBlock.data.length != 32)) {
                    ret = 3759407109L;
                } else {
                    // 获取卡状态
                    CardState cardState = new CardState ();
                    // prepare fills a new CardState. A nonzero code skips serialization and
                    // signing, but release still runs.
                    ret = session.prepare (cardState);
                    
                    if (0L == ret) {
                        // 序列化卡状态
                        byte[] cardStateBuffer = SessionContext.serialize (cardState);
                        // A null serialization gets its own code, and no signature buffer is
                        // allocated.
                        if (cardStateBuffer == null) {
                            ret = 3759407139L;
                        } else {
                            if (HashAlgorithm.TEID_ALG_SHA1 == session.getHashAlgorithm ()) {
                                result.signAlgorithm = SignAlgorithm.TEID_ALG_SHA1_WITH_RSA;
                                // The output buffer is sized by SessionContext.signatureLength for
                                // the chosen signature algorithm and is handed to encrypt as the
                                // place to write the signature.
                                result.data = new byte[SessionContext.signatureLength (result.signAlgorithm)];
                            } else if (HashAlgorithm.TEID_ALG_SHA256 == session.getHashAlgorithm ()) {
                                result.signAlgorithm = SignAlgorithm.TEID_ALG_SHA256_WITH_RSA;
                                result.data = new byte[SessionContext.signatureLength (result.signAlgorithm)];
                            } else if (HashAlgorithm.TEID_ALG_SM3 == session.getHashAlgorithm ()) {
                                result.signAlgorithm = SignAlgorithm.TEID_ALG_SM3_WITH_SM2;
                                result.data = new byte[SessionContext.signatureLength (result.signAlgorithm)];
                            }
                            
                            // 执行签名操作
                            DebugLog.trace ();
                            DebugLog.trace ();
                            DebugLog.trace ();
                            // The engine gets the serialized card state, the signing key type and
                            // the framed digest; its code becomes the method's result.
                            ret = session.getEngine ().encrypt (cardStateBuffer, KeyType.TEID_SIGN, digestBlock.data,
                                result.data);
                        }
                    }
                }
                // release runs after validation, prepare and signing outcomes alike. It does not
                // run after the open-session failure, the hash-not-updated or null-result checks,
                // or the early null-digest returns.
                session.release ();
            }
        }
        
        return ret;
    }
}
