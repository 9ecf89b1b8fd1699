/*
 * Counts profile page actions. Plain clicks use the count overload that takes no map. The others
 * build a map with the locale entry and, where relevant, an entry source or a public flag. The
 * privacy and delete methods pass a size to count as a numeric third argument.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengProfilePageAnalytics {
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_PUBLIC = "public";

    public static void ProfilePage_EntryProfileEditPage(String entry){
        Map<String, String> map = new HashMap<>();
        // The literal key matches the value of KEY_ENTRY, so this event's entry attribute has the
        // same name as in the post methods below.
        map.put("entry",entry);
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_EntryProfileEditPage, map);
    }

    public static void ProfilePage_ClickFollowingList(){
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickFollowingList);
    }

    public static void ProfilePage_ClickFollowerList(){
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickFollowerList);
    }

    public static void ProfilePage_ClickMyFavoriteList(){
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickMyFavoriteList);
    }

    public static void ProfilePage_ClickCustomProfilePageFollowButton(){
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickCustomProfilePageFollowButton);
    }

    public static void ProfilePage_ClickMultiSelect(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickMultiSelect);
    }

    public static void ProfilePage_ClickSetPrivacy(boolean open,int size){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // open becomes "true" or "false" under the public key, and size goes to count as the
        // numeric value alongside the map.
        map.put(KEY_PUBLIC,open?"true":"false");
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickSetPrivacy,map,size);
    }

    public static void ProfilePage_ClickDelete(int size){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // Size is passed to count as the numeric third argument.
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickDelete,map,size);
    }

    public static void ProfilePage_ClickPublicPostToCommunity(String entry){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // entry is the only attribute supplied by the caller, added after the locale entry.
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickPublicPostToCommunity,map);
    }

    public static void ProfilePage_ClickCancelPublicPost(String entry){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // Same shape as the post method above, differing only in the event counted.
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.ProfilePage_ClickCancelPublicPost,map);
    }
}
