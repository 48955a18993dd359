/*
 * Declares the operations a server-side group supports, from reading its identity and member list
 * to changes in membership and ownership.
 */
package cn.bmob.newim.listener;

import java.util.List;

/** 服务器group群组功能管理
 */
public interface IGroup {
    String getGroupId();

    String getCreator();

    List<String> getGroupMembers(String groupId);

    void applyJoinGroup();

    void inviteGroupMembers(List<String> members);

    void deleteGroupMember(List<String> members);

    void modifyGroupOwner();

    void quitGroup();
}
