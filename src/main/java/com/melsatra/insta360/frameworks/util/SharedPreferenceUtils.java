/*
 * Wraps one private SharedPreferences file behind typed static getters and setters. All keys share
 * one namespace, so two features using the same key overwrite each other.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * Static getters and setters over the application's one private preferences file.
 */
public class SharedPreferenceUtils {

    private static final String PREFERENCES_NAME = "frameworks_preferences";

    /**
     * Looked up on every call; Android hands back the same cached object for a name within a
     * process.
     */
    private static SharedPreferences getPreferences() {
        return FrameworksApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored with another type makes a getter throw ClassCastException rather than
        // return the default.
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk later, as in every setter here, so a get
        // right after sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static void setFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
