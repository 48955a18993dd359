package cn.bmob.newim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import cn.bmob.newim.core.service.BmobIMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Does for the library what Android does for the app that hosts it, with Robolectric's API:
 * a main process named after the package, the bound BmobIMService, and the main looper's turns.
 */
public final class ImHost {

    private static Process mainProcess;

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mainProcess == null) {
            mainProcess = new ProcessBuilder("bash", "-c", "exec -a " + app.getPackageName() + " cat").start();
            File cmdline = new File("/proc/" + mainProcess.pid() + "/cmdline");
            await("the main process", () -> {
                try {
                    return new String(Files.readAllBytes(cmdline.toPath())).startsWith(app.getPackageName());
                } catch (Exception e) {
                    return false;
                }
            });
        }
        ShadowProcess.setPid((int) mainProcess.pid());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BmobIMService.class),
                Robolectric.buildService(BmobIMService.class).create().get().onBind(null));
        return app;
    }

    public static void stop() {
        if (mainProcess != null) {
            mainProcess.destroy();
            mainProcess = null;
        }
    }

    /** Turns the main looper until the condition holds, for ten seconds at most. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
