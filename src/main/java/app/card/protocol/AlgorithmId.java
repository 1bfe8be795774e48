/*
 * Enumerates the card's key algorithms: three RSA key sizes and SM2.
 */
package app.card.protocol;

/**
 * 卡内密钥算法
 */
public enum AlgorithmId {
    TEID_ALG_RSA1024,
    TEID_ALG_RSA1280,
    TEID_ALG_RSA2048,
    TEID_ALG_SM2
}
