package app.card.model;

/**
 * 卡片初始化命令
 */
public final class CardCommand {

    /** 会话是否就绪 */
    public boolean ready = false;
}
