package app.card.model;

import java.util.List;

/**
 * 算法列表
 */
public final class AlgorithmList {
    
    /** 算法列表 */
    public List<HashAlgorithm> items = null;
}
