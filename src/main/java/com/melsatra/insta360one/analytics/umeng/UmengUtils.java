/*
 * Builds string key/value entries for analytics attributes: login state, location, language,
 * viewed user, post type, Wi-Fi, capture settings and live platform, which callers add with
 * addEntryToMap. Values are read from app singletons (LoginUser, AirApplication,
 * AirLanguageManager, AirCaptureManager) at call time, so each entry reflects state when it is
 * built. Two public helpers also turn share options into a share-type label and read a share
 * item's model.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCaptureManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.AbstractMap;
import java.util.Map;

public class UmengUtils {

    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_CITY = "city";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_USER_MODE = "userMode";
    private static final String KEY_POST_TYPE = "postType";
    private static final String KEY_WIFI_AVAILABLE = "wifiAvailable";

    private static final String KEY_BITRATE = "bitrate";
    private static final String KEY_FPS = "fps";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_EXPOSURE = "exposure";
    private static final String KEY_PLATFORM = "platform";

    /**
     * Returns without change when the map, the entry, or its key or value is null, so a getter
     * that yields a null value can be passed straight in; an existing key is overwritten.
     */
    public static void addEntryToMap(Map<String, String> map, Map.Entry<String, String> entry) {
        if (null == map || null == entry || null == entry.getKey() || null == entry.getValue()) {
            return;
        }
        map.put(entry.getKey(), entry.getValue());
    }

    /**
     * Login state is judged only by whether LoginUser.getInstance() is non-null.
     */
    static Map.Entry<String, String> getIsLoginEntry() {
        return new AbstractMap.SimpleEntry<>(KEY_IS_LOGIN,
                (LoginUser.getInstance() != null) ? "true" : "false");
    }

    /**
     * Falls back to "UnKnown" only when the location result itself is null; a present result with
     * a null country yields a null value, which addEntryToMap then drops.
     */
    static Map.Entry<String, String> getLocal() {
        if (AirApplication.getInstance().mFetchLocationResultData != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL,
                    AirApplication.getInstance().mFetchLocationResultData.country);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "UnKnown");
        }
    }

    /**
     * Same fallback rule as getLocal, applied to the city field.
     */
    static Map.Entry<String, String> getCity() {
        if (AirApplication.getInstance().mFetchLocationResultData != null) {
            return new AbstractMap.SimpleEntry<>(KEY_CITY,
                    AirApplication.getInstance().mFetchLocationResultData.city);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_CITY, "UnKnown");
        }
    }

    static Map.Entry<String, String> getLanguage() {
        return new AbstractMap.SimpleEntry<>(KEY_LANGUAGE,
                AirLanguageManager.getInstance().getCurrentLanguage().name());
    }

    /**
     * "Self" when CommunityUtils.isMySelf(userId) holds, otherwise "Custom".
     */
    static Map.Entry<String, String> getUserMode(int userId) {
        return new AbstractMap.SimpleEntry<>(KEY_USER_MODE,
                CommunityUtils.isMySelf(userId) ?  "Self" : "Custom");
    }

    /**
     * Maps post type codes 1 to 5 to labels; for example 3 gives "NormalPhoto", while 0 or 6 fall
     * to "UnKnown".
     */
    static Map.Entry<String, String> getPostType(int postType) {
        String postTypeStr = null;
        switch (postType) {
            case 1:
                postTypeStr = "PanoPhoto";
                break;
            case 2:
                postTypeStr = "PanoVideo";
                break;
            case 3:
                postTypeStr = "NormalPhoto";
                break;
            case 4:
                postTypeStr = "NormalVideo";
                break;
            case 5:
                postTypeStr = "Album";
                break;
            default:
                postTypeStr = "UnKnown";
                break;
        }
        return new AbstractMap.SimpleEntry<>(KEY_POST_TYPE, postTypeStr);
    }

    /**
     * Wi-Fi availability is sampled through SystemUtils each time this is called.
     */
    static Map.Entry<String, String> getWifiState() {
        boolean enable = SystemUtils.isWifiNetWorkAvailable();
        return new AbstractMap.SimpleEntry<>(KEY_WIFI_AVAILABLE, enable ? "true" : "false");
    }



    /**
     * The bitrate for the given mode and live platform is sent as a decimal string, so a value of
     * 4000 becomes "4000".
     */
    static Map.Entry<String, String> getBitrate(AirCaptureManager.CaptureMode captureMode, int livePlatform) {
        int bitrate = AirCaptureManager.getInstance().getBitrate(captureMode, livePlatform);
        return new AbstractMap.SimpleEntry<>(KEY_BITRATE, String.valueOf(bitrate));
    }

    /**
     * Always "30"; not read from the capture settings.
     */
    static Map.Entry<String, String> getFps() {
        return new AbstractMap.SimpleEntry<>(KEY_FPS, "30");
    }

    /**
     * Mode and platform are passed both to getCaptureResolution and again to getCustomizedName, so
     * the label can differ per platform for the same resolution.
     */
    static Map.Entry<String, String> getResolution(AirCaptureManager.CaptureMode captureMode, int livePlatform) {
        return new AbstractMap.SimpleEntry<>(KEY_RESOLUTION,
                AirCaptureManager.getInstance().getCaptureResolution(captureMode, livePlatform)
                        .getCustomizedName(captureMode, livePlatform));
    }

    /**
     * Uses the name of the exposure enum constant returned for the mode.
     */
    static Map.Entry<String, String> getExposure(AirCaptureManager.CaptureMode captureMode) {
        return new AbstractMap.SimpleEntry<>(KEY_EXPOSURE,
                AirCaptureManager.getInstance().getExposure(captureMode).name());
    }

    /**
     * Platform codes 0 to 3 map to names; for example 1 gives "PLATFORM_YOUTUBE", and any other
     * code keeps "UNKNOWN".
     */
    static Map.Entry<String, String> getLivePlatform(int livePlatform) {
        String str = "UNKNOWN";
        switch(livePlatform) {
            case 0:
                str = "PLATFORM_FACEBOOK";
                break;
            case 1:
                str = "PLATFORM_YOUTUBE";
                break;
            case 2:
                str = "PLATFORM_WEIBO";
                break;
            case 3:
                str = "PLATFORM_RTMP";
                break;
            default:
                break;
        }
        return new AbstractMap.SimpleEntry<>(KEY_PLATFORM, str);
    }

    /**
     * Non-pano files get a 2D label from isImage alone and type is ignored; pano files need a
     * matching type, so a pano video with TEMPLATE_ANIMATION matches no case and returns the empty
     * string. A null type with a pano file throws NullPointerException at the switch.
     */
    public static String getShareType(boolean fileIsPano, boolean isImage, ShareType type) {
        String shareType = "";
        if (fileIsPano) {
            if (isImage) { // pano image
                switch (type) {
                    case TEMPLATE_ANIMATION:
                        shareType = "pano_photo_animation";
                        break;
                    case PANORAMA360:
                        shareType = "pano_photo_pano";
                        break;
                    case LITTLE_STAR:
                        shareType = "pano_photo_little_stat";
                        break;
                }
            } else { // pano video
                switch (type) {
                    case PANORAMA360:
                        shareType = "pano_video_pano";
                        break;
                    case LITTLE_STAR:
                        shareType = "pano_video_little_star";
                        break;
                }
            }
        } else {// normal
            if (isImage) { // normal image
                shareType = "normal_photo_2d";
            } else { // normal video
                shareType = "normal_video_2d";
            }
        }
        return shareType;
    }

    /**
     * Returns the item's mModel field directly; a null item throws NullPointerException.
     */
    public static String getModel(final ShareItemSingleOriginal shareItemSingleOriginal) {
        return shareItemSingleOriginal.mModel;
    }
}
