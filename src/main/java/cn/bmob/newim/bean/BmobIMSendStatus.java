/*
 * Send states with codes 1 to 4; ChatExample maps a message's numeric status back to one of these
 * names.
 */
package cn.bmob.newim.bean;

/** 消息的发送状态
 */
public enum BmobIMSendStatus {

    SENDING(1),
    SENT(2),
    SEND_FAILED(3),
    UPLOAD_FAILED(4);

    private int status;

    BmobIMSendStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
