/*
 * Mutable pair of long bounds, both zero after construction.
 */
package app.card.model;

/**
 * 两个长整型值
 */
public final class LongPair {

    public long minValue = 0;

    public long maxValue = 0;

    public LongPair() {
        minValue = 0;
        maxValue = 0;
    }
}
