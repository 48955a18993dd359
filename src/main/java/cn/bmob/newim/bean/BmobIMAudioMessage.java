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
        // This throws for any non-voice message; a null msg fails with NullPointerException.
        if(!msg.getMsgType().equals(BmobIMMessageType.VOICE.getType())){
            throw new RuntimeException("msg type is not audio");
        }
        BmobIMAudioMessage temp = new BmobIMAudioMessage();
        temp.setId(msg.getId());
        temp.setFromId(msg.getFromId());
        temp.setToId(msg.getToId());
        temp.setMsgType(msg.getMsgType());
        temp.setCreateTime(msg.getCreateTime());
        temp.setUpdateTime(msg.getUpdateTime());
        temp.setContent(msg.getContent());
        temp.setExtra(msg.getExtra());
        temp.setConversationId(msg.getConversationId());
        temp.setConversationType(msg.getConversationType());
        temp.setSendStatus(msg.getSendStatus());
        temp.setReceiveStatus(msg.getReceiveStatus());
        // Failures while copying conversation or user info are swallowed, so the copy is returned
        // with those fields unset.
        try{
            temp.setBmobIMConversation(msg.getBmobIMConversation());
            temp.setBmobIMUserInfo(msg.getBmobIMUserInfo());
        }catch (Exception e){
        }
        // The transient flag is always false here, whatever the source message had.
        temp.setIsTransient(false);
        temp.setCkeyId(msg.getCkeyId());
        temp.setUKeyId(msg.getUKeyId());
        return temp;
    }

    /**
     * 从数据库构造出BmobIMAudioMessage
     */
    public static BmobIMAudioMessage buildFromDB(boolean isSender,BmobIMMessage msg){
        BmobIMAudioMessage temp = wrap(msg);
        // 从extra的metaData中恢复音频时长；如果是接收的消息，则把content作为附件的远程地址
        try {
            String extra = msg.getExtra();
            if(!TextUtils.isEmpty(extra)){
                JSONObject json = new JSONObject(extra);
                // getString throws when the key is absent; the catch below then leaves duration at
                // 0.
                String metaData = json.getString("metaData");
                if(!TextUtils.isEmpty(metaData)){
                    JSONObject jo = new JSONObject(metaData);
                    double duration = jo.getDouble("duration");
                    // The duration is rounded half up to a whole number, for example 2.5 becomes
                    // 3.0 and 2.4 becomes 2.0.
                    BigDecimal bd = new BigDecimal(duration);
                    bd = bd.setScale(0,BigDecimal.ROUND_HALF_UP);
                    temp.setDuration(bd.doubleValue());
                }else{
                    IMLogger.e("BmobIMAudioMessage的extra中metaData为空");
                }
            }else{
                IMLogger.e("BmobIMAudioMessage的extra为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For received messages the content holds the attachment's remote address.
        if(!isSender){
            temp.setRemoteUrl(msg.getContent());
        }
        return temp;
    }

    //音频文件的时长
    private double duration;

    @Override
    protected Map<String,Object> getFileMetaData() {
        // A known duration takes precedence: the metadata then carries only the duration, with no
        // size. Otherwise the local file is probed, and with neither the result is null.
        if(getDuration()>0){
            if(attr==null){
                attr = new HashMap<>();
            }
            // attr is reused, so it is cleared to keep keys from an earlier call out of the new
            // metadata.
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
            File file = new File(localPath);
            Map<String,Object> metaData = ConnectionHelper.getMediaInfo(file);
            // File.length() returns 0 for a missing file, so a bad path still sends size 0.
            metaData.put("size",file.length());//发送文件大小
            attr.put("metaData",metaData);
            return attr;
        }
        return null;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
