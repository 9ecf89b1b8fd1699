/*
 * Reports camera connection, disconnection and storage card error events. Only the connection
 * event carries attributes: a single entry from UmengUtils.getLocal().
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengAirCameraAnalytics {

    public static void airCameraConnected() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Connection_Success, map);
    }

    public static void airCameraDisconnected() {
        // Disconnection and card errors go out with no attribute map at all.
        UmengAnalytics.count(AnalyticsEvent.Connection_Disconnect);
    }

    public static void airCameraStorageCardError() {
        UmengAnalytics.count(AnalyticsEvent.Error_SDerror);
    }

}
