/*
 * Names the three digest algorithms a signing session can use.
 */
package app.card.model;

/**
 * 摘要算法
 */
public enum HashAlgorithm {
    TEID_ALG_SHA1,
    TEID_ALG_SHA256,
    TEID_ALG_SM3
}
