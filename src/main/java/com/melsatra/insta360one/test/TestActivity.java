/*
 * A static launcher starts this activity from any Context; the class declares nothing else.
 */
package com.melsatra.insta360one.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Developer test page that SettingItemTest opens.
 */
public class TestActivity extends Activity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TestActivity.class));
    }
}
