/*
 * Separates key-exchange keys from signing keys.
 */
package app.card.protocol;

/**
 * 密钥类型
 */
public enum KeyType {
    TEID_KEY_EXCHANGE,
    TEID_SIGN
}
