/*
 * Models a chat conversation as a stored database entity and is also the entry point for sending,
 * resending, querying and deleting its messages. A send runs through several steps in order.
 * checkMessage validates the message, and checkClient and checkUid confirm there is a client and a
 * current user id. Missing fields are then filled in. A transient conversation hands the message
 * straight to the client through justExecuteSend. Any other message is stored through
 * BmobIMDBManager for the current uid, then either uploaded first or passed to processSend.
 * Sending needs the client field, which obtain sets; the query and delete methods read the uid
 * from the BmobIM singleton instead. getMessages, delete, update and refresh need a DAO session
 * set through __setDaoSession.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.db.dao.MessageDao;
import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.newim.listener.OperationListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**会话
 */
public class BmobIMConversation implements Serializable{

    /**
     * Local row key. obtain looks it up through the client when it is null, and sendMessage copies
     * it into each outgoing message as its conversation key.
     */
    private Long id;
    /**会话ID*/
    private String conversationId;
    /**会话类型*/
    private int conversationType;
	/**会话标题*/
	private String conversationTitle;
	/**会话图标*/
	private String conversationIcon;
	/**未读消息总数*/
	private transient int unreadCount;
    /**更新时间*/
    long updateTime;
    /*是否置顶*/
    private Boolean isTop;
    /**草稿*/
    private String draft;
    /**
     * Cache for getMessages; stays null until the first successful load or after resetMessages.
     */
    private List<BmobIMMessage> messages;
    /**
     * Transient, so after Java deserialization the session and DAO are null and the entity counts
     * as detached until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;
    private transient ConversationDao myDao;
    /**是否为暂态会话（消息直接发送，不保存到本地）*/
    protected transient boolean isTransient;

    /**
     * Null until obtain sets it; checkClient rejects every send while it is null. It is transient,
     * so it is not serialized.
     */
    public transient BmobIMClient client;

	/**
	 * Leaves every field at its default; obtain builds on this and fills in only the identity
	 * fields.
	 */
	public BmobIMConversation() {
	}

    public BmobIMConversation(Long id) {
        this.id = id;
    }

    /**
     * Fills every stored column and marks the conversation non-transient; the client and DAO
     * session remain unset.
     */
    public BmobIMConversation(Long id, String conversationId, int conversationType, String conversationTitle, String conversationIcon,int unreadCount,long updateTime,Boolean isTop,String draft) {
        this.id = id;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        this.unreadCount = unreadCount;
        this.updateTime = updateTime;
        this.isTop = isTop;
        this.draft = draft;
        this.isTransient = false;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is derived from the session, so passing null detaches both at once.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }
    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public int getConversationType() {
		return conversationType;
	}

	public void setConversationType(int conversationType) {
		this.conversationType = conversationType;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public String getConversationIcon() {
		return conversationIcon;
	}

	public void setConversationIcon(String conversationIcon) {
		this.conversationIcon = conversationIcon;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

    public Boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BmobIMMessage> getMessages() {
        // The query runs outside the lock, so two threads may both hit the database, but only the
        // first result is kept and every caller then sees the same list.
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            // Loads the messages whose conversation key equals this entity's id.
            List<BmobIMMessage> messagesNew = targetDao._queryBmobIMConversation_Messages(id);
            synchronized (this) {
                if(messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessages() {
        // Clearing the cache makes the next getMessages call query the database again.
        messages = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Each of delete, update and refresh throws DaoException when the entity has no DAO, for
        // example after deserialization.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public boolean isTransient() {
		return isTransient;
	}

	public void setIsTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

    /**
     * Stamps updateTime with the current time and leaves id null, so obtain later resolves the id
     * through the client.
     */
    public BmobIMConversation(int conversationType, String conversationId, String conversationTitle, String conversationIcon, boolean isTransient) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        updateTime=System.currentTimeMillis();
        this.isTransient = isTransient;
    }

    /**根据已有会话创建与指定client关联的会话对象
     * @param c 发送消息所用的client
     * @param conversation 已有会话
     * @return 新的会话对象
     */
    public static BmobIMConversation obtain(BmobIMClient c,BmobIMConversation conversation){
        // Copies only id, conversation id, type, title, icon and the transient flag; draft, isTop,
        // unreadCount and updateTime stay at their defaults in the copy.
        BmobIMConversation conv = new BmobIMConversation();
        conv.client = c;
        // Transient conversations are never stored, so they keep a null id and no lookup is made.
        if(!conversation.isTransient()){
            Long id = conversation.getId();
            if(id==null){
                //根据会话ID获取会话实体
                id=c.getConversation(conversation.getConversationId()).getId();
            }
            conv.setId(id);
        }
        conv.setConversationId(conversation.getConversationId());
        conv.setConversationType(conversation.getConversationType());
        conv.setConversationTitle(conversation.getConversationTitle());
        conv.setConversationIcon(conversation.getConversationIcon());
        conv.setIsTransient(conversation.isTransient());
        return conv;
    }
    /**
     * With no client, reports through the listener if one is given, otherwise only logs; either
     * way it returns false and nothing is sent.
     */
    private boolean checkClient(BmobListener1 l) {
        if(client == null){
            if (l != null)
                l.internalDone(new BmobException(
                        ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(),
                        "client disconnect"));
            else
                IMLogger.log("client disconnect");
            return false;
        }
        String uid = client.getCurrentUid();
        return checkUid(uid, l);
    }
    private boolean checkUid(String uid, BmobListener1 l) {
        // TextUtils.isEmpty treats both null and "" as missing, so either fails the check.
        if (TextUtils.isEmpty(uid)) {
            if (l != null)
                l.internalDone(new BmobException(
                        ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(),
                        "uid is null,please call BmobIM.connect(uid,ConnectListener) method first in your Main Activity."));
            else
                IMLogger.log("uid is null");
            return false;
        }
        return true;
    }
    /**
     * Reports only the first failed rule through the listener and returns false. The listener is
     * called without a null check, so callers must pass one.
     */
    private boolean checkMessage(BmobIMMessage msg, BmobListener1 listener) {
        //校验文本内容不能为null，或者全部是空格
        boolean checkContent = true;
        int type = BmobIMMessageType.getMessageTypeValue(msg.getMsgType());
        // Text messages, and transient messages of any type, need content that is not blank after
        // trimming.
        if (type == BmobIMMessageType.TEXT.getValue()||msg.isTransient) {
            String content = msg.getContent();
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                checkContent = false;
                listener.internalDone(new BmobException(
                        ResponseCode.ERROR_SDK_MESSAGE_NULL.getCode(),
                        ResponseCode.ERROR_SDK_MESSAGE_NULL.getMessage()));
            }else if(content.length()>=1024*100L){
                checkContent = false;
                listener.internalDone(new BmobException(
                        ResponseCode.ERROR_SDK_TOO_LARGE_CONTENT.getCode(),
                        ResponseCode.ERROR_SDK_TOO_LARGE_CONTENT.getMessage()));
            }
        }
        if (!checkContent)
            return false;
        // A file message needs a remote URL or a local path, and a local path, when given, must
        // exist on disk.
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            BmobIMFileMessage fileMsg = (BmobIMFileMessage) msg;
            if (TextUtils.isEmpty(fileMsg.getRemoteUrl()) && TextUtils.isEmpty(fileMsg.getLocalPath())) {
                listener.internalDone(new BmobException(
                        ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getCode(),
                        ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getMessage()));
                return false;
            }
            if (!TextUtils.isEmpty(fileMsg.getLocalPath())) {
                File file = new File(fileMsg.getLocalPath());
                if (!file.exists()) {
                    listener.internalDone(new BmobException(
                            ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getCode(),
                            ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getMessage()));
                    return false;
                }
            }
        }
        // The type check runs last, after getMessageTypeValue has already been given the same type
        // string.
        if (TextUtils.isEmpty(msg.getMsgType())) {
            listener.internalDone(new BmobException(
                    ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getCode(),
                    ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getMessage()));
            return false;
        }
        return true;
    }
    /**同步发送消息，阻塞直到发送回调完成
     */
    public BmobIMMessage sendMessage(BmobIMMessage message) {
        // The calling thread blocks until the latch handed to SyncSendListener is released, then
        // returns what that listener stored in result.t.
        final CountDownLatch latch = new CountDownLatch(1);
        final OperationListener.Result<BmobIMMessage> result = new OperationListener.Result<BmobIMMessage>();
        sendMessage(message, new SyncSendListener(this,result,latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interrupt, the interrupt flag is restored and result.t is returned as it stands
            // at that moment.
            Thread.currentThread().interrupt();
        }
        return result.t;
    }

    /** 发送消息
     * @param message 需要发送的消息
     * @param listener 消息状态回调
     */
    public void sendMessage(BmobIMMessage message, final MessageSendListener listener) {
        // Order matters: validate content, then the client, then fill in defaults. Any failed
        // check reports once through the listener and stops.
        //1、校验Message
        if (!checkMessage(message, listener))
            return;
        //2、检测client
        if (!checkClient(listener))
            return;
        final String uid = client.getCurrentUid();
        //3、补全所有的字段属性
        // 发送方设置为本地用户id
        if (TextUtils.isEmpty(message.getFromId()))
            message.setFromId(uid);
        // 消息创建时间为现在
        if (message.getCreateTime() == 0L || message.getUpdateTime() == 0L) {
            message.setCreateTime(System.currentTimeMillis());
            message.setUpdateTime(System.currentTimeMillis());
        }
        // A type value of 0 or less counts as a custom type. It must be a BmobIMExtraMessage,
        // whose extras get the transient flag added; any other class throws
        // IllegalArgumentException.
        if(BmobIMMessageType.getMessageTypeValue(message.getMsgType())<=0){//自定义消息类型
            if(BmobIMExtraMessage.class.isAssignableFrom(message.getClass())){
                BmobIMExtraMessage msg = (BmobIMExtraMessage) message;
                Map<String,Object> extraMap = createExtra(true,msg.getExtraMap(),msg);
                msg.setExtraMap(extraMap);
            }else{
                throw new IllegalArgumentException("your custom message must be extends BmobIMExtraMessage");
            }
        }
        //设置session相关属性
        message.setToId(conversationId);
        message.setConversationId(conversationId);
        message.setConversationType(conversationType);
        // A transient conversation stops here, so its messages get no send status, no local keys
        // and no database row.
        if(!justExecuteSend(message,listener))
            return;
        //4、设置消息的发送状态和接收状态
        message.setSendStatus(BmobIMSendStatus.SENDING.getStatus());
        message.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
        // 设置会话表的id
        message.setCkeyId(this.id);
        // 发送方设置为本地用户表的id
        message.setUKeyId(client.getCacheUserInfo(uid,new BmobIMUserInfo(uid,"","")).getId());
        String local =null;
        // A file message carries its local path as content until it has a remote URL, and local
        // keeps that path for the upload listener. A location message carries its address as
        // content.
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {//文件消息
            final BmobIMFileMessage fileMsg = (BmobIMFileMessage) message;
            if (TextUtils.isEmpty(fileMsg.getRemoteUrl())){
                local = fileMsg.getLocalPath();
                message.setContent(local);
            }else{
                message.setContent(fileMsg.getRemoteUrl());
            }
            Map<String,Object> extraMap = createExtra(false,fileMsg.getExtraMap(),fileMsg);
            fileMsg.setExtraMap(extraMap);
        }else if(BmobIMLocationMessage.class.isAssignableFrom(message.getClass())){
            BmobIMLocationMessage locationMsg = (BmobIMLocationMessage) message;
            message.setContent(locationMsg.getAddress());
            Map<String,Object> extraMap = createExtra(false,locationMsg.getExtraMap(),locationMsg);
            locationMsg.setExtraMap(extraMap);
        }
        IMLogger.e("local:" + local);
        //5、将该消息信息储存到本地数据库
        BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
        //6、开始发送消息
        listener.internalStart(message);
        // A file that already has a remote URL is sent directly; otherwise it is uploaded first
        // and FileMessageUploadListener continues from there.
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {
            final BmobIMFileMessage fileMsg = (BmobIMFileMessage) message;
            if (!TextUtils.isEmpty(fileMsg.getRemoteUrl())) {
                processSend(false,uid, null, message, listener);
            } else {
                fileMsg.upload(new FileMessageUploadListener(this,message, uid, local,listener));
            }
        } else {
            processSend(false,uid, null, message, listener);
        }
    }
    /**
     * Copies the caller's extras into a new map. Built-in types get a "metaData" entry from their
     * file or location metadata; custom types get "isTransient". For example, an image with a
     * local path gains metaData holding format, width, height and size, while a file type other
     * than image, voice or video gains nothing.
     */
    private Map<String,Object> createExtra(boolean isCustom,Map<String,Object> extraMap,BmobIMMessage msg){
        Map<String,Object> extra= new HashMap<>();
        if(extraMap!=null){
            extra.putAll(extraMap);
        }
        if(!isCustom){
            Map<String,Object> extraData=null;
            // Each cast relies on the type string matching the class, as the overridden getMsgType
            // methods provide.
            if (msg.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {// 图片消息体
                BmobIMImageMessage fileMsg = (BmobIMImageMessage) msg;
                extraData = fileMsg.getFileMetaData();
            }else if (msg.getMsgType().equals(BmobIMMessageType.VOICE.getType())) {// 语音消息体
                BmobIMAudioMessage fileMsg = (BmobIMAudioMessage) msg;
                extraData = fileMsg.getFileMetaData();
            } else if (msg.getMsgType().equals(BmobIMMessageType.VIDEO.getType())) {// 视频消息体
                BmobIMVideoMessage fileMsg = (BmobIMVideoMessage) msg;
                extraData = fileMsg.getFileMetaData();
            }else if(msg.getMsgType().equals(BmobIMMessageType.LOCATION.getType())) {// 地理位置消息体
                BmobIMLocationMessage bmobIMLocationMsg = (BmobIMLocationMessage) msg;
                extraData = bmobIMLocationMsg.getMetaData();
            }
            if(extraData!=null&&extraData.containsKey("metaData"))
                extra.put("metaData",extraData.get("metaData"));
        }else{
            extra.put("isTransient",msg.isTransient());
        }
        return extra;
    }
    /**重发消息
     */
    public void resendMessage(BmobIMMessage message, final MessageSendListener listener) {
        //0、检测client
        if (!checkClient(listener))
            return;
        final String uid = client.getCurrentUid();
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {//文件消息（图片、语音、视频）
            // After a failed upload, the content still holds the local path, so it is uploaded
            // again from there while the original message is passed on to the listener.
            if (message.getSendStatus() == BmobIMSendStatus.UPLOAD_FAILED.getStatus()) { //上传文件失败，重新上传
                String local = message.getContent();
                IMLogger.e("resendMessage-->local：" + local);
                BmobIMFileMessage fileMsg = new BmobIMFileMessage(local);
                fileMsg.upload(new FileMessageSendUploadListener(this,message,uid,local,listener));
                return;
            } else if (message.getSendStatus() != BmobIMSendStatus.SEND_FAILED.getStatus()) {//除了UPLOAD_FAILED,SEND_FAILED之外的情况无需重发
                return;
            }
        }
        processSend(true,uid, null, message, listener);
    }

    /**暂态会话直接发送消息并返回false，否则返回true继续执行后续发送流程
     */
    private boolean justExecuteSend( BmobIMMessage msg, MessageSendListener sendListener){
        if(isTransient()){
            client.sendMessage(msg, new TransientSendListener(this,sendListener,msg));
            return false;
        }
        return true;
    }

    /**处理消息的发送
     * @param isResend 是否为重发
     * @param uid 当前用户id
     * @param localInfo 本地文件路径
     * @param message 需要发送的消息
     * @param listener 发送监听
     */
    final void processSend(final boolean isResend, final String uid, final String localInfo, final BmobIMMessage message, final MessageSendListener listener) {
        // SaveMessageListener receives the resend flag and localInfo. sendMessage and
        // resendMessage both pass null for localInfo.
        client.sendMessage(message,new SaveMessageListener(this,isResend,message,uid,localInfo,listener));
    }
    /**查询指定会话下的消息（可下拉加载旧消息）
     * @param msg 以某条消息为基准，可为空
     * @param size 查询条数
     * @param listener 查询回调
     */
    public void queryMessages(BmobIMMessage msg, int size, MessagesQueryListener listener) {
        // A null message, or one with no positive createTime, loads the first page; otherwise
        // paging starts from that message's createTime.
        if(msg==null || msg.getCreateTime()<=0){
            loadMessages(size, listener);
        }else{
            loadMoreMessages(msg.getCreateTime(),size, listener);
        }
    }
    /**分页加载指定会话下的消息(用于初始化)
     */
    private void loadMessages(int size, MessagesQueryListener listener) {
        //1、校验uid
        String uid = BmobIM.getInstance().getCurrentUid();
        // The uid comes from the BmobIM singleton rather than the client, so querying works on a
        // conversation that was never passed to obtain.
        if (!checkUid(uid, listener))
            return;
        //开始加载消息记录
        BmobIMDBManager.getInstance(uid).loadMessages(conversationId, size, new LoadMessagesListener(this,listener));
    }
    /**以某一时间为基准下拉加载更多的消息记录（分页效果）
     * @param time 以该时间为基准
     */
    private void loadMoreMessages(long time,int size, MessagesQueryListener listener) {
        //1、校验uid
        String uid = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(uid, listener))
            return;
        //开始加载消息记录
        BmobIMDBManager.getInstance(uid).loadMoreMessages(conversationId, time,size, new LoadMoreMessagesListener(this,listener));
    }

    /**删除指定消息
     */
    public void deleteMessage(BmobIMMessage msg) {
        String uid = BmobIM.getInstance().getCurrentUid();
        // With a null listener, a missing uid is only logged and nothing is deleted.
        if (!checkUid(uid, null))
            return;
        BmobIMDBManager.getInstance(uid).deleteMessage(msg);
    }

    /**
     * 删除指定消息的集合
     */
    public void deleteBatchMessage(List<BmobIMMessage> msgs){
        String uid = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(uid, null))
            return;
        BmobIMDBManager.getInstance(uid).deleteBatchMessages(msgs);
    }
    /**清除会话下的所有数据
     * @param keepConversation 为false时同时删除该会话
     */
    public void clearMessage(boolean keepConversation) {
        clearMessage(keepConversation, null);
    }

    /**清除会话下的所有数据，保留该会话
     */
    public void clearMessage() {
        clearMessage(true);
    }

    /**清除会话下的所有数据
     * @param keepConversation 为false时同时删除该会话
     * @param l 完成回调，可为空
     */
    public void clearMessage(boolean keepConversation, MessageListener l) {
        //1、校验uid
        String uid = BmobIM.getInstance().getCurrentUid();
        // The rows are cleared first; the conversation row is removed only when keepConversation
        // is false, and the listener is then told of success with a null error.
        if (!checkUid(uid, l))
            return;
        //2、清空该会话下的所有聊天记录
        BmobIMDBManager.getInstance(uid).clearMessage(conversationId);
        //3、删除会话
        if (!keepConversation) {
        	BmobIMDBManager.getInstance(uid).deleteConversation(conversationId);
        }
        if (l != null)
            l.internalDone(null);
    }
    /**将本地消息的状态更新为已读
     */
    public void updateReceiveStatus(BmobIMMessage msg) {
    	// Transient messages have no local row, so they are only logged. This method reads the uid
    	// from client, so the client must be set.
    	if(!msg.isTransient()){
            msg.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
            BmobIMDBManager.getInstance(client.getCurrentUid()).insertOrUpdateMessage(msg);
    	}else{
    		IMLogger.e("msg is transient");
    	}
    }
    /**更新该本地会话的消息为已读状态
     */
    public void updateLocalCache() {
        //1、校验uid
        String uid = BmobIM.getInstance().getCurrentUid();
        if(!checkUid(uid,null))
            return;
        // Marks every stored message in this conversation as read in one database call.
        BmobIMDBManager.getInstance(uid).updateReceiveStatus(conversationId);
    }
}
