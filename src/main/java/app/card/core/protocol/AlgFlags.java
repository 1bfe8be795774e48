/*
 * Digest algorithms as distinct single-bit values, so several can be combined in one integer mask.
 */
package app.card.core.protocol;

/**
 * 卡片支持的摘要算法标志位（卡片属性文件 0x4000 第 4-5 字节）
 */
public enum AlgFlags {
    TEID_SHA1(0x0001),
    TEID_SHA256(0x0002),
    TEID_SM3(0x0004);

    public final int value;

    AlgFlags(int value) {
        this.value = value;
    }
}
