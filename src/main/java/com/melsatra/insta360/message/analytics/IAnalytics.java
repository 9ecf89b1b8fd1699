/*
 * Declares the analytics backend the message module uses: activity and page lifecycle hooks, a
 * process-kill notice, and event counts keyed by MessageAnalyticsEvent with optional string
 * attributes and an integer value.
 */
package com.melsatra.insta360.message.analytics;

import android.content.Context;

import java.util.Map;

public interface IAnalytics {

    void onResume(Context context);

    void onPause(Context context);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void count(Context context, MessageAnalyticsEvent event);

    void count(Context context, MessageAnalyticsEvent event, Map<String, String> params);

    void count(Context context, MessageAnalyticsEvent event, Map<String, String> params, int value);

    void onKillProcess(Context context);

    void recordEventValue(Context context, MessageAnalyticsEvent event, Map<String, String> params, int value);

}
