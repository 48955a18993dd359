/*
 * Defines the error codes that the server and the SDK report, each pairing a numeric code with a
 * Chinese message. Constants named ERROR_SDK_ use codes 21000 to 21011, and the rest use codes
 * from 20000 to 20304. fromCode maps a number back to its constant, and describe turns a constant
 * into display text.
 */
package cn.bmob.newim.core.config;

/** 服务器及SDK的错误码
 */
public enum ResponseCode {

    SUCCESS(20000, "成功"), 
    ERROR_AUTH_PARAMS(20201, "验证参数错误"),
    ERROR_HANDSHAKE_PARAMS(20202, "心跳参数错误"),
    ERROR_SEND_MESSAGE_PARAMS(20203, "发送消息参数错误"),
    ERROR_UNKNOWN_PACKAGE_TYPE(20301, "未知的包类型"),
    ERROR_AUTH_INIT(20302, "进行该操作前先进行auth操作"),
    ERROR_AUTH_INIT_REDIS(20303, "auth阶段初始化app时获取redis错误"),
    ERROR_AUTH_PARAMS_NULL(20304, "auth传入的参数有空值"),
    
    ERROR_SDK_CONNECT_ERROR(21000, "连接失败"),
    ERROR_SDK_AUTH_ERROR(21001, "auth验证错误"),
    ERROR_SDK_PARAMS_NULL(21002, "参数为空"),
    ERROR_SDK_SOCKET_CLOSE(21003, "socket未连接"),
    ERROR_SDK_MESSAGE_NULL(21004, "发送内容为空"),
    ERROR_SDK_NO_NETWORK(21005, "无网络连接"),
    ERROR_SDK_NO_LOGIN(21006, "用户未登录"),
    ERROR_SDK_MESSAGE_TYPE_NULL(21007, "消息类型为空"),
    ERROR_SDK_TOO_LARGE_CONTENT(21008, "消息内容过长（不可超过100k)"),
    ERROR_SDK_FILE_MESSAGE_NULL(21009, "文件类型的消息需设置remoteUrl和localPath两者中的一个"),
    ERROR_SDK_FILE_NOT_EXIST(21010, "文件不存在"),
    ERROR_SDK_SEND_MESSAGE_ERROR(21011, "解析SendMessageReply指令出错");

    /**
     * fromCode depends on every code being distinct. If two constants shared a code, it would
     * return the one declared first.
     */
    private int code;
    private String message;

    ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Scans values() in declaration order. An unknown number, such as 99999, gives null rather
     * than an exception, so callers must check for null.
     */
    public static final ResponseCode fromCode(int code) {
        for (ResponseCode responseCode : values()) {
            if (code == responseCode.code) {
                return responseCode;
            }
        }
        return null;
    }

    /**
     * Only eleven constants, from SUCCESS through ERROR_SDK_PARAMS_NULL, get fixed text here, and
     * it matches their getMessage(). Every other constant falls to the last branch. That branch
     * appends the constant's name, for example "其他错误，错误代码：ERROR_SDK_NO_NETWORK", and a null
     * argument appends "null".
     */
    static public final String describe(ResponseCode code) {
        if (code == SUCCESS) {
            return "成功";
        } else if (code == ERROR_AUTH_PARAMS) {
            return "验证参数错误";
        } else if (code == ERROR_HANDSHAKE_PARAMS) {
            return "心跳参数错误";
        } else if (code == ERROR_SEND_MESSAGE_PARAMS) {
            return "发送消息参数错误";
        } else if (code == ERROR_UNKNOWN_PACKAGE_TYPE) {
            return "未知的包类型";
        } else if (code == ERROR_AUTH_INIT) {
            return "进行该操作前先进行auth操作";
        } else if (code == ERROR_AUTH_INIT_REDIS) {
            return "auth阶段初始化app时获取redis错误";
        } else if (code == ERROR_AUTH_PARAMS_NULL) {
            return "auth传入的参数有空值";
        }  else if (code == ERROR_SDK_CONNECT_ERROR) {
            return "连接失败";
        } else if (code == ERROR_SDK_AUTH_ERROR) {
            return "auth验证错误";
        } else if (code == ERROR_SDK_PARAMS_NULL) {
            return "参数为空";
        } else {
            return "其他错误，错误代码：" + code;
        }
    }
}
