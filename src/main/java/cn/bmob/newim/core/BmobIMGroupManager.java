/*
 * Keeps one manager per group id in a static concurrent map, plus a static primary group id used
 * whenever a caller passes no id. getInstance resolves the id, then reuses a mapped instance or
 * creates and registers one. setGroupId renames an instance, re-registers it under the new id and
 * carries the primary id along with it.
 */
package cn.bmob.newim.core;

import android.text.TextUtils;

import cn.bmob.newim.util.IMLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 群聊功能需要，该类按群号管理多个群聊会话的实例
 *
 */
public class BmobIMGroupManager {
    private static ConcurrentHashMap<String, BmobIMGroupManager> managers = new ConcurrentHashMap<>();

    private static String primaryGroupId = "";
    private String groupId = "";

    private BmobIMGroupManager(String groupId) {
        this.groupId = groupId;
    }

    /** 获取某个群的实例
     *
     * @param requestGroupId 群聊ID
     *
     * @return 该群的实例
     */
    public static BmobIMGroupManager getInstance(String requestGroupId) {
        String groupId;
        // An empty request falls back to the primary id; if none has been set yet, an instance
        // keyed by the empty string is created and cached.
        if(TextUtils.isEmpty(requestGroupId)) {
            groupId = primaryGroupId;
        }else {
            groupId = requestGroupId;
            // The first non-empty id requested becomes the primary id. If an instance is already
            // mapped under it, setGroupId aligns that instance's own id with the key and it is
            // returned; when the ids already match, that call changes nothing.
            if(TextUtils.isEmpty(primaryGroupId)) {
                primaryGroupId = groupId;
                if(managers.containsKey(primaryGroupId)) {
                    managers.get(primaryGroupId).setGroupId(groupId, false);
                    return managers.get(primaryGroupId);
                }
            }
        }
        if(managers.containsKey(groupId)) return managers.get(groupId);

        BmobIMGroupManager gm = new BmobIMGroupManager(groupId);
        managers.put(groupId, gm);
        return gm;
    }

    /** 获取正在聊天的群号
     *
     * @return 群号
     */
    public String getCurrentGroupId() {
        return this.groupId;
    }

    /** 修改群号
     *
     * @param groupId 群号
     * @param newEnqueue 是否移除旧群号对应的本实例映射
     */
    public void setGroupId(String groupId, boolean newEnqueue) {
        if(TextUtils.isEmpty(groupId)) {
            IMLogger.d("setGroupId->groupId is null");
            return;
        }

        // For example, an instance "A" that is also primary, renamed to "B" with newEnqueue true,
        // leaves primary "B" and the map {B}; with false the map keeps both A and B pointing at
        // it.
        if(TextUtils.isEmpty(this.groupId) || !groupId.equals(this.groupId)) {
            if(!TextUtils.isEmpty(this.groupId)){
                if(TextUtils.isEmpty(primaryGroupId)) {
                    primaryGroupId = groupId;
                }else if(this.groupId.equals(primaryGroupId)) {
                    primaryGroupId = groupId;
                }

                // The old key is removed only while it still maps to this instance, so another
                // instance registered under that id is left alone.
                if(newEnqueue && managers.containsKey(this.groupId) && managers.get(this.groupId) == this) {
                    managers.remove(this.groupId);
                }
            }
            this.groupId = groupId;
            managers.put(groupId, this);
        }
    }
}
