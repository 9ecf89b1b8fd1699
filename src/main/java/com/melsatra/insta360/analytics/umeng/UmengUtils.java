/*
 * Builds single key/value entries that describe the user, the device and the capture settings,
 * ready to be added to analytics attribute maps. Each getter returns a new
 * AbstractMap.SimpleEntry. Its key is one of the private KEY_ constants, and its value is read
 * from a manager singleton or worked out from the arguments. addEntryToMap then copies an entry
 * into a target map and skips incomplete ones. No state is held between calls.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.util.SystemUtils;

import java.util.AbstractMap;
import java.util.Map;

public class UmengUtils {

    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_CITY = "city";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_WIFI_AVAILABLE = "wifiAvailable";
    private static final String KEY_BITRATE = "bitrate";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_FPS = "fps";
    private static final String KEY_EXPOSURE = "exposure";
    private static final String KEY_PLATFORM = "platform";

    /**
     * Nothing is added if the map, the entry, its key or its value is null, so an entry with a
     * missing value is dropped without notice. An entry whose key is already present overwrites
     * the earlier value.
     */
    public static void addEntryToMap(Map<String, String> map, Map.Entry<String, String> entry) {
        if (map != null
                && entry != null
                && entry.getKey() != null
                && entry.getValue() != null) {
            map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Login state comes only from whether LoginUser.getInstance() returns non-null, and is sent as
     * the text "true" or "false".
     */
    public static Map.Entry<String, String> getIsLoginEntry() {
        return new AbstractMap.SimpleEntry<>(KEY_IS_LOGIN, LoginUser.getInstance() != null ? "true" : "false");
    }

    /**
     * Falls back to "UnKnown" only when there is no location result at all. If a result exists but
     * its country is null, the entry's value is null and addEntryToMap will drop it.
     */
    public static Map.Entry<String, String> getLocal() {
        return Groups.getInstance().getFetchLocationResultData() != null ? new AbstractMap.SimpleEntry<>(KEY_LOCAL, Groups.getInstance().getFetchLocationResultData().country)
                : new AbstractMap.SimpleEntry<>(KEY_LOCAL, "UnKnown");
    }

    /**
     * Follows the same fallback rule as getLocal, using the result's city field, so a null city
     * also gives a null value.
     */
    public static Map.Entry<String, String> getCity() {
        return Groups.getInstance().getFetchLocationResultData() != null ? new AbstractMap.SimpleEntry<>(KEY_CITY, Groups.getInstance().getFetchLocationResultData().city)
                : new AbstractMap.SimpleEntry<>(KEY_CITY, "UnKnown");
    }

    public static Map.Entry<String, String> getLanguage() {
        return new AbstractMap.SimpleEntry<>(KEY_LANGUAGE, AirLanguageManager.getInstance().getCurrentLanguage().name());
    }

    public static Map.Entry<String, String> getWifiState() {
        return new AbstractMap.SimpleEntry<>(KEY_WIFI_AVAILABLE, SystemUtils.isWifiNetWorkAvailable() ? "true" : "false");
    }

    /**
     * The int bitrate from AirCaptureManager for this mode and platform is sent as decimal text,
     * for example 40 becomes "40".
     */
    public static Map.Entry<String, String> getBitrate(AirCaptureManager.CaptureMode mode, int platform) {
        return new AbstractMap.SimpleEntry<>(KEY_BITRATE, String.valueOf(AirCaptureManager.getInstance().getBitrate(mode, platform)));
    }

    /**
     * Always reports "30", because no capture setting is read.
     */
    public static Map.Entry<String, String> getFps() {
        return new AbstractMap.SimpleEntry<>(KEY_FPS, "30");
    }

    /**
     * Both arguments are used twice, once to pick the resolution and once to name it, so the label
     * matches the mode and platform asked for.
     */
    public static Map.Entry<String, String> getResolution(AirCaptureManager.CaptureMode mode, int platform) {
        return new AbstractMap.SimpleEntry<>(KEY_RESOLUTION, AirCaptureManager.getInstance().getCaptureResolution(mode, platform).getCustomizedName(mode, platform));
    }

    /**
     * The exposure is reported by the name of its enum constant.
     */
    public static Map.Entry<String, String> getExposure(AirCaptureManager.CaptureMode mode) {
        return new AbstractMap.SimpleEntry<>(KEY_EXPOSURE, AirCaptureManager.getInstance().getExposure(mode).name());
    }

    /**
     * The LiveManager platform constants serve as case labels, so they must be compile-time
     * constants. Any other platform value is reported as "UNKNOWN".
     */
    public static Map.Entry<String, String> getLivePlatform(int platform) {
        String name;
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                name = "PLATFORM_FACEBOOK";
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                name = "PLATFORM_YOUTUBE";
                break;
            case LiveManager.PLATFORM_WEIBO:
                name = "PLATFORM_WEIBO";
                break;
            case LiveManager.PLATFORM_RTMP:
                name = "PLATFORM_RTMP";
                break;
            default:
                name = "UNKNOWN";
                break;

        }
        return new AbstractMap.SimpleEntry<>(KEY_PLATFORM, name);
    }
}
