/*
 * Signature algorithms; SessionContext.signatureLength returns 0 for TEID_ALG_AUTO.
 */
package app.card.model;

/**
 * 签名算法
 */
public enum SignAlgorithm {
    TEID_ALG_SHA1_WITH_RSA,
    TEID_ALG_SHA256_WITH_RSA,
    TEID_ALG_SM3_WITH_SM2,
    TEID_ALG_AUTO
}
