/*
 * Carries one event through dispatch on BmobIM's executor thread. It first hands the event to the
 * global default handler, then gives each registered MessageListHandler a list of MessageEvent. A
 * MessageEvent becomes a one-item list, and an OfflineMessageEvent is flattened from its map.
 * Listener callbacks are posted to the main looper when the task runs off the main thread. A
 * missing default handler or an unknown event type throws before any listener is reached.
 */
package cn.bmob.newim;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.event.IMEvent;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.MessageListHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息接收分发任务
 */
final class EventDispatchTask implements Runnable {

    private IMEvent event;

    EventDispatchTask(IMEvent event) {
        this.event = event;
    }

    @Override
    public final void run() {
        // The default handler must come first: if it throws, listener dispatch never happens for
        // this event.
        dispatchDefault(event);
        // Reads the static instance directly; handlerMessage only queues tasks once it is
        // non-null.
        dispatchToListeners(BmobIM.instance, event);
    }

    /**
     * 将消息分发到默认全局消息接收器中
     */
    private static void dispatchDefault(IMEvent event) {
        if(BmobIM.mDefaultHandler!=null) {
            if (event instanceof MessageEvent) {
                BmobIM.mDefaultHandler.internalPost1((MessageEvent) event);
            } else if (event instanceof OfflineMessageEvent) {
                BmobIM.mDefaultHandler.internalPost2((OfflineMessageEvent) event);
            } else {
                throw new RuntimeException("this event is not support");
            }
        }else{
            throw new RuntimeException("defaultMessageHandler is null. You must call BmobIM.registerDefaultMessageHandler(BmobIMMessageHandler handler) method in your Application class");
        }
    }

    /**
     * 将消息分发到单个对话接收器中
     */
    private static void dispatchToListeners(BmobIM bmobIM, IMEvent event) {
        // Holding the list's own lock keeps addMessageListHandler and removeMessageListHandler out
        // while the loop runs.
        synchronized (bmobIM.messageListeners) {
            List<MessageListHandler> handlers = bmobIM.messageListeners;
            // subList(0, size) is a live view over every element, not a copy.
            for (final MessageListHandler handler : handlers.subList(0, handlers.size())) {
                // A fresh list is built for each handler, so no two handlers share the same list
                // object.
                final List<MessageEvent> eventList = new ArrayList<>();
                if (event instanceof MessageEvent) {
                    //同时只有一条消息
                    eventList.add((MessageEvent) event);
                } else if (event instanceof OfflineMessageEvent) {
                    //这里需要将离线消息集合中的所有消息都加入其中
                    OfflineMessageEvent offlineMessageEvent = (OfflineMessageEvent) event;
                    Map<String, List<MessageEvent>> map = offlineMessageEvent.getEventMap();
                    // A null or empty offline map leaves the list empty, and the handler is then
                    // not called.
                    if (map != null && map.size() > 0) {
                        eventList.addAll(ConnectionHelper.flattenMessages(map));
                    }
                }
                if (eventList.size() > 0) {
                    // Off the main thread, the callback is posted and runs later, after this lock
                    // has been released. On the main thread it runs synchronously while the lock
                    // is still held.
                    if (!ConnectionHelper.isMainThread()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onMessageReceive(eventList);
                            }
                        });
                    } else {
                        handler.onMessageReceive(eventList);
                    }
                }
            }
        }
    }
}
