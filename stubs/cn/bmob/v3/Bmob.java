/*
 * Stand-in for the cloud SDK's entry point, which is not served here. It keeps the application
 * context that the IM library hands it, so that BmobFile can store uploads.
 */
package cn.bmob.v3;

import android.content.Context;

public final class Bmob {

    static Context context;

    public static void initialize(Context context, String applicationId) {
        Bmob.context = context.getApplicationContext();
    }
}
