package com.melsatra.insta360.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingPrefTest {

    @Test
    public void resetPasswordEmailAndCountdownSurviveARoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", SettingPref.getResetPwdEmail(context));
        assertEquals(60, SettingPref.getCountDownNum(context));

        SettingPref.setResetPwdEmail(context, "a@b.example");
        SettingPref.setCountDownNum(context, 42);

        assertEquals("a@b.example", SettingPref.getResetPwdEmail(context));
        assertEquals(42, SettingPref.getCountDownNum(context));
    }

    @Test
    public void handWrittenResourceIdsResolveInTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(com.melsatra.arcompose.R.string.app_name));
        assertEquals(context.getString(com.melsatra.insta360.exporter.R.string.libs_export_title),
                context.getString(com.melsatra.insta360one.R.string.libs_export_title));
        assertEquals("black", context.getResources().getResourceEntryName(com.melsatra.insta360.exporter.R.raw.black));
    }
}
