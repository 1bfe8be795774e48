package app.card.protocol;

/**
 * 协议模式枚举
 */
public final class ProtocolMode {
    
    /**
     * 不加密模式
     */
    public static final int MODE_PLAIN = 0x0001;
    
    /**
     * 加密模式
     */
    public static final int MODE_CIPHER = 0x0002;
}
