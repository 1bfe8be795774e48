package app.card.model;

/**
 * 签名结果
 */
public final class SignResult {

    /**
     * 签名算法
     */
    public SignAlgorithm signAlgorithm = null;

    /**
     * 签名数据
     */
    public byte[] data = null;
}
