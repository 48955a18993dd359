/*
 * Uncaught-exception handler that writes the throwable's stack trace to a new file named after the
 * current time in milliseconds. The file goes in a crash folder in app-specific external storage,
 * or in internal storage when external storage is unavailable. The handler then ends the process.
 */
package cn.bmob.newim.core.net;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 捕获SDK中的异常日志
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        File dir = context.getExternalFilesDir("crash");
        File log;

        if (dir == null) //外部存储不可用时写到应用内部目录
            dir = new File(context.getFilesDir(), "crash");

        if (!dir.exists())
            dir.mkdirs();

        // A distinct millisecond timestamp gives each crash its own file.
        log = new File(dir, System.currentTimeMillis() + ".log");

        try {
            log.createNewFile();

            PrintStream out = new PrintStream(new FileOutputStream(log));
            ex.printStackTrace(out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Exit status 2 follows whether or not the log was written, since write errors are only
        // printed.
        System.exit(2);
    }

}
