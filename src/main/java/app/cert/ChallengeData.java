package app.cert;

/**
 * 密钥槽位标志（标志文件的两个字节）
 */
public final class ChallengeData {

    /** 槽位位图：低字节第 i 位对应槽位 i */
    public short flags;
}
