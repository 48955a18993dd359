/*
 * Voice message built on BmobIMFileMessage. It reports the VOICE type and carries the clip's
 * duration inside a "metaData" object in the extra JSON. buildFromDB copies a stored message's
 * fields, restores the duration rounded to whole units, and for received messages uses content as
 * the remote URL. getFileMetaData builds the outgoing attribute map from the duration when it is
 * positive, otherwise from the local file's media info plus its size.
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
 * 音频类型的消息
 */
public class BmobIMAudioMessage extends BmobIMFileMessage {

	@Override
	public String getMsgType() {
		return BmobIMMessageType.VOICE.getType();
	}

    public BmobIMAudioMessage() {
        super();
    }

	public BmobIMAudioMessage(String path) {
		super(path);
	}

	public BmobIMAudioMessage(File file) {
		super(file);
	}

    /**
     * 从BmobIMMessage中读取数据
     */
    private static BmobIMAudioMessage wrap(BmobIMMessage msg) {
        // A message of any other type throws before anything is copied.
        if(!msg.getMsgType().equals(BmobIMMessageType.VOICE.getType())){
            throw new RuntimeException("msg type is not audio");
        }
        BmobIMAudioMessage audioMsg = new BmobIMAudioMessage();
        audioMsg.setId(msg.getId());
        audioMsg.setFromId(msg.getFromId());
        audioMsg.setToId(msg.getToId());
        audioMsg.setMsgType(msg.getMsgType());
        audioMsg.setCreateTime(msg.getCreateTime());
        audioMsg.setUpdateTime(msg.getUpdateTime());
        audioMsg.setContent(msg.getContent());
        audioMsg.setExtra(msg.getExtra());
        audioMsg.setConversationId(msg.getConversationId());
        audioMsg.setConversationType(msg.getConversationType());
        audioMsg.setSendStatus(msg.getSendStatus());
        audioMsg.setReceiveStatus(msg.getReceiveStatus());
        // Conversation and user info are copied inside a try whose exception is discarded, so a
        // failure leaves them unset while the rest of the copy stands.
        try{
            audioMsg.setBmobIMConversation(msg.getBmobIMConversation());
            audioMsg.setBmobIMUserInfo(msg.getBmobIMUserInfo());
        }catch (Exception e){
        }
        // The copy is always marked non-transient, whatever the source message says.
        audioMsg.setIsTransient(false);
        audioMsg.setCkeyId(msg.getCkeyId());
        audioMsg.setUKeyId(msg.getUKeyId());
        return audioMsg;
    }

    /**
     * 从数据库构造出BmobIMAudioMessage
     */
    public static BmobIMAudioMessage buildFromDB(boolean isSender,BmobIMMessage msg){
        BmobIMAudioMessage audioMsg = wrap(msg);
        // 从extra的metaData中恢复音频时长；如果是接收的消息，则把content作为附件的远程地址
        try {
            String extra = msg.getExtra();
            if(!TextUtils.isEmpty(extra)){
                JSONObject json = new JSONObject(extra);
                // getString throws when "metaData" is missing, and the catch below then leaves the
                // duration at 0.
                String metaData = json.getString("metaData");
                if(!TextUtils.isEmpty(metaData)){
                    JSONObject jo = new JSONObject(metaData);
                    double duration = jo.getDouble("duration");
                    BigDecimal bd = new BigDecimal(duration);
                    // Rounds half up to zero decimals: 3.5 becomes 4.0 and 2.49 becomes 2.0.
                    bd = bd.setScale(0,BigDecimal.ROUND_HALF_UP);
                    audioMsg.setDuration(bd.doubleValue());
                }else{
                    IMLogger.e("BmobIMAudioMessage的extra中metaData为空");
                }
            }else{
                IMLogger.e("BmobIMAudioMessage的extra为空");
            }
        } catch (Exception e) {
            // Parse errors are only printed, so the message is still returned with duration 0.
            e.printStackTrace();
        }
        // A sent message keeps its local data; for a received one the stored content is the
        // attachment's remote location.
        if(!isSender){
            audioMsg.setRemoteUrl(msg.getContent());
        }
        return audioMsg;
    }

    //音频文件的时长
    private double duration;

    @Override
    protected Map<String,Object> getFileMetaData() {
        // A known positive duration takes priority. attr is cleared so only metaData remains, for
        // example {"metaData":{"duration":4.0}}.
        if(getDuration()>0){
            if(attr==null){
                attr = new HashMap<>();
            }
            attr.clear();
            Map<String,Object> metaData = new HashMap<>();
            metaData.put("duration",duration);
            attr.put("metaData",metaData);
            return attr;
        }else if(!TextUtils.isEmpty(localPath)){
            if(attr==null){
                attr = new HashMap<>();
            }
            attr.clear();
            // With no duration, the file's media info is read and its length in bytes added;
            // File.length gives 0 for a missing file.
            File file = new File(localPath);
            Map<String,Object> metaData = ConnectionHelper.getMediaInfo(file);
            metaData.put("size",file.length());//发送文件大小
            attr.put("metaData",metaData);
            return attr;
        }
        // With neither a positive duration nor a local path, there is no metadata to send.
        return null;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
