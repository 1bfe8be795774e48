/*
 * Fills the inherited CardFileSet fields with the 1.01 layout's header, flag, key-table and
 * key-count file IDs and sets keyCount to -1.
 */
package app.cert;

import app.card.protocol.FileEntry;

/**
 * 1.01 版文件系统的文件布局，密钥数量从卡上读取
 */
public final class Fs101Context extends CardFileSet {

    public Fs101Context() {
        keyCount = -1;
        headerFile = new FileEntry(0x4001);
        flagFile = new FileEntry(0x4002);
        keyTableFile = new FileEntry(0x4003);
        keyCountFile = new FileEntry(0x4004);
    }
}
