/*
 * Keeps the Application passed to init in a static field, replacing any earlier one.
 */
package cn.bmob.newim.util;

import android.app.Application;

/** 保存使用SDK的Application
 */
public final class ApplicationHelper {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
