/*
 * Counts album page actions through UmengAnalytics, one static method per event. Only the album
 * share sends attributes or a number; the other methods send the bare event id.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 相册页面
 */
public class UmengAlbumPageAnalytics {

    public static void AlbumPage_Enter(){
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Enter);
    }

    public static void AlbumPage_Share(){
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Share);
    }
    /**
     * Sends a fresh map holding the getLocal() entry, plus value as the numeric event value. For
     * example, AlbumPage_ShareAlbum(3) records value 3.
     */
    public static void AlbumPage_ShareAlbum(int value){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_ShareAlbum, map, value);
    }
    public static void AlbumPage_MultiSelect(){
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_MultiSelect);
    }
    public static void AlbumPage_SelectAll(){
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_SelectAll);
    }
    public static void AlbumPage_Delete(){
        UmengAnalytics.count(AnalyticsEvent.AlbumPage_Delete);
    }
}
