package app.card.model;

/**
 * APDU响应数据
 */
public final class ApduResult {

    /** 响应内容 */
    public byte[] data = null;
}
