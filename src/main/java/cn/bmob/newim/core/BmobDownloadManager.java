/*
 * Downloads a received file on an AsyncTask and records it as downloaded. onPreExecute takes a
 * partial wake lock and signals start. doInBackground copies the URL's bytes to the path from
 * getDownLoadFilePath and returns null or an error text. onPostExecute releases the lock, then
 * either reports that error or marks the message DOWNLOADED, points its content at the local file
 * and saves it. The static helpers build the same per-user, per-sender path.
 */
package cn.bmob.newim.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.FileDownloadListener;
import cn.bmob.v3.exception.BmobException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class BmobDownloadManager extends AsyncTask<String, Integer, String> {


    private Context context;
    private FileDownloadListener listener;
    private PowerManager.WakeLock wakeLock;
    private BmobIMMessage message;
    /**
     * Captured once at construction, so the database update goes to the user current when the
     * download was created, even if the current user changes meanwhile.
     */
    private String currentUid = "";

    public BmobDownloadManager(Context context, BmobIMMessage message, FileDownloadListener listener) {
        this.context = context;
        this.message = message;
        this.listener = listener;
        currentUid = BmobIM.getInstance().getCurrentUid();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        if (this.listener != null) {
            listener.internalStart(null);
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        File amrFile = null;
        try {
            amrFile = new File(getDownLoadFilePath(message));
            // Only the first argument passed to execute is used as the source URL.
            URL url = new URL(sUrl[0]);
            // Both streams are closed by try-with-resources even when a read or write fails; bytes
            // are copied in 2048-byte chunks until read returns -1.
            try (DataInputStream dis = new DataInputStream(url.openStream());
                 DataOutputStream fos = new DataOutputStream(new FileOutputStream(amrFile))) {
                byte[] buffer = new byte[2048];
                int length;
                while ((length = dis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            }
            return null;
        } catch (Exception e) {
            // 下载失败时删除空的或不完整的文件，以免被当作已下载
            if (amrFile != null) {
                amrFile.delete();
            }
            return e.toString();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // Released first, so the lock is freed whatever the listener does.
        wakeLock.release();
        // A non-null result is the text of the exception caught in doInBackground.
        if (result != null) {
            if (listener != null)
                listener.done(new BmobException(result));
        } else {
            //状态更新
            message.setReceiveStatus(BmobIMReceiveStatus.DOWNLOADED.getStatus());
            // The content is replaced with the local file path before the message is saved.
            message.setContent(getDownLoadFilePath(message));
            BmobIMDBManager.getInstance(currentUid).insertOrUpdateMessage(message);
            if (listener != null)
                listener.done(null);
        }
    }

    /**
     * 获取文件将要被下载到的本地地址
     */
    public static String getDownLoadFilePath(BmobIMMessage message) {
        // The user id is hashed with md5 for the directory name: for sender "u1" and createTime
        // 12345 the file is BMOB_VOICE_DIR/<md5 of uid>/u1/12345.amr. Missing directories and an
        // empty file are created, and an IOException there is only printed, so the path is
        // returned regardless.
        String currentUid = ConnectionHelper.md5(BmobIM.getInstance().getCurrentUid());
        File voiceDir = new File(BmobIM.BMOB_VOICE_DIR + File.separator + currentUid + File.separator + message.getFromId());
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        File amrFile = new File(voiceDir.getAbsolutePath() + File.separator + message.getCreateTime() + ".amr");
        try {
            if (!amrFile.exists()) {
                amrFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return amrFile.getAbsolutePath();
    }

    /**
     * Builds the same path for the given user, creating the directories but not the file, and
     * reports whether a regular file is there.
     */
    public static boolean isAudioExist(String currentUId, BmobIMMessage message) {
        String currentUid = ConnectionHelper.md5(currentUId);
        File voiceDir = new File(BmobIM.BMOB_VOICE_DIR + File.separator + currentUid + File.separator + message.getFromId());
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        File amrFile = new File(voiceDir.getAbsolutePath() + File.separator + message.getCreateTime() + ".amr");
        if (amrFile.exists() && amrFile.isFile()) {
            return true;
        } else {
            return false;
        }
    }
}
