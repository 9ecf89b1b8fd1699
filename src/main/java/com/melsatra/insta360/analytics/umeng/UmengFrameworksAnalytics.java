/*
 * Records a community explore click as one analytics event, attaching the login-state and locale
 * entries from UmengUtils to its attribute map before counting it.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengFrameworksAnalytics {

    /**
     * 单击社区
     */
    public static void Community_Explore() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Community_Explore, map);
    }
}
