/*
 * Offline messages delivered after connecting, grouped by sender id; count is supplied by the
 * creator and is not computed from the map here.
 */
package cn.bmob.newim.event;

import java.util.List;
import java.util.Map;

/** 连接后收到的离线消息，按发送方的用户id分组
 */
public class OfflineMessageEvent implements IMEvent {

    private int count;
    private Map<String, List<MessageEvent>> eventMap;

    public OfflineMessageEvent(int count, Map<String, List<MessageEvent>> eventMap) {
        this.count = count;
        this.eventMap = eventMap;
    }

    /** 离线消息总数 */
    public int getCount() {
        return count;
    }

    public Map<String, List<MessageEvent>> getEventMap() {
        return eventMap;
    }
}
