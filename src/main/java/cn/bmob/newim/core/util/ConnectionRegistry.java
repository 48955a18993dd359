/*
 * Contract for tracking connections by remote address: a socket is registered once, then commands
 * for that address are fetched, created or removed by packet id.
 */
package cn.bmob.newim.core.util;

import cn.bmob.newim.core.command.Command;
import cn.bmob.newim.core.command.CommandType;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.net.SocketAddress;

/**
 * 通道注册
 */
public interface ConnectionRegistry {

    /***
     * 注册socket连接
     */
    void registerSocket(SocketAddress address, AsyncNetworkSocket socket);

    Command getCommand(SocketAddress address, int commandId);

    Command getOrCreateCommand(SocketAddress address, int packetId, CommandType type);

    void removeCommand(SocketAddress address, int packetId);
}
