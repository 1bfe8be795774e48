/*
 * Fills the inherited CardFileSet fields with the 1.03 layout's file IDs and sets keyCount to -1;
 * each ID has 0x41 as its high byte where Fs101Context has 0x40.
 */
package app.cert;

import app.card.protocol.FileEntry;

/**
 * 1.03 版文件系统的文件布局，密钥数量从卡上读取
 */
public final class Fs103Context extends CardFileSet {

    public Fs103Context() {
        keyCount = -1;
        headerFile = new FileEntry(0x4101);
        flagFile = new FileEntry(0x4102);
        keyTableFile = new FileEntry(0x4103);
        keyCountFile = new FileEntry(0x4104);
    }
}
