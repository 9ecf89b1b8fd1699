/*
 * Counts the outcome of each profile edit (avatar, nickname, description or sex) as its own event,
 * with a result attribute of "success" or "fail" under the shared key.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengProfileEditPageAnalytics {
    private static final String KEY_RESULT = "result";

    public static void ProfileEditPage_ChangeAvatar(boolean success) {
        Map<String, String> map = new HashMap<>();
        // The boolean maps to one of two fixed strings, true to "success" and false to "fail", so
        // the result attribute never holds anything else.
        map.put(KEY_RESULT,success?"success":"fail");
        UmengAnalytics.count(AnalyticsEvent.ProfileEditPage_ChangeAvatar, map);
    }

    public static void ProfileEditPage_ChangeNickname(boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT,success?"success":"fail");
        UmengAnalytics.count(AnalyticsEvent.ProfileEditPage_ChangeNickname, map);
    }

    public static void ProfileEditPage_ChangeDescription(boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT,success?"success":"fail");
        UmengAnalytics.count(AnalyticsEvent.ProfileEditPage_ChangeDescription, map);
    }

    public static void ProfileEditPage_ChangeSex(boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT,success?"success":"fail");
        UmengAnalytics.count(AnalyticsEvent.ProfileEditPage_ChangeSex, map);
    }
}
