/*
 * Built-in message types, each with a wire name and a positive code; getMessageTypeValue maps a
 * name back to its code.
 */
package cn.bmob.newim.bean;

/** 内置的消息类型，其他类型为自定义消息
 */
public enum BmobIMMessageType {

    TEXT("txt", 1),
    IMAGE("image", 2),
    VOICE("sound", 3),
    VIDEO("video", 4),
    LOCATION("location", 5);

    private String type;
    private int value;

    BmobIMMessageType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * 内置类型返回其正数值，自定义类型（或为空）返回0
     */
    public static int getMessageTypeValue(String type) {
        for (BmobIMMessageType t : values()) {
            // Case-sensitive match: "sound" gives 3, while "Sound", null or any custom name falls
            // through to 0.
            if (t.type.equals(type)) {
                return t.value;
            }
        }
        return 0;
    }
}
