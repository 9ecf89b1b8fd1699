/*
 * Counts one app launch event carrying the locale entry, whether the current app language is
 * simplified Chinese, and the given url.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;

import java.util.HashMap;

public class UmengLaunchAnalytics {
    public static void countLaunch(String url) {
        HashMap<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // Compares enum names, so the attribute is the string "true" or "false".
        map.put("isChinese", AirLanguageManager.getInstance().getCurrentLanguage().name().equals(Language.SIMPLIFIED_CHINESE.name()) + "");
        map.put("url", url);
        UmengAnalytics.count(AnalyticsEvent.Click_Launch, map);
    }
}
