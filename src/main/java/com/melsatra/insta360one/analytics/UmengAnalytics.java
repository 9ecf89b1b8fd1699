/*
 * Sends app usage events to the Umeng analytics agent. init configures and starts the agent, and
 * Config.IS_UMENG_DEBUG_MODE decides whether it gets the debug or the release app key. The three
 * count overloads first log the event id through the class logger, then forward the event to the
 * agent in one of three forms: bare, with string attributes, or with attributes plus a numeric
 * value.
 */
package com.melsatra.insta360one.analytics;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.Config;
import com.melsatra.insta360one.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengAnalytics {

    private static final Logger sLogger = Logger.getLogger(UmengAnalytics.class);
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String APP_DEBUG_KEY = "YOUR_UMENG_DEBUG_APP_KEY";
    private static final String CHANNEL_ID = "insta360";

    public static void init() {
        // Both branches use the same channel and the normal scenario type; only the app key
        // differs.
        MobclickAgent.UMAnalyticsConfig config = Config.IS_UMENG_DEBUG_MODE ?
                new MobclickAgent.UMAnalyticsConfig(AirApplication.getInstance(), APP_DEBUG_KEY, CHANNEL_ID, MobclickAgent.EScenarioType.E_UM_NORMAL) :
                new MobclickAgent.UMAnalyticsConfig(AirApplication.getInstance(), APP_KEY, CHANNEL_ID, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(config);
        // Turns off the agent's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void count(AnalyticsEvent event) {
        sLogger.d(event.getEventId());
        MobclickAgent.onEvent(AirApplication.getInstance(), event.getEventId());
    }

    public static void count(AnalyticsEvent event, Map<String, String> map) {
        // A null map throws NullPointerException here, before the agent is called.
        sLogger.d(event.getEventId() + ", " + map.toString());
        MobclickAgent.onEvent(AirApplication.getInstance(), event.getEventId(), map);
    }

    public static void count(AnalyticsEvent event, Map<String, String> map, int duration) {
        sLogger.d(event.getEventId() + ", " + map.toString() + ", value = " + duration);
        // The int goes to the agent as the event's numeric value, separate from the attribute map.
        MobclickAgent.onEventValue(AirApplication.getInstance(), event.getEventId(), map, duration);
    }

}
