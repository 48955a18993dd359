/*
 * Location message type. On send, the address travels as the content and the coordinates as a
 * "metaData" map in the extras under the keys "lat" and "lng". buildFromDB reads them back from
 * the stored extra JSON. Coordinates default to 0.0, and getMetaData treats a zero coordinate as
 * having no location data.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.util.IMLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BmobIMLocationMessage extends BmobIMExtraMessage {
    private String address;
    private double latitude =0.0;
    private double longitude =0.0;
    /**
     * Reused on each getMetaData call; it is cleared first, so it holds only the latest
     * coordinates.
     */
    protected Map<String,Object> attr;

    public BmobIMLocationMessage(){
    }

    /**
     * @param address 地址
     * @param latitude 纬度(必须在-90到90度之间)
     * @param longitude 经度(必须在-180到180度之间)
     */
    public BmobIMLocationMessage(String address, double latitude, double longitude) {
        this.address = address;
        if (latitude > 90 || latitude < -90) {
            throw new IllegalArgumentException("Latitude must be within the range (-90.0, 90.0).");
        }
        this.latitude = latitude;
        if (longitude > 180 || longitude < -180) {
            throw new IllegalArgumentException("Longitude must be within the range (-180.0, 180.0).");
        }
        this.longitude = longitude;
    }

    @Override
    public String getMsgType() {
        return BmobIMMessageType.LOCATION.getType();
    }

    /**
     * Always false here, whatever setIsTransient set; checkMessage therefore skips the
     * blank-content rule for locations.
     */
    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * Copies each stored field onto a new location message. The conversation and user lookups are
     * in a try block, so if either throws, both are simply left unset.
     */
    private static BmobIMLocationMessage wrap(BmobIMMessage data) {
        if (!data.getMsgType().equals(BmobIMMessageType.LOCATION.getType())) {
            throw new RuntimeException("msg type is not location");
        }
        BmobIMLocationMessage msg = new BmobIMLocationMessage();
        msg.setId(data.getId());
        msg.setFromId(data.getFromId());
        msg.setToId(data.getToId());
        msg.setMsgType(data.getMsgType());
        msg.setCreateTime(data.getCreateTime());
        msg.setUpdateTime(data.getUpdateTime());
        msg.setContent(data.getContent());
        msg.setExtra(data.getExtra());
        msg.setConversationId(data.getConversationId());
        msg.setConversationType(data.getConversationType());
        msg.setSendStatus(data.getSendStatus());
        msg.setReceiveStatus(data.getReceiveStatus());
        try {
            msg.setBmobIMConversation(data.getBmobIMConversation());
            msg.setBmobIMUserInfo(data.getBmobIMUserInfo());
        }catch (Exception e){}
        msg.setCkeyId(data.getCkeyId());
        msg.setUKeyId(data.getUKeyId());
        msg.setIsTransient(false);
        return msg;
    }

    /**根据数据库中的消息创建地理位置消息（地址取自content，经纬度从extra中解析）
     */
    public static BmobIMLocationMessage buildFromDB( BmobIMMessage data) {
        BmobIMLocationMessage msg = BmobIMLocationMessage.wrap(data);
        msg.setAddress(data.getContent());
        try{
            String extra  = data.getExtra();
            if(!TextUtils.isEmpty(extra)){
                JSONObject json = new JSONObject(extra);
                String metaData = json.getString("metaData");
                if(!TextUtils.isEmpty(metaData)){
                    JSONObject location = new JSONObject(metaData);
                    double lat =  location.getDouble("lat");
                    double lng =  location.getDouble("lng");
                    msg.setLatitude(lat);
                    msg.setLongitude(lng);
                }else{
                    IMLogger.e("BmobIMLocationMessage的extra中metaData为空");
                }
            }else {
                IMLogger.e("BmobIMLocationMessage的extra为空");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    protected Map<String,Object> getMetaData() {
        // Either coordinate being exactly 0.0 returns null. A point at latitude 0.0 therefore
        // sends no metaData, because createExtra only copies a non-null map.
        if(latitude!=0.0&&longitude!=0.0) {
            if (attr == null)
                attr = new HashMap<String, Object>();
            attr.clear();
            Map<String, Object> contentValue = new HashMap<>();
            contentValue.put("lat", latitude);
            contentValue.put("lng", longitude);
            attr.put("metaData", contentValue);
            return attr;
        }
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The setters skip the range checks that the constructor applies.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
