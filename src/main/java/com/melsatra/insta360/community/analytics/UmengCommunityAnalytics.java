/*
 * Sends community, search, message and notification UI events to Umeng analytics. Each static
 * method builds a new string-to-string map and passes it with one AnalyticsEvent constant to
 * UmengAnalytics.count. Context attributes come from CommunityUmengUtils and are merged in through
 * UmengUtils.addEntryToMap. Caller values are stored under the KEY_ constants, with booleans and
 * ints turned into strings first. Methods that need no attributes use the one-argument count, and
 * the Message_ methods pass an extra int count. The class keeps no mutable state, so the methods
 * can be called in any order.
 */
package com.melsatra.insta360.community.analytics;

import android.text.TextUtils;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.analytics.umeng.UmengUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class name and need no instance. Every method builds
 * its own map and touches no shared data, so calls cannot affect one another.
 */
public class UmengCommunityAnalytics {
    /**
     * Attribute name for the caller's entry string. Most methods use this one constant, so editing
     * the literal renames the attribute in every event that carries an entry.
     */
    private static final String KEY_ENTRY = "entry";
    /**
     * Holds the PostLoadState constant name, and only Community_ClickCover fills it.
     */
    private static final String KEY_POST_LOADING_STATE = "loadState";
    /**
     * Its value is the decimal text of an int, written by String.valueOf in Community_ClickBanner.
     */
    private static final String KEY_BANNER_POSITION = "bannerPosition";
    /**
     * Written the same way as the position, as the decimal text of the int banner id.
     */
    private static final String KEY_BANNER_ID = "bannerId";
    /**
     * Community_ClickReport and Message_PrivateMessageReport both use this key, so the two events
     * share the same attribute name for their reason text.
     */
    private static final String KEY_REPORT_REASON = "reportReason";
    /**
     * Only Community_ClickShare writes it, storing the caller's target string unchanged.
     */
    private static final String KEY_SHARE_TARGET = "shareTarget";
    /**
     * Only Community_ClickHowtomake uses it, for its title argument.
     */
    private static final String KEY_TAG_TITLE = "tagTitle";
    /**
     * Shared by every method that takes a tag argument, so tags from several events land under one
     * attribute name.
     */
    private static final String KEY_TAG_VALUE = "tagValue";
    /**
     * The value is always the literal text "true" or "false", written by the two sound methods.
     */
    private static final String KEY_IS_SOUND_OPEN = "isSoundOpen";
    /**
     * This literal is snake_case, unlike its neighbours. It is sent exactly as written, so
     * changing the spelling changes the reported attribute key.
     */
    private static final String KEY_IS_CLICK_TAB = "is_click_tab";
    /**
     * The three tab-click methods store "true" or "false" here.
     */
    private static final String KEY_IS_RECLICK = "isReClick";
    /**
     * Only the two search-page banner methods write it, with the link string stored unchanged.
     */
    private static final String KEY_LINK = "link";
    /**
     * Only CommunityPlay_ClickViewMode fills it, and no context attributes are sent with it.
     */
    private static final String KEY_STRATEGY = "strategy";
    /**
     * Holds "true" or "false" from Community_QuitSearch, never the search text itself.
     */
    private static final String KEY_EDITTEXT_HAS_VALUE = "editTextHasValue";
    /**
     * Only Message_Enter uses it.
     */
    private static final String KEY_TAB = "tab";
    /**
     * Snake_case like KEY_IS_CLICK_TAB. Only Notification_Click writes it, with the caller's type
     * string unchanged.
     */
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";

    /**
     * Context attributes are merged first, then the entry string is put as given. HashMap accepts
     * null values, so a null entry is stored as null instead of throwing here.
     */
    public static void Community_ClickUploadFAB(String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // The AnalyticsEvent constant, not the method name, decides which event is counted. A
        // method copied from this one must swap the constant too.
        UmengAnalytics.count(AnalyticsEvent.Community_ClickUploadFAB, map);
    }

    /**
     * Takes no caller input and sends only the two context attributes.
     */
    public static void Community_ExploreSubmmit() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // It has the same attribute set as Community_Explore and differs only in the event
        // constant.
        UmengAnalytics.count(AnalyticsEvent.Community_ExploreSubmmit, map);
    }

    public static void Community_Explore() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Community_Explore, map);
    }

    /**
     * Same shape as Community_ClickUploadFAB. The three album methods differ only in the event
     * constant they report.
     */
    public static void Community_Click360Album(String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.Community_Click360Album, map);
    }

    public static void Community_ClickAnimationAlbum(String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.Community_ClickAnimationAlbum, map);
    }

    public static void Community_ClickiPhoneAlbum(String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.Community_ClickiPhoneAlbum, map);
    }

    /**
     * Keeps the same entry-plus-context shape, so upload-flow events can be compared by entry.
     */
    public static void Community_ClickQuitUpload(String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(AnalyticsEvent.Community_ClickQuitUpload, map);
    }

    /**
     * The ternary gives the same text as String.valueOf(isReClick): true becomes "true". In a
     * HashMap the insertion order of these attributes does not matter unless two of them share a
     * key, in which case the later put wins.
     */
    public static void Community_ClickHotTab(boolean isReClick) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 是否二次点击
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Community_ClickHotTab, map);
    }

    /**
     * The map is declared as HashMap instead of Map, which does not change what is put or sent.
     */
    public static void Community_ClickNewTab(boolean isReClick) {
        HashMap<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 是否二次点击
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Community_ClickNewTab, map);
    }

    /**
     * Same shape as the other two tab-click methods, differing only in the event constant.
     */
    public static void Community_ClickFollowTab(boolean isReClick) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 是否二次点击
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Community_ClickFollowTab, map);
    }

    /**
     * Login state, entry, the user-mode result for userId and the post-type result for postType
     * are added before loadState.name() runs. A null loadState throws NullPointerException on that
     * line, after the map is partly filled but before count, so no event is recorded.
     */
    public static void Community_ClickCover(String entry, int userId, int postType, PostLoadState loadState) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 帖子类型
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        // 点击时的加载状态
        map.put(KEY_POST_LOADING_STATE, loadState.name());
        // For loadState LOADED the map gets loadState=LOADED next to the helper attributes. The
        // value comes from name(), not ordinal(), so reordering the enum is harmless, but renaming
        // a constant changes the reported text.
        UmengAnalytics.count(AnalyticsEvent.Community_ClickCover, map);
    }

    /**
     * Unlike the click methods above, this also merges the result of getWifiState. The four view
     * and play methods that follow carry the same attribute set.
     */
    public static void Community_ViewCover(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // wifi 状态
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ViewCover, map);
    }

    /**
     * Has the same attributes as Community_ViewCover: login, entry, user mode for userId, wifi
     * state and location.
     */
    public static void Community_PlayNon360video(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // wifi状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_PlayNon360video, map);
    }

    /**
     * Community_ClickNormalVideoPlay, Community_ClickNormalVideoPause and
     * Community_ClickPlayNormalVideo build identical maps and differ only in the AnalyticsEvent
     * constant, so passing the wrong method name silently records the wrong event.
     */
    public static void Community_ClickNormalVideoPlay(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // wifi状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickNormalVideoPlay, map);
    }

    /**
     * Its map is identical to that of Community_ClickNormalVideoPlay.
     */
    public static void Community_ClickNormalVideoPause(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // wifi状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickNormalVideoPause, map);
    }

    /**
     * Same four context attributes plus entry. Only the event constant tells it apart from the
     * play method above.
     */
    public static void Community_ClickPlayNormalVideo(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // WIFI状态
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickPlayNormalVideo, map);
    }

    /**
     * No wifi attribute is added here. The sound flag is added last as "true" or "false", so
     * muting sends isSoundOpen=false.
     */
    public static void Community_ClickNormalSound(String entry, int userId, boolean isSoundOpen) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否打开声音
        map.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");

        UmengAnalytics.count(AnalyticsEvent.Community_ClickNormalSound, map);
    }

    /**
     * The same map as Community_ClickNormalSound, reported under the 360 event constant.
     */
    public static void Community_Click360Sound(String entry, int userId, boolean isSoundOpen) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否打开声音
        map.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");

        UmengAnalytics.count(AnalyticsEvent.Community_Click360Sound, map);
    }

    /**
     * Sends login, entry, user mode and location, but no wifi state or post type.
     */
    public static void Community_ClickPhotoViewMode(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickPhotoViewMode, map);
    }

    /**
     * Matches Community_ClickPhotoViewMode except for the event constant.
     */
    public static void Community_ClickVideoViewMode(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickVideoViewMode, map);
    }

    /**
     * Adds the post-type result on top of the usual user-mode attributes. CommunityPlay_Like
     * builds the same map under a different event.
     */
    public static void Community_ClickLike(String entry, int userId, int postType) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 帖子类型
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));

        UmengAnalytics.count(AnalyticsEvent.Community_ClickLike, map);
    }

    /**
     * Mirrors Community_ClickLike key for key, so like and unlike counts can be compared per
     * attribute value.
     */
    public static void Community_CancelLike(String entry, int userId, int postType) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 帖子类型
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));

        UmengAnalytics.count(AnalyticsEvent.Community_CancelLike, map);
    }

    /**
     * Starts a run of comment and follow methods that all send login, entry, user mode for userId
     * and location, and nothing else.
     */
    public static void Community_ClickCommentButton(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickCommentButton, map);
    }

    /**
     * Same attribute set as Community_ClickCommentButton.
     */
    public static void Community_CommentSuccess(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_CommentSuccess, map);
    }

    /**
     * Shares its event constant with the one-argument overload further down. Java picks between
     * them by argument count, so Community_ClickDeleteComment("x") reaches the attribute-free
     * version.
     */
    public static void Community_ClickDeleteComment(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickDeleteComment, map);
    }

    /**
     * Same attribute set as the other comment methods.
     */
    public static void Community_ClickCommetText(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickCommetText, map);
    }

    /**
     * Same attribute set as the other comment methods.
     */
    public static void Community_ClickViewMoreCommentButton(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickViewMoreCommentButton, map);
    }

    /**
     * Same attribute set as the comment methods, under the follow-button event.
     */
    public static void Community_ClickFollowButton(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickFollowButton, map);
    }

    /**
     * Matches Community_ClickFollowButton except for the event constant.
     */
    public static void Community_ClickCancelFollowButton(String entry, int userId) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickCancelFollowButton, map);
    }

    /**
     * Takes no userId, so no user-mode attribute is sent. The reason string is stored unchanged,
     * and a null reason is kept as a null value.
     */
    public static void Community_ClickReport(String entry, String reportReason) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 原因
        map.put(KEY_REPORT_REASON, reportReason);

        UmengAnalytics.count(AnalyticsEvent.Community_ClickReport, map);
    }

    /**
     * The share target string is stored as given, after the same four attributes as the comment
     * methods.
     */
    public static void Community_ClickShare(String entry, int userId, String shareTarget) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 分享目标
        map.put(KEY_SHARE_TARGET, shareTarget);

        UmengAnalytics.count(AnalyticsEvent.Community_ClickShare, map);
    }

    /**
     * The parameters come in the order userId, entry, the reverse of the other methods. Because
     * the types differ, swapped arguments fail to compile instead of mislabelling data.
     */
    public static void Community_ClickEntryProfilePage(int userId, String entry) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);

        UmengAnalytics.count(AnalyticsEvent.Community_ClickEntryProfilePage, map);
    }

    /**
     * Both ints become decimal text: position 2 with id 1057 gives bannerPosition "2" and bannerId
     * "1057". No login attribute is added, only the location.
     */
    public static void Community_ClickBanner(int bannerPosition, int bannerId) {
        Map<String, String> map = new HashMap<>();
        // banner 位置
        map.put(KEY_BANNER_POSITION, String.valueOf(bannerPosition));
        // banner id
        map.put(KEY_BANNER_ID, String.valueOf(bannerId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickBanner, map);
    }

    /**
     * Title and tag go under separate keys, followed by location and then login state.
     */
    public static void Community_ClickHowtomake(String title, String tag) {
        Map<String, String> map = new HashMap<>();
        // title
        map.put(KEY_TAG_TITLE, title);
        // 标签
        map.put(KEY_TAG_VALUE, tag);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_ClickHowtomake, map);
    }

    /**
     * Community_StayFollow, Community_StayFeatured and Community_StayNew send identical maps with
     * only the two context attributes.
     */
    public static void Community_StayFollow() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_StayFollow, map);
    }

    /**
     * Identical map to Community_StayFollow.
     */
    public static void Community_StayFeatured() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_StayFeatured, map);
    }

    /**
     * Identical map to Community_StayFollow.
     */
    public static void Community_StayNew() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_StayNew, map);
    }

    /**
     * The entry is put before the context attributes, which has no effect on the result unless a
     * helper adds the same key.
     */
    public static void Community_ExploreLoadNew(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ExploreLoadNew, map);
    }

    /**
     * Same entry-plus-context map as Community_ExploreLoadNew.
     */
    public static void Community_ExploreLoad(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_ExploreLoad, map);
    }

    /**
     * Same entry-plus-context map as the explore-load methods.
     */
    public static void Community_Search(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_Search, map);
    }

    /**
     * Takes no input and sends only the two context attributes.
     */
    public static void Community_EnterSearch() {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_EnterSearch, map);
    }

    /**
     * Uses the one-argument count overload, so the event carries no attributes at all, not even
     * location. The next three history methods do the same.
     */
    public static void Community_ClickHistory() {
        UmengAnalytics.count(AnalyticsEvent.Community_ClickHistory);
    }

    public static void Community_DeleteHistory() {
        UmengAnalytics.count(AnalyticsEvent.Community_DeleteHistory);
    }

    public static void Community_MoreHistory() {
        UmengAnalytics.count(AnalyticsEvent.Community_MoreHistory);
    }

    /**
     * Like the other history methods, it is counted without any map.
     */
    public static void Community_DeleteAllHistory() {
        UmengAnalytics.count(AnalyticsEvent.Community_DeleteAllHistory);
    }

    /**
     * Sends only the tag, with no login or location context.
     */
    public static void Community_ClickPopularTag(String tag) {
        Map<String, String> map = new HashMap<>();
        // 标签
        map.put(KEY_TAG_VALUE, tag);
        UmengAnalytics.count(AnalyticsEvent.Community_ClickPopularTag, map);
    }

    /**
     * TextUtils.isEmpty is true for null and for "", so both give "false". A single space " "
     * gives "true". Only the presence of text is reported, never the text.
     */
    public static void Community_QuitSearch(String tag) {
        Map<String, String> map = new HashMap<>();
        // 搜索框中是否有内容
        map.put(KEY_EDITTEXT_HAS_VALUE, TextUtils.isEmpty(tag) ? "false" : "true");
        UmengAnalytics.count(AnalyticsEvent.Community_QuitSearch, map);
    }

    /**
     * Carries entry and tag together with both context attributes.
     */
    public static void Community_EnterSearchResult(String entry, String tag) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 标签
        map.put(KEY_TAG_VALUE, tag);
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Community_EnterSearchResult, map);
    }

    /**
     * Sends only link and tag, with no context attributes.
     */
    public static void Community_SearchPageBanner(String link, String tag) {
        Map<String, String> map = new HashMap<>();
        // 链接
        map.put(KEY_LINK, link);
        // 标签
        map.put(KEY_TAG_VALUE, tag);

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageBanner, map);
    }

    /**
     * Same two raw strings as Community_SearchPageBanner, under the click event.
     */
    public static void Community_SearchPageClickBanner(String link, String tag) {
        Map<String, String> map = new HashMap<>();
        // 链接
        map.put(KEY_LINK, link);
        // 标签
        map.put(KEY_TAG_VALUE, tag);

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageClickBanner, map);
    }

    /**
     * This and the next four search-page methods add location before login and send nothing else,
     * so they differ only in the event constant.
     */
    public static void Community_SearchPageClickHot() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageClickHot, map);
    }

    /**
     * Identical map to Community_SearchPageClickHot.
     */
    public static void Community_SearchPageClickRecent() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageClickRecent, map);
    }

    /**
     * Identical map to Community_SearchPageClickHot.
     */
    public static void Community_SearchPageMore() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageMore, map);
    }

    /**
     * Identical map to Community_SearchPageClickHot.
     */
    public static void Community_SearchPageClickMore() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageClickMore, map);
    }

    /**
     * Identical map to Community_SearchPageClickHot.
     */
    public static void Community_SearchPageDescription() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchPageDescription, map);
    }

    /**
     * Adds entry, then location, then login state.
     */
    public static void Community_WebviewSubmmit(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_WebviewSubmmit, map);
    }

    /**
     * The tag is put unchanged next to the two context attributes.
     */
    public static void Community_SearchResultPageSubmmit(String tag) {
        Map<String, String> map = new HashMap<>();
        // 标签
        map.put(KEY_TAG_VALUE, tag);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchResultPageSubmmit, map);
    }

    /**
     * Same map as Community_SearchResultPageSubmmit under the list-page event.
     */
    public static void Community_SearchResultListPageSubmmit(String tag) {
        Map<String, String> map = new HashMap<>();
        // 标签
        map.put(KEY_TAG_VALUE, tag);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_SearchResultListPageSubmmit, map);
    }

    /**
     * Sends only the post-type result, with no entry, login or location.
     */
    public static void Community_DoubleClickLike(int postType) {
        Map<String, String> map = new HashMap<>();
        // 帖子类型
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));

        UmengAnalytics.count(AnalyticsEvent.Community_DoubleClickLike, map);
    }

    /**
     * The map stays empty, so the event is recorded with no attributes even though a map argument
     * is passed. The event constant is the same one the two-argument overload reports with full
     * context.
     */
    public static void Community_ClickDeleteComment(String userType) {
        Map<String, String> map = new HashMap<>();

        UmengAnalytics.count(AnalyticsEvent.Community_ClickDeleteComment, map);
    }

    /**
     * Adds entry and login state but no location attribute.
     */
    public static void Community_EnterOnePost(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 是否登录
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.Community_EnterOnePost, map);
    }

    /**
     * This and the two slide methods below send entry, location and login state, and differ only
     * in the event constant.
     */
    public static void CommunityPlay_ClickBlankClose(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否登录
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.CommunityPlay_ClickBlankClose, map);
    }

    /**
     * Identical map to CommunityPlay_ClickBlankClose.
     */
    public static void CommunityPlay_ClickSlideLast(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否登录
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.CommunityPlay_ClickSlideLast, map);
    }

    /**
     * Identical map to CommunityPlay_ClickBlankClose.
     */
    public static void CommunityPlay_ClickSlideNext(String entry) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否登录
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());

        UmengAnalytics.count(AnalyticsEvent.CommunityPlay_ClickSlideNext, map);
    }

    /**
     * Sends only the strategy string, with no context attributes.
     */
    public static void CommunityPlay_ClickViewMode(String strategy) {
        Map<String, String> map = new HashMap<>();
        // 切换方式
        map.put(KEY_STRATEGY, strategy);

        UmengAnalytics.count(AnalyticsEvent.CommunityPlay_ClickViewMode, map);
    }

    /**
     * Builds exactly the map of Community_ClickLike, so callers choose the event by picking the
     * method.
     */
    public static void CommunityPlay_Like(String entry, int userId, int postType) {
        Map<String, String> map = new HashMap<>();
        // 登录状况
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLoginEntry());
        // 从哪个tab进
        map.put(KEY_ENTRY, entry);
        // 用户行为模式
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userId));
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 帖子类型
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));

        UmengAnalytics.count(AnalyticsEvent.CommunityPlay_Like, map);
    }

    /**
     * The count argument does not go into the map. It is passed to the three-argument count
     * overload, while entry and tab are stored as given.
     */
    public static void Message_Enter(String entry, int count, String tab) {
        Map<String, String> map = new HashMap<>();
        // 入口
        map.put(KEY_ENTRY, entry);
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // tab
        map.put(KEY_TAB, tab);

        // The int count is passed through as the third argument.
        UmengAnalytics.count(AnalyticsEvent.Message_Enter, map, count);
    }

    /**
     * Puts only location in the map and passes count straight through.
     */
    public static void Message_ClickMessage(int count) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Message_ClickMessage, map, count);
    }

    /**
     * Location plus a "true" or "false" click flag under the snake_case key, with count passed
     * through.
     */
    public static void Message_EnterNotificationTab(int count, boolean isClickTab) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 是否点击tab
        map.put(KEY_IS_CLICK_TAB, isClickTab ? "true" : "false");

        UmengAnalytics.count(AnalyticsEvent.Message_EnterNotificationTab, map, count);
    }

    /**
     * Location is added before entry, and count is passed through.
     */
    public static void Message_EnterPrivateMessageListTab(String entry, int count) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 入口
        map.put(KEY_ENTRY, entry);

        UmengAnalytics.count(AnalyticsEvent.Message_EnterPrivateMessageListTab, map, count);
    }

    /**
     * Same location-only map with count as the ones used for message clicks.
     */
    public static void Message_ClickNotificationTab(int count) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Message_ClickNotificationTab, map, count);
    }

    /**
     * Matches Message_ClickNotificationTab except for the event constant.
     */
    public static void Message_ClickPrivateMessageListTab(int count) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Message_ClickPrivateMessageListTab, map, count);
    }

    /**
     * The type string goes under notification_type unchanged, next to location.
     */
    public static void Notification_Click(String type) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // 通知类型
        map.put(KEY_NOTIFICATION_TYPE, type);

        UmengAnalytics.count(AnalyticsEvent.Notification_Click, map);
    }

    /**
     * Sends only the location attribute.
     */
    public static void Notification_Follow() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Notification_Follow, map);
    }

    /**
     * Same location-only map as Notification_Follow.
     */
    public static void Notification_Unfollow() {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());

        UmengAnalytics.count(AnalyticsEvent.Notification_Unfollow, map);
    }

    /**
     * Counted with the one-argument overload, so no attributes are sent.
     */
    public static void Click_Unlist() {
        UmengAnalytics.count(AnalyticsEvent.Click_Unlist);
    }

    /**
     * Also sent without attributes.
     */
    public static void Unlist_Submit() {
        UmengAnalytics.count(AnalyticsEvent.Unlist_Submit);
    }

    /**
     * Reuses KEY_REPORT_REASON, so this event and Community_ClickReport report their reason under
     * the same key.
     */
    public static void Message_PrivateMessageReport(String reason) {
        Map<String, String> map = new HashMap<>();
        // 服务器位置
        UmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // reason
        map.put(KEY_REPORT_REASON, reason);

        UmengAnalytics.count(AnalyticsEvent.Message_PrivateMessageReport, map);
    }

    /**
     * Community_ClickCover reports it through name(), so the value is LOADING, LOADED or
     * NO_NEED_TO_LOAD. Adding a constant adds a new possible value with no other change needed.
     */
    public enum PostLoadState {
        LOADING, LOADED, NO_NEED_TO_LOAD;
    }
}
