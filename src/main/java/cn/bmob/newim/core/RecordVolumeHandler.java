/*
 * Delivers recording progress on the handler's thread. Messages whose what is 10 carry a volume
 * level in arg1 and a sample count in arg2; they are consumed here. All other messages are left
 * unhandled.
 */
package cn.bmob.newim.core;

import android.os.Handler;
import android.os.Message;

final class RecordVolumeHandler implements Handler.Callback {

    private BmobRecordManager recordManager;

    RecordVolumeHandler(BmobRecordManager recordManager){
        this.recordManager=recordManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            int volume = msg.arg1;
            int total = msg.arg2;
            if (recordManager.listener != null) {
                recordManager.listener.onVolumeChanged(volume);
                // With one sample every 100 ms, count 30 gives onTimeChanged(3, timeLimit),
                // meaning three seconds have passed.
                if (total % 10 == 0) {//防止更新过于频繁，所以每秒钟更新一次即可
                    recordManager.listener.onTimeChanged(total / 10, recordManager.timeLimit);
                }
            }
            return true;
        }
        return false;
    }
}
