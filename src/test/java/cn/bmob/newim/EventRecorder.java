/*
 * Counts what the library delivers: each online or offline event passed to this handler is
 * appended to a public list that tests poll and inspect.
 */
package cn.bmob.newim;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's default message handler, keeping what it receives. */
public class EventRecorder extends BmobIMMessageHandler {

    /**
     * A copy-on-write list lets a test read the size while the handler appends, even from another
     * thread.
     */
    public final List<MessageEvent> online = new CopyOnWriteArrayList<>();
    public final List<OfflineMessageEvent> offline = new CopyOnWriteArrayList<>();

    @Override
    public void onMessageReceive(MessageEvent event) {
        online.add(event);
    }

    @Override
    public void onOfflineReceive(OfflineMessageEvent event) {
        offline.add(event);
    }
}
