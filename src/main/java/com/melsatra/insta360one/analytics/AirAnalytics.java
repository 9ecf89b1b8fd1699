/*
 * Wraps the Umeng MobclickAgent SDK for app analytics. init() must run before any count call: it
 * picks the debug or release app key from Config.IS_UMENG_DEBUG_MODE and starts the agent. After
 * that, either count overload reports an AnalyticsEvent's id, optionally with string attributes.
 */
package com.melsatra.insta360one.analytics;

import android.content.Context;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AirAnalytics {

    private final static String APP_KEY = "YOUR_UMENG_APP_KEY";
    private final static String APP_DEBUG_KEY = "YOUR_UMENG_DEBUG_APP_KEY";
    private final static String CHANNEL_ID = "insta360";

    public static void init() {
        // Both branches use the application-wide context from AirApplication.getInstance(), the
        // same channel and the normal scenario type, so only the key differs.
        MobclickAgent.UMAnalyticsConfig config;
        if (Config.IS_UMENG_DEBUG_MODE) {
            config = new MobclickAgent.UMAnalyticsConfig(AirApplication.getInstance(), APP_DEBUG_KEY, CHANNEL_ID, MobclickAgent.EScenarioType.E_UM_NORMAL);
        } else {
            config = new MobclickAgent.UMAnalyticsConfig(AirApplication.getInstance(), APP_KEY, CHANNEL_ID, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
        MobclickAgent.startWithConfigure(config);
        // Turns off the SDK's automatic activity duration tracking, which is set right after the
        // agent is started.
        MobclickAgent.openActivityDurationTrack(false);
        // 只在 debug 版本打印 log
        MobclickAgent.setDebugMode(Config.IS_UMENG_DEBUG_MODE);
    }

    public static void count(Context context, AnalyticsEvent event) {
        MobclickAgent.onEvent(context, event.getEventId());
    }

    public static void count(Context context, AnalyticsEvent event, Map<String, String> map) {
        MobclickAgent.onEvent(context, event.getEventId(), map);
    }

}
