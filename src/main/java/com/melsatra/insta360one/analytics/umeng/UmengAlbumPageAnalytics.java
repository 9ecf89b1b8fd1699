/*
 * Reports album page actions to Umeng. Entering, sharing, multi-select, select all and delete are
 * sent as bare events. Sharing an album also sends the UmengUtils.getLocal() entry together with a
 * count.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengAlbumPageAnalytics {

    public static void AlbumPage_Enter() {
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Enter);
    }

    public static void AlbumPage_Share() {
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Share);
    }

    public static void AlbumPage_ShareAlbum(int count) {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // count is passed as the event's numeric value, not as a map entry.
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_ShareAlbum, map, count);
    }

    public static void AlbumPage_MultiSelect() {
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_MultiSelect);
    }

    public static void AlbumPage_SelectAll() {
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_SelectAll);
    }

    public static void AlbumPage_Delete() {
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Delete);
    }

}
