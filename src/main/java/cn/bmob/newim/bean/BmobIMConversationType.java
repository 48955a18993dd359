/*
 * Numeric codes for private (1) and group (2) conversations, read through getValue.
 */
package cn.bmob.newim.bean;

/** 会话类型
 */
public enum BmobIMConversationType {

    PRIVATE(1),
    GROUP(2);

    private int value;

    BmobIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
