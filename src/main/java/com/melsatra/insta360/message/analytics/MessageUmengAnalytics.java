/*
 * Reports message-feature analytics events. Each static method builds a fresh string map of
 * attributes, in most cases including the current country under "local" read from Groups. It
 * passes that map, a MessageAnalyticsEvent and the MessageManager context to the three-argument
 * count of the shared IAnalytics instance, a UmengAnalytics. The two fragment hooks instead mark
 * page start and end, keyed by the fragment's class name.
 */
package com.melsatra.insta360.message.analytics;

import android.support.v4.app.Fragment;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类的可使用的事件埋点
 */
public class MessageUmengAnalytics {

    //*************字段属性***************** start
    //来源，取值见 MessageAnalyticsUtil
    private static final String KEY_ENTRY = "entry";
    //未读数
    private static final String KEY_UNREAD_COUNT = "unReadCount";
    //当前国家数据
    private static final String KEY_LOCAL = "local";
    //关注的属性(true false)
    private static final String KEY_IS_FOLLOWED = "isFollowed";
    //类型
    private static final String KEY_TYPE = "type";
    //   Message_EnterPrivateMessage 停留时长
    private static final String KEY_STAY_TIME = "stayTime";

    //发送是否成功
    private static final String KEY_IS_SEND_SUCCESS = "isSendSuccess";
    //******************字段属性************* end

    private static IAnalytics analytics = new UmengAnalytics();


    /**
     * Passes the fully qualified class name as the page name, and onFragmentPause derives the same
     * string from the same fragment, so the start and end calls carry the same page name.
     */
    public static void onFragmentResume(Fragment fragment) {
        analytics.onPageStart(fragment.getClass().getName());
    }

    /**
     * Must follow onFragmentResume for the same fragment class, since the end call is matched by
     * that class name.
     */
    public static void onFragmentPause(Fragment fragment) {
        analytics.onPageEnd(fragment.getClass().getName());
    }


    //用户点击消息列表删除
    public static void Message_PrivateMessageListDelete() {
        // A new map per call, so no attribute carries over from an earlier event.
        Map<String, String> params = new HashMap<>();
        // Every reported value is a String; here it is the country field of Groups' location
        // result data.
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_PrivateMessageListDelete, params);
    }

    //    点击通知消息(仅统计点击,属性为当前国家数据)
    public static void Click_Notification() {
        Map<String, String> params = new HashMap<>();
        // Only the country is attached, so this event counts notification clicks split by country.
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Click_Notification, params);
    }

    /**
     * 进入私信列表
     */
    public static void Message_EnterPrivateMessageListTab(String entry, int unReadCount) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_ENTRY, entry);
        // For example, entry HOMEPAGE_ENTRY and 3 unread yield entry=homepage_entry and
        // unReadCount="3".
        params.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_EnterPrivateMessageListTab, params);
    }

    /**
     * 进入私信
     */
    public static void Message_EnterPrivateMessage(String entry, String type, int unReadCount, boolean isFollowed, long stayTime) {
        Map<String, String> params = new HashMap<>();
        // Unlike the list-tab event, this one also records conversation type, follow state and
        // stay time, so it carries six attributes.
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        params.put(KEY_ENTRY, entry);
        params.put(KEY_TYPE, type);
        params.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        // Booleans and longs are stringified: isFollowed false becomes "false" and a stayTime of
        // 1500 becomes "1500", in whatever unit the caller measured.
        params.put(KEY_IS_FOLLOWED, String.valueOf(isFollowed));
        params.put(KEY_STAY_TIME, String.valueOf(stayTime));
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_EnterPrivateMessage, params);
    }

    //    私信进入个人主页，（仅统计点击数，属性为当前国家数据），添加来源属性
    public static void Message_EnterProfilepage(String entry) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        // Adds entry to the country so profile visits from chat can be split by where they
        // started.
        params.put(KEY_ENTRY, entry);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_EnterProfilepage, params);
    }

    //    私信设置（仅统计点击数,属性为当前国家数据 ）
    public static void Message_EnterPrivateMessageMore() {
        Map<String, String> params = new HashMap<>();
        // Same shape as the block, unblock and delete-chat events below: only the country
        // attribute.
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_EnterPrivateMessageMore, params);
    }

    //    私信屏蔽（仅统计点击数,属性为当前国家数据）
    public static void Message_PrivateMessageBlock() {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_PrivateMessageBlock, params);
    }

    //    私信取消屏蔽（仅统计点击数,属性为当前国家数据）
    public static void Message_PrivateMessageUnblock() {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_PrivateMessageUnblock, params);
    }

    //    	私信删除聊天（仅统计点击数,属性为当前国家数据）
    public static void Message_PrivateMessageDeleteChat() {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_PrivateMessageDeleteChat, params);
    }

    //    私信发送（属性为是否发送成功）
    public static void Message_PrivateMessageSend(boolean isSendSuccess) {
        Map<String, String> params = new HashMap<>();
        // No country here; the only attribute is the send outcome, "true" or "false".
        params.put(KEY_IS_SEND_SUCCESS, String.valueOf(isSendSuccess));
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_PrivateMessageSend, params);
    }

    /**
     * 进入官方消息
     */
    public static void Message_EnterOfficalPrivateMessage(String entry, int unReadCount) {
        Map<String, String> params = new HashMap<>();
        // Takes the same arguments as the list-tab event but, unlike it, sends no country
        // attribute.
        params.put(KEY_ENTRY, entry);
        params.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_EnterOfficalPrivateMessage, params);
    }


    /**
     * 点击官方消息
     */
    public static void Message_ClickOfficalMessage(String type) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TYPE, type);
        // type and country are the two attributes; type is passed through unchanged.
        params.put(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country);
        analytics.count(MessageManager.getInstance().getContext(), MessageAnalyticsEvent.Message_ClickOfficalMessage, params);
    }


}
