/*
 * Maps each file-system version to its numeric code, 101 or 103.
 */
package app.card.protocol;

/**
 * 卡片文件系统版本（卡片属性文件 0x4000 的第 23 字节）
 */
public enum FileSystemType {
    TEID_FS_101(101),
    TEID_FS_103(103);

    public final int code;

    FileSystemType(int code) {
        this.code = code;
    }
}
