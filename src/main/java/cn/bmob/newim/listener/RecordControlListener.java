/*
 * Declares the contract for driving a MediaRecorder recording, including its state and where its
 * file is placed.
 */
package cn.bmob.newim.listener;

import android.media.MediaRecorder;

public interface RecordControlListener {

    void startRecording(final String targetFilePath);
    void cancelRecording();
    int stopRecording();

    boolean isRecording();

    MediaRecorder getMediaRecorder();

    String getRecordFilePath(String recordDir);

}
