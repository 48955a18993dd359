package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.packet.request.Request;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 处理服务端返回的指令
 */
public interface Command {

    /**
     * 指令所处理的数据包ID
     */
    short getCommandId();

    /**
     * 执行指令
     */
    void execute(Context context, AsyncNetworkSocket socket, Request req);
}
