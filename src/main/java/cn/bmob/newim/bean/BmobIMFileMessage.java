/*
 * Message backed by a file, with a local path, a remote URL and an attribute map. It is built from
 * a path or a File, or filled from any BmobIMMessage through parse, which copies every base field.
 * upload wraps the local path in a BmobFile, keeps it in the package-visible bmobFile field and
 * leaves completion to a BmobFileUploadListener built from this message and the caller's listener.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.v3.BmobFile;

import java.io.File;
import java.util.Map;

/** 文件类型的消息（图片、语音、视频的父类）
 */
public class BmobIMFileMessage extends BmobIMExtraMessage {

    /** 本地文件路径 */
    protected String localPath;
    /** 上传后的远程地址 */
    protected String remoteUrl;
    /** 文件的属性信息 */
    protected Map<String, Object> attr;
    /** 上传中的文件 */
    BmobFile bmobFile;

    public BmobIMFileMessage() {
    }

    public BmobIMFileMessage(String path) {
        this.localPath = path;
    }

    public BmobIMFileMessage(File file) {
        // Keeps the absolute path, so later reads do not depend on the working directory; a null
        // file throws NullPointerException.
        this(file.getAbsolutePath());
    }

    /**
     * 从BmobIMMessage中读取数据
     */
    protected void parse(BmobIMMessage msg) {
        setId(msg.getId());
        setFromId(msg.getFromId());
        setToId(msg.getToId());
        setMsgType(msg.getMsgType());
        setCreateTime(msg.getCreateTime());
        setUpdateTime(msg.getUpdateTime());
        setContent(msg.getContent());
        setExtra(msg.getExtra());
        setConversationId(msg.getConversationId());
        setConversationType(msg.getConversationType());
        setSendStatus(msg.getSendStatus());
        setReceiveStatus(msg.getReceiveStatus());
        // 未关联数据库的消息取不到会话和用户，忽略即可
        try {
            setBmobIMConversation(msg.getBmobIMConversation());
            setBmobIMUserInfo(msg.getBmobIMUserInfo());
        } catch (Exception e) {
        }
        // The copy is marked non-transient whatever the source message's flag was.
        setIsTransient(false);
        // Both key ids are copied after the conversation lookup, so a failing lookup does not skip
        // them.
        setCkeyId(msg.getCkeyId());
        setUKeyId(msg.getUKeyId());
    }

    /**
     * 上传本地文件，完成后回调文件的远程地址
     */
    public void upload(FileUploadListener listener) {
        // localPath must be set first; new File(null) throws NullPointerException before any
        // upload starts.
        bmobFile = new BmobFile(new File(localPath));
        bmobFile.upload(new BmobFileUploadListener(this, listener));
    }

    /**
     * 文件的属性信息，由子类提供
     */
    protected Map<String, Object> getFileMetaData() {
        // The base class has no metadata and returns null; subclasses override this.
        return null;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
