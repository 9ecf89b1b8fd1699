package com.melsatra.insta360.message.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Forwards every call to the Umeng MobclickAgent, using the enum's event id as the Umeng event id.
 */
public class UmengAnalytics implements IAnalytics {


    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void count(Context context, MessageAnalyticsEvent event) {
        MobclickAgent.onEvent(context, event.getEventId());
    }

    @Override
    public void count(Context context, MessageAnalyticsEvent event, Map<String, String> params) {
        MobclickAgent.onEvent(context, event.getEventId(), params);
    }

    /**
     * Despite the name, the four-argument count reports a numeric value with the event, not a
     * repeat count.
     */
    @Override
    public void count(Context context, MessageAnalyticsEvent event, Map<String, String> params, int value) {
        MobclickAgent.onEventValue(context, event.getEventId(), params, value);
    }

    @Override
    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    @Override
    public void recordEventValue(Context context, MessageAnalyticsEvent event, Map<String, String> params, int value) {
        // Makes the same Umeng call as the four-argument count; value is the numeric value
        // attached to the event.
        MobclickAgent.onEventValue(context, event.getEventId(), params, value);
    }

}
