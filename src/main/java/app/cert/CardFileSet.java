package app.cert;

import app.card.protocol.FileEntry;

import java.util.ArrayList;

/**
 * 卡片文件集合基类
 * 定义文件系统中各种文件类型的存储结构
 */
public abstract class CardFileSet {
    /** 密钥槽位数量，为 -1 时需从卡片读取 */
    public int keyCount;

    /** 第一组文件条目 */
    public ArrayList<FileEntry> firstEntries;
    /** 第二组文件条目 */
    public ArrayList<FileEntry> secondEntries;
    /** 第三组文件条目 */
    public ArrayList<FileEntry> thirdEntries;
    /** 第四组文件条目 */
    public ArrayList<FileEntry> fourthEntries;
    /** 第五组文件条目 */
    public ArrayList<FileEntry> fifthEntries;
    /** 第六组文件条目 */
    public ArrayList<FileEntry> sixthEntries;
    /** 第七组文件条目 */
    public ArrayList<FileEntry> seventhEntries;
    /** 第八组文件条目 */
    public ArrayList<FileEntry> eighthEntries;
    /** 第九组文件条目 */
    public ArrayList<FileEntry> ninthEntries;
    /** 第十组文件条目 */
    public ArrayList<FileEntry> tenthEntries;
    /** 第十一组文件条目 */
    public ArrayList<FileEntry> eleventhEntries;

    /** 头文件条目 */
    public FileEntry headerFile;
    /** 标志文件条目 */
    public FileEntry flagFile;
    /** 密钥表文件条目 */
    public FileEntry keyTableFile;
    /** 密钥计数文件条目 */
    public FileEntry keyCountFile;
}
