/*
 * Persists two values for the password-reset flow in one private preferences file: the email last
 * entered and a countdown number. Each accessor opens the same file by name, so setters and
 * getters see the same data. Setters write with commit, which blocks until the write finishes.
 */
package com.melsatra.insta360.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPref {

    private static final String SETTINGS = "SettingsPref.xml";
    private static final String RESET_PWD_EMAIL = "RESET_PWD_EMAIL";
    private static final String RESET_PWD_COUNT_DOWN_NUM = "RESET_PWD_COUNT_DOWN_NUM";

    public static void setResetPwdEmail(Context context, String email) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        preferences.edit().putString(RESET_PWD_EMAIL, email).commit();
    }

    public static String getResetPwdEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return preferences.getString(RESET_PWD_EMAIL, "");
    }

    public static void setCountDownNum(Context context, int countDownNum) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        preferences.edit().putInt(RESET_PWD_COUNT_DOWN_NUM, countDownNum).commit();
    }

    public static int getCountDownNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Falls back to 60 when no count has been stored yet.
        return preferences.getInt(RESET_PWD_COUNT_DOWN_NUM, 60);
    }
}
