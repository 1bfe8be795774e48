/*
 * Plain mutable record of card state fields. The constructor calls reset, so every new instance
 * starts with all numbers at zero and fresh zero-filled arrays: a 2-byte header, an 8-byte nonce
 * and a 36-byte private buffer.
 */
package app.card.model;

import java.util.Arrays;

/**
 * 卡状态
 */
public final class CardState {
    
    public int counter;
    
    public int flags;
    
    public int length;
    
    public byte[] header;
    
    public byte[] nonce;
    
    public short tag;
    
    public short mode;
    
    public short index;
    
    public short count;
    
    public short version;
    
    public short status;
    
    public short offset;
    
    public short checksum;
    
    /**
     * 缓存区
     */
    private byte[] buffer;
    
    /**
     * 构造函数
     */
    public CardState () {
        reset ();
    }
    
    /**
     * 重置数据
     */
    public void reset () {
        counter = 0x00000000;
        flags = 0x00000000;
        length = 0x00000000;
        // reset allocates new arrays instead of clearing the old ones, so a header or nonce
        // reference taken before reset keeps its earlier bytes.
        header = new byte[2];
        Arrays.fill (header, (byte)0x00);
        nonce = new byte[8];
        Arrays.fill (nonce, (byte)0x00);
        tag = 0;
        mode = 0;
        index = 0;
        count = 0;
        version = 0;
        status = 0;
        offset = 0;
        checksum = 0;
        
        buffer = new byte[36];
        Arrays.fill (buffer, (byte)0x00);
    }
}
