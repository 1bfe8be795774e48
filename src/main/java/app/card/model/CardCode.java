package app.card.model;

/**
 * 卡片算法代码："00" 为 3DES 挑战，"01" 为 SM4 挑战
 */
public final class CardCode {

    public String value;

    public CardCode(String value) {
        this.value = value;
    }
}
