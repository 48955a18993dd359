/*
 * Creates one ConnectionRegistryImpl when the class loads and returns that same registry on every
 * call.
 */
package cn.bmob.newim.core.util;

/**
 * 提供全局共享的连接注册
 */
public final class ManagerProvider {

    private static final ConnectionRegistry connectionRegistry = new ConnectionRegistryImpl();

    public static ConnectionRegistry getConnectionRegistry() {
        return connectionRegistry;
    }
}
