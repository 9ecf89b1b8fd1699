/*
 * Records air camera connection events. A successful connection is counted with the entry from
 * UmengUtils.getLocal(). A disconnect or a storage card error is counted with no attributes.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;

public class UmengAirCameraAnalytics {

    public static void airCameraConnected() {
        HashMap<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Connection_Success, map);
    }

    public static void airCameraDisconnected() {
        UmengAnalytics.count(AnalyticsEvent.Connection_Disconnect);
    }

    public static void airCameraStorageCardError() {
        UmengAnalytics.count(AnalyticsEvent.Error_SDerror);
    }
}
