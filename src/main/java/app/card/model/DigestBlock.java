package app.card.model;

/**
 * 摘要块
 */
public final class DigestBlock {
    
    /** 摘要算法 */
    public HashAlgorithm algorithm = null;
    
    /** 摘要数据 */
    public byte[] data = null;
}
