/*
 * Wraps a card key algorithm code as a mutable string.
 */
package app.card.model;

/**
 * 卡片密钥算法代码
 */
public final class KeyAlgorithm {

    public String value;

    public KeyAlgorithm(String value) {
        this.value = value;
    }
}
