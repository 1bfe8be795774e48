/*
 * Describes one key slot parsed from a 60-byte key-table record: a 40-byte identifier, the
 * exchange and sign algorithms, and three 16-bit ids per key group. The private-key ids are what
 * CardSession.keyOperation sends to the card. reset() returns every field to zero or null, which
 * marks an unused slot.
 */
package app.cert;

import app.card.protocol.AlgorithmId;

import java.util.Arrays;

/**
 * 密钥条目数据类
 * 存储单个密钥的详细信息，包括密钥标识、算法标识和密钥对引用
 */
public final class KeyEntry {
    /** 密钥标识（40字节） */
    public byte[] keyBytes = new byte[40];

    /** 密钥交换算法标识 */
    public AlgorithmId exchangeAlgorithm;
    /** 签名算法标识 */
    public AlgorithmId signAlgorithm;

    /** 交换密钥组的第一个标识 */
    public short exchangePublicKeyId;
    /** 交换密钥运算所用的密钥标识 */
    public short exchangePrivateKeyId;
    /** 交换密钥组的第三个标识 */
    public short exchangeCertId;
    /** 签名密钥组的第一个标识 */
    public short signPublicKeyId;
    /** 签名运算所用的密钥标识 */
    public short signPrivateKeyId;
    /** 签名密钥组的第三个标识 */
    public short signCertId;

    /**
     * 构造函数，初始化密钥条目并重置数据
     */
    KeyEntry() {
        reset();
    }

    /**
     * 重置密钥条目，清空所有数据
     */
    public final void reset() {
        // The 40-byte array itself is kept; only its contents are zeroed, so identifier
        // comparisons keep their length.
        Arrays.fill(keyBytes, (byte) 0);
        exchangeAlgorithm = null;
        signAlgorithm = null;
        exchangePublicKeyId = 0;
        exchangePrivateKeyId = 0;
        exchangeCertId = 0;
        signPublicKeyId = 0;
        signPrivateKeyId = 0;
        signCertId = 0;
    }
}
