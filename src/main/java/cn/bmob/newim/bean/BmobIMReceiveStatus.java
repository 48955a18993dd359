/*
 * Receive states of a message, stored as codes 0 unread, 1 read and 2 downloaded.
 */
package cn.bmob.newim.bean;

/** 消息的接收状态
 */
public enum BmobIMReceiveStatus {

    UNREAD(0),
    READ(1),
    DOWNLOADED(2);

    private int status;

    BmobIMReceiveStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
