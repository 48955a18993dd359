/*
 * Handles the offline-message query made while connecting. Fetched messages are grouped by user
 * with ConnectionHelper and wrapped in an OfflineMessageEvent with their total count. That event
 * is handed to BmobIM.handlerMessage, after which a local broadcast is sent. An empty result or a
 * query error is only logged. In every case the connect listener is then told that connecting
 * finished, with the connect id and no error, so a failed offline fetch does not fail the
 * connection.
 */
package cn.bmob.newim.core;

import android.content.Intent;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.util.BroadcastHelper;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import java.util.List;
import java.util.Map;

final class OfflineMessagesHandler extends OfflineMessagesQueryListener {

    private ConnectListener connectListener;

    private String connectId;

    private BmobIMClient client;

    OfflineMessagesHandler(BmobIMClient client, ConnectListener connectListener, String connectId) {
        this.client = client;
        this.connectListener = connectListener;
        this.connectId = connectId;
    }

    @Override
    public void done(List<MessageEvent> offlineMessages, BmobException e) {

        if (e == null) {


            // A null list and an empty list are treated alike: both are only logged.
            if (offlineMessages != null && offlineMessages.size() > 0) {

                IMLogger.info("offline size:" + offlineMessages.size());

                Map messages =
                        ConnectionHelper.groupByUser(offlineMessages);

                final OfflineMessageEvent offlineEvent =
                        new OfflineMessageEvent(offlineMessages.size(), messages);

                BmobIM.handlerMessage(offlineEvent);

                final Intent intent = new Intent();
                intent.putExtra("", "");
                BroadcastHelper.getInstance(client.context).sendBroadcast(intent);

            } else {
                IMLogger.warn("no offline");
            }


        } else {
            // Logging is guarded so that an exception while reading the error still lets the
            // connect listener be called below.
            try {
                IMLogger.warn("msg:" + e.getMessage() + ",code:" + e.getErrorCode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (connectListener != null) {
            connectListener.internalDone(connectId, null);
        } else {
            IMLogger.info("BmobIMClient-->connect:成功");
        }

    }
}
