/*
 * Value object for a group: id, name, avatar and URL, all fixed by the constructor.
 * ConversationsTest passes one to startGroupConversation and finds the group id as that
 * conversation's id.
 */
package cn.bmob.newim.bean;

/** 群组信息
 */
public class BmobIMGroup {

    private String groupId;
    private String groupName;
    private String groupAvatar;
    private String groupUrl;

    public BmobIMGroup(String groupId, String groupName, String groupAvatar, String groupUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
        this.groupUrl = groupUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }
}
