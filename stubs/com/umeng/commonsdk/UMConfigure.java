package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for Umeng common 1.x (not served, and made for a newer analytics than the served
 * 6.1.4): starts that served analytics with the app key and channel.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    /**
     * The device type and push secret are unused in this stub, while Umeng's init uses them.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel,
                MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    public static void setLogEnabled(boolean enabled) {
        MobclickAgent.setDebugMode(enabled);
    }
}
