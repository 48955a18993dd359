/*
 * Builds the JSON payload for the auth request. It contains the user id, the fixed platform
 * "android", this device's id and the token, and is returned as UTF-8 bytes. AuthCommand creates
 * one each time it encodes and wraps the bytes in a FramedPacket.
 */
package cn.bmob.newim.core.packet.body;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** 发送鉴权消息实体
 */
public final class AuthBody extends JsonBody{
    
    private static final long serialVersionUID = 1L;

    /** 用户id
     */
    private String userId;
    
    /** token
     */
    private String token;
    
    /** 创建一个新的实例 AuthBody.
     */
    public AuthBody() {
        
    }
    
    /** 创建一个新的实例 AuthBody. 
     */
    public AuthBody(String userid, String token) {
        super();
        this.userId = userid;
        this.token = token;
    }

    @Override
    public final byte[] toBytes() {
        JSONObject object = new JSONObject();
        try {
            object.put(USER_ID, userId);
            object.put(PLATFORM, "android");
            // The device id is looked up through the client's global context on every toBytes
            // call, so that context must already be set when an auth frame is encoded.
            object.put(DEVICE_ID, ConnectionHelper.getDeviceId(BmobIMClient.getContext()));
            object.put(TOKEN, token);
            IMLogger.debug("Auth Json：\n" + object.toString());
        } catch (JSONException e) {
            // A JSONException is only logged. Whatever keys were put before the failure are still
            // encoded and sent.
            IMLogger.logException(e);
        }
        return ConnectionHelper.stringToUtf8Bytes(object.toString());
    }
}
