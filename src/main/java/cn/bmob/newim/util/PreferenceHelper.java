/*
 * Thin wrapper over a private SharedPreferences file chosen by name, with string and long
 * accessors. Each getInstance call builds a new wrapper from BmobIM.appContext, which must be set
 * first.
 */
package cn.bmob.newim.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.newim.BmobIM;

/** 按名称读写应用的SharedPreferences
 */
public final class PreferenceHelper {

    private SharedPreferences preferences;

    private PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceHelper getInstance(String name) {
        return new PreferenceHelper(BmobIM.appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        // A missing key reads as the empty string here and as 0 in getLong.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
