/*
 * Holds string constants for analytics attributes: entry values telling where a message screen was
 * opened from, and session types for official versus user conversations.
 */
package com.melsatra.insta360.message.analytics;

public class MessageAnalyticsUtil {

    /*****************************字段属性******************************/
    /**
     * 会话列表来源
     */
    public static String SESSION_ENTRY = "session_entry";
    //通知
    public static String Notification_ENTRY = "notification_entry";
    //首页
    public static String HOMEPAGE_ENTRY = "homepage_entry";
    //头像点击
    public static String AVATAR_ENTRY = "avatar_entry";


    //IM会话类型
    //官方消息
    public static String OFFICAL_ACCOUNT = "offical";

    //用户
    public static String USER_ACCOUNT = "user";

}
