/*
 * Message with a map of extra fields; when the map is set, getExtra sends and stores its JSON
 * form, otherwise the inherited extra string.
 */
package cn.bmob.newim.bean;

import java.util.Map;

import org.json.JSONObject;

/** 带有附加字段的消息，自定义类型的消息须继承此类
 */
public class BmobIMExtraMessage extends BmobIMMessage {

    private Map<String, Object> extraMap;

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }

    /**
     * 设置了附加字段时，以其json作为extra发送和保存
     */
    @Override
    public String getExtra() {
        return extraMap != null ? new JSONObject(extraMap).toString() : super.getExtra();
    }
}
