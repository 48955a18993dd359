/*
 * Samples the recorder's loudness every 100 ms for as long as recording stays true. Each sample
 * scales the maximum amplitude to a level capped at 5. It is posted with a running sample count as
 * a what-10 message to the record manager's handler.
 */
package cn.bmob.newim.core;

import android.os.Message;

final class VolumeSamplingRunnable implements Runnable {

    private BmobRecordManager recordManager;

    VolumeSamplingRunnable(BmobRecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public void run() {
        int total = 0;
        while (recordManager.recording.get()) {
            // An amplitude of 16384 gives 5 * 16384 / 32768 = 2, since integer division rounds
            // down.
            int volume = 5 * recordManager.recorder.getMaxAmplitude() / 32768;
            if (volume > 5) volume = 5;
            final Message msg = new Message();
            msg.arg1 = volume;
            msg.arg2 = total++;
            msg.what = 10;
            recordManager.handler.sendMessage(msg);
            try {
                Thread.sleep(100);//每隔100ms采样一次声音
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
