/*
 * The two signing modes: DEFAULT and EXTERNAL_AND_CARD.
 */
package app.card.model;

/**
 * 签名模式
 */
public enum SignMode {
    DEFAULT,
    EXTERNAL_AND_CARD
}
