/*
 * Maps each user asymmetric algorithm to its numeric code, with 0 for the default.
 */
package app.card.core.protocol;

/**
 * 用户非对称算法（卡片属性文件 0x4000 第 26 字节）
 */
public enum UserAsymAlg {
    TEID_USER_ASYM_ALG_DEFAULT(0),
    TEID_USER_ASYM_ALG_RSA(1),
    TEID_USER_ASYM_ALG_SM2(2);

    public final int value;

    UserAsymAlg(int value) {
        this.value = value;
    }
}
