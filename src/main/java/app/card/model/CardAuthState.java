/*
 * Holds the fields taken from the card's authentication data. The constructor calls reset, so a
 * new instance starts with code "00", an empty VersionInfo and every other field null.
 */
package app.card.model;

/**
 * 卡片认证信息（选择应用时返回的 FCI 专有数据）
 */
public final class CardAuthState {

    public VersionInfo version;

    public CardCode code;

    public String sessionInfo;

    public String keySize;

    public String keyUsage;

    public KeyAlgorithm keyAlgorithm;

    public CardAuthState() {
        reset();
    }

    /**
     * 重置为非二型卡
     */
    public void reset() {
        version = new VersionInfo();
        code = new CardCode("00");
        sessionInfo = null;
        keySize = null;
        keyUsage = null;
        keyAlgorithm = null;
    }
}
