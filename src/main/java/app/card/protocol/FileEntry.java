/*
 * Identifies a card file by a numeric ID that can still be changed after construction.
 */
package app.card.protocol;

/**
 * 卡内文件
 */
public final class FileEntry {

    /** 文件标识 */
    public int fileId;

    public FileEntry(int fileId) {
        this.fileId = fileId;
    }
}
