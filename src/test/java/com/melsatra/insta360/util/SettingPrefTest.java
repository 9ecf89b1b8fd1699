/*
 * Robolectric tests for app preferences and resources. They cover SettingPref's reset-password
 * email and countdown and SharedPreferenceUtils' typed values. A further test checks that ids from
 * several R classes name resources present in the built app.
 */
package com.melsatra.insta360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingPrefTest {

    @Test
    public void resetPasswordEmailAndCountdownSurviveARoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any write, the email reads as an empty string and the countdown as 60.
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
        // The exporter string must read the same through its own R class and the app's, so both
        // ids point at the same resource.
        assertEquals("app_name", context.getResources().getResourceEntryName(com.melsatra.arcompose.R.string.app_name));
        assertEquals(context.getString(com.melsatra.insta360.exporter.R.string.libs_export_title),
                context.getString(com.melsatra.insta360one.R.string.libs_export_title));
        assertEquals("black", context.getResources().getResourceEntryName(com.melsatra.insta360.exporter.R.raw.black));
    }

    @Test
    public void appPreferencesKeepEachTypeUntilRemoved() {
        // The first read, before any write, returns the default 7; the write below must then
        // replace it.
        assertEquals(7, SharedPreferenceUtils.getInt("k_int", 7));
        SharedPreferenceUtils.setBoolean("k_bool", true);
        SharedPreferenceUtils.setInt("k_int", 3);
        // 1L << 40 lies outside the int range, so a value that survived only as an int would fail
        // the check.
        SharedPreferenceUtils.setLong("k_long", 1L << 40);
        SharedPreferenceUtils.setFloat("k_float", 0.5f);
        SharedPreferenceUtils.setString("k_string", "v");

        assertTrue(SharedPreferenceUtils.getBoolean("k_bool", false));
        assertEquals(3, SharedPreferenceUtils.getInt("k_int", 7));
        assertEquals(1L << 40, SharedPreferenceUtils.getLong("k_long", 0));
        // A delta of 0 demands exact equality, which 0.5 allows because it is exact in binary
        // floating point.
        assertEquals(0.5f, SharedPreferenceUtils.getFloat("k_float", 1f), 0f);
        assertEquals("v", SharedPreferenceUtils.getString("k_string", null));

        SharedPreferenceUtils.remove("k_string");
        // Once removed, the key gives back the caller's default, here null.
        assertNull(SharedPreferenceUtils.getString("k_string", null));
    }
}
