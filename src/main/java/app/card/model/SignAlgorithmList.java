package app.card.model;

import java.util.List;

/**
 * 签名算法列表
 */
public final class SignAlgorithmList {
    
    /** 签名算法列表 */
    public List<SignAlgorithm> items = null;
}
