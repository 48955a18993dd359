/*
 * Keeps one ConnectionHelper per remote SocketAddress in a ConcurrentHashMap and forwards each
 * command call to the helper for that address. registerSocket must run first for an address: the
 * other methods dereference the map result directly, so an unregistered address throws
 * NullPointerException.
 */
package cn.bmob.newim.core.util;

import cn.bmob.newim.core.command.Command;
import cn.bmob.newim.core.command.CommandType;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接注册实现
 */
public final class ConnectionRegistryImpl implements ConnectionRegistry {

    private final Map<SocketAddress, ConnectionHelper> sessions;

    public ConnectionRegistryImpl() {
        this.sessions = new ConcurrentHashMap<SocketAddress, ConnectionHelper>();
    }

    @Override
    public final Command getCommand(SocketAddress address, int commandId) {
        return this.sessions.get(address).getCommand(commandId);
    }

    @Override
    public final Command getOrCreateCommand(SocketAddress address, int commandId, CommandType type) {
        return this.sessions.get(address).getOrCreateCommand(commandId, type);
    }

    @Override
    public final void removeCommand(SocketAddress address, int commandId) {
        this.sessions.get(address).removeCommand(commandId);
    }
    

    @Override
    public final void registerSocket(SocketAddress address, AsyncNetworkSocket socket) {
        // Registering an address again keeps the existing helper and its cached commands, ignoring
        // the new socket.
        if (!this.sessions.containsKey(address)) {
            ConnectionHelper helper = new ConnectionHelper(socket);
            this.sessions.put(address, helper);
        }
    }
}
