/*
 * Handles a message pushed by the server. The packet body is UTF-8 JSON, parsed into a ServerReply
 * and then into a BmobIMMessage. If the current user's local database already holds the message,
 * it is only logged, so a resent message is not delivered twice. New messages are wrapped in a
 * MessageEvent and passed to BmobIM.handlerMessage. JSON errors and any other exception are logged
 * and the message is dropped.
 */
package cn.bmob.newim.core.command;

import android.content.Context;
import android.util.Log;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.packet.Packet;
import cn.bmob.newim.core.packet.body.ServerReply;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理接收消息
 */
public class ReceiveMessageCommand implements Command {

    private Packet packet;

    @Override
    public final short getCommandId() {
        return packet.getId();
    }

    @Override
    public final void execute(Context context, AsyncNetworkSocket socket, Request req) {
        packet = req.getPacket();

        try {
            //接收到的消息
            byte[] rawBytes = packet.getBody();
            String json = new String(rawBytes, Charset.forName("utf-8"));
            try {
                IMLogger.debug("msg:" + json);
                ServerReply msg = new ServerReply(new JSONObject(json));
                BmobIMMessage message = new BmobIMMessage(msg);

                // Incoming messages are filed under the sender's id as their conversation, and
                // both the event lookup and the duplicate log line below see that value.
                message.setConversationId(message.getFromId());

                //判断本地缓存是否存在这条消息
                String currentUid = BmobIM.getInstance().getCurrentUid();
                if (!BmobIMDBManager.getInstance(currentUid).containMessage(message)) {
                    MessageEvent messageEvent = BmobIMClient.getInstance().getOrCreateMessageEvent(currentUid, message);
                    BmobIM.handlerMessage(messageEvent);
                } else {
                    Log.i("bmob", "local cache contain this msg:" +
                            message.getConversationId() + "," + message.getMsgType()+","+message.getContent());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                IMLogger.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.logException(e);
        }
    }
}
