/*
 * Maps each command type to a Command class and builds a new instance on every create call through
 * that class's no-argument constructor.
 */
package cn.bmob.newim.core.command;

import java.util.HashMap;
import java.util.Map;

/**命令注册中心，包括所有已经注册的命令。
 *
 */
public final class CommandRegistry {

    //所有已经注册的命令
    private static final Map<CommandType, Class<? extends Command>> commandHandlers =
            new HashMap<CommandType, Class<? extends Command>>(10);

    public static final void register(CommandType type, Class<? extends Command> clazz) {
        commandHandlers.put(type, clazz);
    }

    public static final Command create(CommandType type) throws IllegalAccessException, InstantiationException {
        // An unregistered type yields null here, so newInstance throws a NullPointerException.
        Class<? extends Command> clazz = commandHandlers.get(type);
        return clazz.newInstance();
    }

}
