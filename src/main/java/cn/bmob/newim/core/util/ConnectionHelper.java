/*
 * Holds, for one socket connection, a cache of Command objects keyed by packet id, created lazily
 * through CommandRegistry and dropped by removeCommand; ConnectionRegistryImpl keeps one instance
 * per remote address. The static methods are independent helpers for byte conversion, media
 * metadata, device and app identification, process, service and network checks, heartbeat
 * cancellation, grouping message events by sender, and MD5 hashing.
 */
package cn.bmob.newim.core.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.bmob.newim.core.command.Command;
import cn.bmob.newim.core.command.CommandRegistry;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个连接的命令缓存，以及通用工具方法
 */
public class ConnectionHelper {

    /**
     * Maps packet id to its Command; a ConcurrentHashMap, so getCommand and removeCommand need no
     * lock.
     */
    private final ConcurrentHashMap<Integer, Command> commands;

    public ConnectionHelper(
            AsyncNetworkSocket socket) {
        this.commands = new ConcurrentHashMap<Integer, Command>();
    }

    /**
     * Returns the cached Command for packetId, or creates one of the given type, caches it and
     * returns it. If CommandRegistry.create throws, the stack trace is printed, nothing is cached
     * and null is returned, so callers must handle null. A cached entry is returned whatever type
     * is passed.
     */
    private final Command loadCommand(int packetId, CommandType type) {
        Command command = commands.get(packetId);
        if (command == null) {
            try {
                command = CommandRegistry.create(type);
                synchronized (commands) {
                    commands.put(packetId, command);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return command;
    }

    public final Command getCommand(int commandId) {
        return commands.get(commandId);
    }

    public final Command getOrCreateCommand(int commandId, CommandType type) {
        return loadCommand(commandId, type);
    }

    public final void removeCommand(int commandId) {
        commands.remove(commandId);
    }

    /**
     * 字符串转utf8编码的字节数组
     *
     * @param input String
     * @return byte[]
     */
    public static byte[] stringToUtf8Bytes(String input) {
        // Null and empty input both give an empty array, never null.
        if (null == input || input.length() <= 0) {
            return "".getBytes(Charset.forName("utf-8"));
        }
        return input.getBytes(Charset.forName("utf-8"));
    }

    /**
     * Reads the first length % 5 bytes as a big-endian value: {0x00,0x00,0x01,0x02} gives 258. A
     * 4-byte array round-trips with intToBytes; a 5-byte array gives 0 and a 6-byte array reads
     * only its first byte.
     */
    public static int bytesToInt(byte[] bytes) {
        int count = bytes.length % 5;
        int value = 0;
        for (int i = 0; i < count; i++) {
            int shift = (count - 1 - i) * 8;
            // Masking with 0xFF stops sign extension, so byte 0x80 adds 128 rather than -128.
            value |= (bytes[i] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }

    /**
     * Big-endian: 258 becomes {0,0,1,2}, and -1 becomes four 0xFF bytes.
     */
    public static byte[] intToBytes(int i) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (i & 0xFF);// 最低位
        bytes[2] = (byte) ((i >> 8) & 0xFF);// 次低位
        bytes[1] = (byte) ((i >> 16) & 0xFF);// 次高位
        bytes[0] = (byte) (i >>> 24);// 最高位,无符号右移。
        return bytes;
    }
    
    /**
     * Returns "format" as the MIME subtype from the file extension (audio/amr gives "amr") and
     * "duration" in seconds from the millisecond metadata: 4500 gives 4.5. Any exception,
     * including a missing duration or an extension with no MIME mapping, yields "" and 0.0
     * instead.
     */
    public static Map<String, Object> getMediaInfo(File file) {
        Map<String, Object> mediaInfo = new HashMap<>();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            double duration = Long.parseLong(time) / 1000.0;
            String url = file.getAbsolutePath();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = null;
            if (extension != null) {
                mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            }
            if (mimeType.contains("/")) {
                mimeType = mimeType.split("/")[1];
            }
            // 浮点数类型，单位为秒
            mediaInfo.put("format", mimeType);
            mediaInfo.put("duration", duration);
        } catch (Exception e) {
            mediaInfo.put("format", "");
            mediaInfo.put("duration", 0.0);
        }
        return mediaInfo;
    }

    /**
     * 获取设备的唯一标示
     */
    public static String getDeviceId(Context context) {
        // Builds "35" plus 13 digits, each the length mod 10 of one Build field, appends the
        // Android ID, takes the MD5 and renders it as 32 upper-case hex digits, so the same build
        // fields and Android ID always give the same id.
        if (null == context) {
            throw new IllegalArgumentException("Context为空");
        }
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("35");
        deviceId.append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10)
                .append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10)
                .append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10)
                .append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10)
                .append(Build.USER.length() % 10);// 13 digits
        String androidId = getAndroidId(context);
        String uniqueId = deviceId.toString() + androidId;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(uniqueId.getBytes(), 0, uniqueId.length());
        byte[] digest = messageDigest.digest();
        String actualId = new String();
        for (int i = 0; i < digest.length; i++) {
            int j = 0xFF & digest[i];
            // Pads values below 0x10 so each byte gives exactly two hex digits: 0x0A becomes "0a".
            if (j <= 15) {
                actualId = actualId + "0";
            }
            actualId = actualId + Integer.toHexString(j);
        }
        actualId = actualId.toUpperCase(Locale.CHINA);
        return actualId;
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception here leaves androidId as "", so the id then depends only on the Build
            // digits.
            androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 获取AppKey
     */
    public static String getAppKey(Context context) {
        String appKey = null;
        try {
            // Reads the Bmob_APP_KEY meta-data entry from this app's manifest; returns null when
            // the package lookup fails.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appKey = appInfo.metaData.getString("Bmob_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKey;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches BmobIMService by fully qualified class name among all running services, without
        // checking which package runs it.
        List<RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(BmobIMService.class.getName())) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isProcessRunning(Context context, String processName) {
        // A null or empty name counts as not running.
        if (TextUtils.isEmpty(processName)) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProcessList = am.getRunningAppProcesses();
        for (RunningAppProcessInfo ps : runningProcessList) {
            if (ps.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取进程名称
     */
    public static String getProcessName() {
        try {
            // The first line of /proc/<pid>/cmdline is the process name; trim also strips its
            // trailing NUL characters, since String.trim removes every char up to U+0020. Any read
            // error returns null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取消定时任务
     */
    public static void cancelHeartbeat(Context context) {
        IMLogger.log("cancelHeartbeat:" + context.getPackageName());
        // AlarmManager.cancel matches by PendingIntent, so the target service, package and request
        // code 0 must equal those used when the heartbeat alarm was set, or nothing is cancelled.
        Intent heartBeat = new Intent(context, HeartBeatService.class);
        heartBeat.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, heartBeat, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 判断是否是主线程
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the active network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network counts as unavailable.
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 按照用户进行msgs归组操作
     */
    public static Map<String, List<MessageEvent>> groupByUser(List<MessageEvent> data) {
        // Keys are sender user ids; each list keeps the input order of that sender's events. Null
        // or empty input gives an empty map.
        Map<String, List<MessageEvent>> map = new HashMap<String, List<MessageEvent>>();
        if (data != null && data.size() > 0) {
            String uid = "";
            List<MessageEvent> list = null;
            for (MessageEvent e : data) {
                uid = e.getFromUserInfo().getUserId();
                list = map.get(uid);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(e);
                map.put(uid, list);
            }
        }
        return map;
    }

    /**
     * 将msgs取出每个用户的msg字段
     */
    public static List<MessageEvent> flattenMessages(Map<String, List<MessageEvent>> all) {
        // Lists are appended in the map's key iteration order, so for a HashMap from groupByUser
        // the order of senders is unspecified, though each sender's messages stay in order.
        List<MessageEvent> list = new ArrayList<MessageEvent>();
        if (all != null && all.size() > 0) {
            for (Object obj : all.keySet()) {
                list.addAll(all.get(obj.toString()));
            }
        }
        return list;
    }

    /**
     * MD5 encode
     */
    public static String md5(final String src) {

        // Returns "" if MD5 is unavailable.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to a byte, keeping only its low 8 bits: 'A' hashes as 0x41, and
        // characters above 0xFF lose their high byte.
        byte[] bytes = new byte[src.toCharArray().length];
        for (int i = 0; i != src.toCharArray().length; i++) {
            bytes[i] = (byte) src.toCharArray()[i];
        }
        byte[] hash = md.digest(bytes);
        StringBuffer hexString = new StringBuffer();
        // Output is 32 lower-case hex digits, unlike the upper case of getDeviceId.
        for (int i = 0; i < hash.length; i++) {
            if ((0xff & hash[i]) < 0x10) {
                hexString.append("0").append(Integer.toHexString((0xFF & hash[i])));
            } else {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        return hexString.toString();
    }
}
