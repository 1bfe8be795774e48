/*
 * Maps each random-number length option to its byte count, 8 or 16.
 */
package app.card.model;

/**
 * 随机数长度
 */
public enum LengthType {
    TEID_LENGTH_8(8),
    TEID_LENGTH_16(16);

    public final int length;

    LengthType(int length) {
        this.length = length;
    }
}
