/*
 * Wraps the Umeng SDK for the app. init configures the SDK with the application context and a
 * fixed channel. It chooses the debug or release key and the SDK log switch from
 * Config.IS_UMENG_DEBUG_MODE. Each count overload first logs the event id, plus any attributes and
 * value, at debug level. It then forwards them to MobclickAgent with the same application context.
 */
package com.melsatra.insta360.analytics;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.util.Config;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengAnalytics {

    // 测试
    private static final String APP_DEBUG_KEY = "YOUR_UMENG_DEBUG_APP_KEY";

    // 正式
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    private static final String CHANNEL_ID = "insta360";

    private static final Logger sLogger = Logger.getLogger(UmengAnalytics.class);

    /**
     * 初始化
     */
    public static void init() {
        // The same flag later drives setLogEnabled, so debug mode gets both the debug key and SDK
        // logging.
        if (Config.IS_UMENG_DEBUG_MODE) {
            // The trailing null is the push secret argument, which is left unset here.
            UMConfigure.init(FrameworksApplication.getInstance(), APP_DEBUG_KEY, CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, null);
        } else {
            UMConfigure.init(FrameworksApplication.getInstance(), APP_KEY, CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        UMConfigure.setLogEnabled(Config.IS_UMENG_DEBUG_MODE);
        // 关闭自带的 Activity 时长统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Sends only the event id, with no attributes.
     */
    public static void count(AnalyticsEvent event) {
        sLogger.d(event.getEventId());
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId());
    }

    public static void count(AnalyticsEvent event, Map<String, String> map) {
        // map is dereferenced here for the log text, so a null map throws NullPointerException
        // before anything is sent.
        sLogger.d(event.getEventId() + ", " + map.toString());
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId(), map);
    }

    /**
     * onEventValue attaches value as the event's numeric measure alongside the attributes; calling
     * with 3 sends value 3.
     */
    public static void count(AnalyticsEvent event, Map<String, String> map, int value) {
        sLogger.d(event.getEventId() + ", " + map.toString() + ", value = " + value);
        MobclickAgent.onEventValue(FrameworksApplication.getInstance(), event.getEventId(), map, value);
    }
}
