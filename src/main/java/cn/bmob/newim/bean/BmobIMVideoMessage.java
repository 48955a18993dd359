/*
 * Video chat message that rebuilds itself from a stored generic message and describes its file for
 * upload. buildFromDB copies the stored fields through wrap, then recovers the duration from the
 * JSON kept in extra. getFileMetaData goes the other way, filling the inherited attr map with
 * either the set duration or the local file's media info.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频消息 BmobIMFileMessage{BmobIMVideoMessage,BmobIMImageMessage,BmobIMAudioMessage}
 *
 */
public class BmobIMVideoMessage extends BmobIMFileMessage {


    public BmobIMVideoMessage() {
        super();
    }


    public BmobIMVideoMessage(String filePath) {
        super(filePath);
    }

    public BmobIMVideoMessage(File file) {
        super(file);
    }

    @Override
    public String getMsgType() {
        return BmobIMMessageType.VIDEO.getType();
    }


    /**
     * 构建一个视频消息
     */
    private static BmobIMVideoMessage wrap(BmobIMMessage bean) {
        // Only video-typed messages are accepted; any other type fails fast with a
        // RuntimeException rather than producing a mislabelled copy.
        if (!bean.getMsgType().equals(BmobIMMessageType.VIDEO.getType())) {
            throw new RuntimeException("msg type is not video");
        }
        BmobIMVideoMessage videoMsg = new BmobIMVideoMessage();
        videoMsg.setId(bean.getId());
        videoMsg.setFromId(bean.getFromId());
        videoMsg.setToId(bean.getToId());
        videoMsg.setMsgType(bean.getMsgType());
        videoMsg.setCreateTime(bean.getCreateTime());
        videoMsg.setUpdateTime(bean.getUpdateTime());
        videoMsg.setContent(bean.getContent());
        videoMsg.setExtra(bean.getExtra());
        videoMsg.setConversationId(bean.getConversationId());
        videoMsg.setConversationType(bean.getConversationType());
        videoMsg.setSendStatus(bean.getSendStatus());
        videoMsg.setReceiveStatus(bean.getReceiveStatus());
        // Any exception while copying the conversation or user info is ignored, and the remaining
        // fields are still copied and the message returned.
        try {
            videoMsg.setBmobIMConversation(bean.getBmobIMConversation());
            videoMsg.setBmobIMUserInfo(bean.getBmobIMUserInfo());
        } catch (Exception e) {
        }
        videoMsg.setCkeyId(bean.getCkeyId());
        videoMsg.setUKeyId(bean.getUKeyId());
        // Rebuilt messages are always marked non-transient.
        videoMsg.setIsTransient(false);
        return videoMsg;
    }

    public static BmobIMVideoMessage buildFromDB(boolean isSender, BmobIMMessage bean) {
        BmobIMVideoMessage msg = wrap(bean);
        try {
            String extra = bean.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                JSONObject obj = new JSONObject(extra);
                String metaData = obj.getString("metaData");
                if (!TextUtils.isEmpty(metaData)) {
                    JSONObject object = new JSONObject(metaData);
                    // A missing key or bad JSON anywhere in this chain jumps to the catch below,
                    // leaving duration at 0.
                    double duration = object.getDouble("duration");
                    // The duration is rounded half-up to a whole number: 12.5 becomes 13.0 and
                    // 12.4 becomes 12.0.
                    msg.setDuration(new BigDecimal(duration).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
                } else {
                    IMLogger.e("BmobIMVideoMessage的extra中metaData为空");
                }
            } else {
                IMLogger.e("BmobIMVideoMessage的extra为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For a received message the stored content is also exposed as the remote URL; a sender's
        // message keeps no remote URL here.
        if (!isSender) {
            msg.setRemoteUrl(bean.getContent());
        }


        return msg;
    }

    /**
     * Set by buildFromDB from stored metadata or by the caller; only a value above 0 is sent by
     * getFileMetaData.
     */
    private double duration;//视频时长

    /**
     * 视频的属性信息
     */
    protected Map<String, Object> getFileMetaData() {
        // An explicitly set positive duration wins, producing {"metaData": {"duration": d}} with
        // no size; only when it is 0 or less is the local file probed.
        if (getDuration() > 0) {//如果setDuration(duration)，那么优先取这个时长
            // The attr map is reused and cleared on each call, so every call replaces the contents
            // returned by the previous one.
            if (attr == null) {
                attr = new HashMap<>();
            }
            attr.clear();
            Map<String, Object> map = new HashMap<>();
            map.put("duration", duration);
            attr.put("metaData", map);
            return attr;
        } else if (!TextUtils.isEmpty(localPath)) {//默认取视频本地路径的属性参数
            if (attr == null) {
                attr = new HashMap<>();
            }
            attr.clear();
            File file = new File(localPath);
            // Here the metadata comes from the file itself, and its byte length is added under
            // "size"; with neither a duration nor a local path the method returns null.
            Map<String, Object> map = ConnectionHelper.getMediaInfo(file);
            map.put("size", file.length());
            attr.put("metaData", map);
            return attr;
        } else {
            return null;
        }
    }


    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
