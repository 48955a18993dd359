package cn.bmob.newim;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what a send reports, in order. */
public class SendRecorder extends MessageSendListener {

    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile BmobIMMessage message;
    public volatile BmobException error;

    @Override
    public void onStart(BmobIMMessage msg) {
        events.add("start");
    }

    @Override
    public void done(BmobIMMessage msg, BmobException e) {
        message = msg;
        error = e;
        events.add("done");
    }

    @Override
    public void onFinish() {
        events.add("finish");
    }

    /** Sends the message in the conversation and waits for its result. */
    public SendRecorder sendIn(BmobIMConversation conversation, BmobIMMessage msg) {
        conversation.sendMessage(msg, this);
        return await();
    }

    /** Waits until the send reported its result. */
    public SendRecorder await() {
        ImHost.await("the send's result", () -> events.contains("done"));
        return this;
    }
}
