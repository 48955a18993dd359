/*
 * Keeps one greenDAO-backed SQLite database per logged-in user, named after the user id, with
 * synchronous reads and writes of users, conversations and messages. getInstance caches one
 * manager per uid. Every data method opens a fresh DaoSession over the helper's readable or
 * writable database. Any session request fails through checkInitialized once clear has closed the
 * helper. Messages are looked up by conversation id plus creation time. Read state lives in the
 * receive status column that the unread counters query.
 */
package cn.bmob.newim.db;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoMaster;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.db.dao.MessageDao;
import cn.bmob.newim.db.dao.UserDao;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @ClassName: BmobIMDBManager
 * @Description: 进行数据操作的类
 */
public class BmobIMDBManager {

    /**
     * 查询或创建会话的回调
     */
    public interface DBQueryCallback {
        /**
         * Receives the found or newly inserted conversation, synchronously, before
         * getOrCreateConversation returns.
         */
        void done(BmobIMConversation conversation);
    }

    /**
     * 查询消息的回调
     */
    public interface DBQueryListener {
        /**
         * Receives a page in ascending creation-time order. loadMoreMessages always passes null
         * for the exception.
         */
        void done(List<BmobIMMessage> list, BmobException e);
    }

    /**
     * Holds one manager per user id, created on first request. clear() closes a manager's database
     * and removes its entry here, so the next request opens the database again.
     */
    private static HashMap<String,BmobIMDBManager> instances = new HashMap<String,BmobIMDBManager>();

    /**
     * Returns null with a warning for a null or empty uid instead of throwing. Otherwise it reuses
     * the cached manager, or builds one from BmobIM.appContext, which throws
     * IllegalArgumentException if that context is null.
     */
    public static BmobIMDBManager getInstance(String uid){
        if(TextUtils.isEmpty(uid)) {
            IMLogger.warn("loginId is null");
            return null;
        }
        BmobIMDBManager instance = instances.get(uid);
        if(instance == null) {
            IMLogger.info(uid);
            instance = new BmobIMDBManager(BmobIM.appContext, uid);
            instances.put(uid,instance);
        }
        return instance;
    }

    /**
     * Null after clear, and checkInitialized treats that as closed.
     */
    private DaoMaster.DevOpenHelper dbHelper;
    private Context context;
    //每个用户的ID(默认为null)
    private String uid = null;

    /**
     * 打开用户对应的数据库
     */
    private BmobIMDBManager(Context c, String uid) {
        IMLogger.info(uid);
        if(TextUtils.isEmpty(uid)) {
            IMLogger.warn("uid is null");
            throw new IllegalArgumentException("uid is null");
        }
        if(c == null) {
            throw new IllegalArgumentException("please call BmobIM.init(context) in your application");
        }

        // On a new object the context field is still null, so the test is true and the uid
        // comparison is skipped. clear() then does nothing, since no helper exists yet. For uid
        // "42" the database file is "42.db".
        if( this.context != c || !this.uid.equals(uid)) {
            clear();
            this.context = c.getApplicationContext();
            this.uid = uid;

            String dbName = uid+".db";
            dbHelper = new DaoMaster.DevOpenHelper(c, dbName, null);
        }
    }

    /**
     * Closes the database. Afterwards every data method of this manager throws through
     * checkInitialized, and getInstance returns a new manager for the same uid.
     */
    public void clear() {
        if(dbHelper != null) {
            // The map entry is removed before uid is reset, because the removal needs the old key.
            instances.remove(uid);
            dbHelper.close();
            dbHelper = null;
            this.context = null;
            this.uid = null;
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * 获取可读数据库操作对象
     *
     * @return
     */
    private DaoSession getReadableSession() {
        checkInitialized();

        // A new DaoMaster and session are made on each call, so objects loaded by different calls
        // come from different sessions.
        return new DaoMaster(dbHelper.getReadableDatabase()).newSession();
    }

    /**
     * 获取可写数据库操作对象
     *
     * @return
     */
    private DaoSession getWritableSession() {
        checkInitialized();

        return new DaoMaster(dbHelper.getWritableDatabase()).newSession();
    }

    /**
     * Every session getter calls this first, so all database access after clear throws here.
     */
    private void checkInitialized() {
        if (dbHelper == null) {
            throw new RuntimeException("请初始化db");
        }
    }

    /**
     * 查询所有用户
     *
     * @return
     */
    public List<BmobIMUserInfo> getAllUserInfo() {
        UserDao userDao = getReadableSession().getUserDao();
        // Ordered by descending row id, so the last inserted user comes first.
        return userDao.queryBuilder().orderDesc(UserDao.Properties.Id).list();
    }


    /**
     * 新增一个用户
     *
     * @param info
     * @return
     */
    public long insertUserInfo(BmobIMUserInfo info) {
        UserDao userDao = getWritableSession().getUserDao();
        return userDao.insert(info);
    }

    /**
     * 更新一个用户
     *
     * @param info
     * @return
     */
    public long updateUserInfo(BmobIMUserInfo info) {
        UserDao userDao = getWritableSession().getUserDao();
        userDao.update(info);
        // Returns the entity's own id, not a count of updated rows.
        return info.getId();
    }

    /**
     * 批量新增用户信息
     *
     * @param infos
     */
    public void insertBatchUserInfo(List<BmobIMUserInfo> infos) {
        // A null or empty list is ignored without opening a session. Otherwise all rows are
        // inserted in one transaction.
        if (infos != null && infos.size() > 0) {
            UserDao userDao = getWritableSession().getUserDao();
            userDao.insertInTx(infos);
        }
    }

    /**
     * 批量更新用户信息
     *
     * @param infos
     */
    public void updateBatchUserInfo(List<BmobIMUserInfo> infos) {
        // Same null and empty guard, and the updates run in one transaction.
        if (infos != null && infos.size() > 0) {
            UserDao userDao = getWritableSession().getUserDao();
            userDao.updateInTx(infos);
        }
    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @return
     */
    public BmobIMUserInfo getUserInfo(String uid) {
        UserDao userDao = getReadableSession().getUserDao();
        QueryBuilder<BmobIMUserInfo> builder = userDao.queryBuilder();
        // Returns null when no user has this id. The parameter shadows the field: it is the
        // looked-up user, not the database owner.
        return builder.where(UserDao.Properties.UserId.eq(uid)).build().unique();
    }


    /**
     * 新增一个会话
     */
    public long insertOrReplaceConversation(BmobIMConversation conversationEntity) {
        ConversationDao conversationDao = getWritableSession().getConversationDao();
        // Returns the row id, which getOrCreateConversation copies back into the entity.
        return conversationDao.insertOrReplace(conversationEntity);
    }

    /**
     * 新增或查询会话
     * @param c
     * @param listener
     * @return
     */
    public BmobIMConversation getOrCreateConversation(BmobIMConversation c,final DBQueryCallback listener){
        // Looks up by conversation id first. Only when nothing is stored is c inserted and given
        // its new row id, so a stored conversation takes precedence over the fields of c. The
        // listener, if given, runs before the method returns.
        BmobIMConversation conversation = getConversation(c.getConversationId());
        if(conversation==null){
            long row =  insertOrReplaceConversation(c);
            c.setId(row);
            conversation = c;
        }
        if(listener!=null){
            listener.done(conversation);
        }
        return conversation;
    }

    /**
     * 获取某一条会话的最后一条消息
     */
    public BmobIMMessage getLastMessage(String conversationId) {
        // Returns null when the conversation is unknown or has no messages; otherwise the first
        // element of getMessages().
        BmobIMConversation chat = getConversation(conversationId);
        if (chat == null)
            return null;
        List<BmobIMMessage> messages = chat.getMessages();
        if (messages != null && messages.size() > 0)
            return messages.get(0);
        return null;
    }

    /**
     * 查询会话
     *
     * @param conversationId
     * @return
     */
    public BmobIMConversation getConversation(String conversationId) {
        ConversationDao conversationDao = getReadableSession().getConversationDao();
        // Returns null when no conversation matches.
        return conversationDao.queryBuilder().
                where(ConversationDao.Properties.ConversationId.eq(conversationId)).build().unique();
    }

    /**
     * 获取所有的会话
     *
     * @return
     */
    public List<BmobIMConversation> getAllConversation() {
        ConversationDao conversationDao = getReadableSession().getConversationDao();
        // Most recently updated conversations come first.
        return conversationDao.queryBuilder().orderDesc(ConversationDao.Properties.UpdateTime).list();
    }

    /**
     * 删除会话
     *
     * @param conversationEntity
     */
    public void deleteConversation(BmobIMConversation conversationEntity) {
        ConversationDao conversationDao = getWritableSession().getConversationDao();
        // Deletes the conversation row, then every message with the same conversation id.
        conversationDao.delete(conversationEntity);
        clearMessage(conversationEntity.getConversationId());
    }

    /**
     * 删除会话
     * @param conversationId
     */
    public void deleteConversation(String conversationId){
        // Messages are cleared before the conversation row here, the reverse of the entity
        // overload. The row is then removed by conversation id with a bulk delete query.
        clearMessage(conversationId);
        ConversationDao conversationDao = getWritableSession().getConversationDao();
        conversationDao.queryBuilder().where(
                ConversationDao.Properties.ConversationId.eq(conversationId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 清空所有会话
     */
    public void clearAllConversion() {
        // Deletes conversation rows only; their messages remain until clearMessage or
        // clearAllMessage runs.
        ConversationDao conversationDao = getWritableSession().getConversationDao();
        conversationDao.deleteAll();
    }

    /**
     * 获取单一一条消息
     * @param conversationId
     * @param time
     * @return
     */
    public BmobIMMessage getMessage(String conversationId,long time){
        MessageDao messageDao = getReadableSession().getMessageDao();
        // Identifies a message by conversation id and creation time, and returns null when none
        // matches.
        return messageDao.queryBuilder().where(
                MessageDao.Properties.ConversationId.eq(conversationId),
                MessageDao.Properties.CreateTime.eq(time)).build().unique();
    }

    /**
     * 新增一批消息
     * @param msgList
     */
    public void insertBatchMessages(List<BmobIMMessage> msgList){
        MessageDao messageDao = getWritableSession().getMessageDao();
        // Runs insertOrReplace in one transaction, so rows with the same primary key are
        // overwritten. updateReceiveStatus relies on this to save read flags.
        messageDao.insertOrReplaceInTx(msgList);
    }

    /**
     * 插入一条消息或者更新一条消息
     * @param message
     * @return
     */
    public long insertOrUpdateMessage(BmobIMMessage message) {
        MessageDao messageDao = getWritableSession().getMessageDao();
        // Returns the row id of the inserted or replaced message.
        return messageDao.insertOrReplace(message);
    }

    /**
     * 删除单聊的消息
     */
    public void deletePrivateMessage(String toId){
        MessageDao chatMessageDao = getWritableSession().getMessageDao();
        QueryBuilder<BmobIMMessage> qb = chatMessageDao.queryBuilder();
        // Deletes every message addressed to toId, in whatever conversation it is stored.
        DeleteQuery<BmobIMMessage> deleteQuery = qb.where(
                MessageDao.Properties.ToId.eq(toId)).buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除一条消息
     *
     * @param chatMessage
     */
    public void deleteMessage(BmobIMMessage chatMessage) {
        MessageDao messageDao = getWritableSession().getMessageDao();
        messageDao.delete(chatMessage);
    }

    /**
     * 批量删除某些消息
     * @param messages
     */
    public void deleteBatchMessages(List<BmobIMMessage> messages){
        MessageDao messageDao = getWritableSession().getMessageDao();
        messageDao.deleteInTx(messages);
    }

    /**
     * 查询消息列表是否存在某条消息
     * @param message
     * @return
     */
    public boolean containMessage(BmobIMMessage message){
        MessageDao messageDao = getReadableSession().getMessageDao();
        // Uses the same conversation id and creation time pair as getMessage, but counts rows
        // instead of loading them.
        long count = messageDao.queryBuilder().where(
                MessageDao.Properties.ConversationId.eq(message.getConversationId()),MessageDao.Properties.CreateTime.eq(message.getCreateTime())).count();
        if(count>0){
            return true;
        }
        return false;
    }

    /**
     * 根据会话id清空聊天记录
     *
     * @param conversationId
     */
    public void clearMessage(String conversationId) {
        // 清空部分聊天记录
        MessageDao messageDao = getWritableSession().getMessageDao();
        QueryBuilder<BmobIMMessage> qb = messageDao.queryBuilder();
        DeleteQuery<BmobIMMessage> deleteQuery = qb.where(
                MessageDao.Properties.ConversationId.eq(conversationId)).buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 清空所有聊天记录
     */
    public void clearAllMessage() {
        // 清空所有聊天记录
        MessageDao messageDao = getWritableSession().getMessageDao();
        // Deletes every message in this user's database and leaves conversation rows in place.
        messageDao.deleteAll();
    }

    /**
     * 将会话消息设为已读并载入消息
     * @param conversationId
     */
    public void loadMessages(String conversationId,int limit,DBQueryListener listener) {
        // Unread messages are marked read before loading, so getUnReadCount for this conversation
        // drops to zero. A createTime of 0 selects the newest page.
        updateReceiveStatus(conversationId);
        loadMoreMessages(conversationId,0,limit,listener);
    }

    /**
     * 通过创建时间载入更多消息
     * @param conversationId
     * @param createTime
     * @param limit
     * @param listener
     */
    public void loadMoreMessages(String conversationId,long createTime,int limit,DBQueryListener listener){
        MessageDao messageDao = getReadableSession().getMessageDao();
        QueryBuilder<BmobIMMessage> builder = messageDao.queryBuilder();
        // A createTime of 0 or less loads the newest page, and a positive value loads only
        // strictly older messages. With limit 20 and the creation time of the oldest message on
        // screen, the query returns the next 20 older ones, newest first. The reverse below then
        // hands them to the listener oldest first.
        if(createTime>0){
            builder.where(MessageDao.Properties.ConversationId.eq(conversationId),MessageDao.Properties.CreateTime.lt(createTime));
        }else{
            builder.where(MessageDao.Properties.ConversationId.eq(conversationId));
        }
        List<BmobIMMessage> list = builder.limit(limit).orderDesc(MessageDao.Properties.CreateTime).list();
        Collections.reverse(list);//逆序
        // The listener is called directly on the calling thread, so it must not be null.
        listener.done(list,null);
    }

    /**
     * 更新消息状态为已读
     */
    public void updateReceiveStatus(String conversationId) {
        // Reads through a readable session, then writes through insertBatchMessages, which opens
        // its own writable one.
        MessageDao messageDao = getReadableSession().getMessageDao();
        List<BmobIMMessage> list = messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId),MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).list();
        if(list !=null && list.size() > 0) {
            int size = list.size();
            List<BmobIMMessage> messages = new ArrayList<BmobIMMessage>();
            for(int i = 0; i < size; i++) {
                BmobIMMessage msg = list.get(i);
                // Each unread row is given the read status and collected, and then all of them are
                // saved in one transaction.
                if(msg.getReceiveStatus() != BmobIMReceiveStatus.READ.getStatus()){
                    msg.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
                    messages.add(msg);
                }
            }
            insertBatchMessages(messages);
        }
    }


    /**
     * 获取会话总消息数
     * @param conversationId
     * @return
     */
    public long getMessageCount(String conversationId){
        MessageDao messageDao = getReadableSession().getMessageDao();
        // Counts all messages in the conversation, read or unread.
        return messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId)).count();
    }

    /**
     * 查询该会话的未读消息数
     * @param conversationId
     * @return
     */
    public long getUnReadCount(String conversationId){
        MessageDao messageDao = getReadableSession().getMessageDao();
        return messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId),MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).count();
    }


    /**
     * 获取所有会话的查询未读消息数(包括单聊和群聊)
     * @return
     */
    public long getAllUnReadCount(){
        MessageDao messageDao = getReadableSession().getMessageDao();
        // Counts unread messages across every conversation in this user's database.
        return messageDao.queryBuilder().where(MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).count();
    }
}
