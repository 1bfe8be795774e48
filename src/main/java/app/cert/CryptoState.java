/*
 * Holds the working state for key lookup: eight KeyEntry slots filled by
 * CardSession.loadKeyEntries, entryCount bounding the slots findKeyIndex searches, and the seed
 * and challenge data, whose flags select which slots are read.
 */
package app.cert;

/**
 * 加密状态数据类
 * 存储卡片的密钥表、种子数据和挑战数据
 */
public final class CryptoState {
    /** 密钥条目数组（最多8个密钥槽位） */
    public KeyEntry[] keyEntries = new KeyEntry[8];
    /** 有效密钥数量 */
    public long entryCount;
    /** 种子数据 */
    public SeedData seedData;
    /** 挑战数据 */
    public ChallengeData challengeData;

    /**
     * 构造函数，初始化密钥数组和种子数据
     */
    public CryptoState() {
        seedData = new SeedData();
        challengeData = new ChallengeData();
        for (int i = 0; i < 8; i++) {
            keyEntries[i] = new KeyEntry();
        }
        entryCount = 0;
    }
}
