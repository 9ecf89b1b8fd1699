/*
 * Records share-page analytics events, each call building a fresh string map of attributes and
 * passing it to UmengAnalytics.count. The public entry points countShareType, countUploadType,
 * countFbVideoUploading, countSharePanoVideoUploading and countShareShareFacebookPanoVideo pick
 * events from the photo or video flag, the ShareType and the platform string, and hand off to
 * private builders. Most builders add a platform key and then merge the locale, language and login
 * entries from UmengUtils. Booleans and ints are stored as text through "" + concatenation. The
 * class keeps no state between calls, so calls can come in any order.
 */
package com.melsatra.insta360.share.analytics;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.analytics.umeng.UmengUtils;
import com.melsatra.insta360.share.model.single.ShareType;

import java.util.HashMap;
import java.util.Map;

public class UmengShareAnalytics {

    /**
     * Counts the event with no attribute map.
     */
    public static void countShareAlbumSequence() {
        UmengAnalytics.count(AnalyticsEvent.ShareAlbum_Sequence);
    }

    /**
     * The music string is stored as given, and hasTitle becomes "true" or "false".
     */
    public static void countShareAlbumShare(String music, boolean hasTitle) {
        Map<String, String> args = new HashMap<>();
        args.put("music", music);
        args.put("hasTitle", "" + hasTitle);
        UmengAnalytics.count(AnalyticsEvent.ShareAlbum_Share, args);
    }

    /**
     * isCheck goes through isChecked, so platform "local" always reports false and "community"
     * always reports true, whatever the caller passed.
     */
    private static void countSharePanoImageClickShareBtn(boolean isCheck, int descriptionCount, String type, boolean hasCustomCover) {
        HashMap<String, String> args = new HashMap<>();
        args.put("descriptionCount", "" + descriptionCount);
        args.put("isCheck", "" + isChecked(type, isCheck));
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoImageClickShareBtn, args);
    }

    /**
     * Same attributes as the panorama image builder, without hasCustomCover.
     */
    private static void countShareLittlePlanetPhotoClickShareBtn(boolean isCheck,
                                                                 int descriptionCount, String type) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isCheck", "" + isChecked(type, isCheck));
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_LittlePlanetPhotoClickShareBtn, args);
    }

    /**
     * Stores the caller's isCheck unchanged under the key isChecked, without the isChecked
     * platform override used by the panorama builders.
     */
    private static void countShareTemplateAnimationClickShareBtn(boolean isCheck, int descriptionCount, String type, String aspectRatio, boolean hasCustomCover, String anim) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isChecked", "" + isCheck);
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        // aspectRatio comes in as the "WxH" text that countShareType builds from width and height.
        args.put("ratio", aspectRatio);
        args.put("hasCustomCover", "" + hasCustomCover);
        args.put("animation", anim);
        UmengAnalytics.count(AnalyticsEvent.SharePage_TemplateAnimationClickShareBtn, args);
    }

    /**
     * shareType is the ShareType constant name passed by countShareType, and the isChecked
     * override applies to platform.
     */
    private static void countSharePhotoShareTypeClickShareBtn(boolean isCheck, String shareType, String platform, boolean hasCustomCover) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isCheck", "" + isChecked(platform, isCheck));
        args.put("shareType", shareType);
        args.put("platform", platform);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PhotoShareTypeClickShareBtn, args);
    }

    /**
     * Video counterpart of the photo share-type event, with the same keys and the same isChecked
     * override.
     */
    private static void countShareVideoShareTypeClickShareBtn(boolean isCheck, String shareType, String platform, boolean hasCustomCover) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isCheck", "" + isChecked(platform, isCheck));
        args.put("shareType", shareType);
        args.put("platform", platform);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_VideoShareTypeClickShareBtn, args);
    }

    /**
     * Reached from countShareType for a video with ShareType LITTLE_STAR.
     */
    private static void countShareCapturedVideoClickShareBtn(boolean isCheck, int descriptionCount, String type, boolean hasCustomCover) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isCheck", "" + isChecked(type, isCheck));
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_CapturedVideoClickShareBtn, args);
    }

    /**
     * 双镜头全景视频导出成功
     */
    private static void countSharePanoVideoClickShareBtn(boolean isCheck, int descriptionCount, String type, boolean hasCustomCover) {
        // Reached from countShareType for a video with ShareType PANORAMA360, and isCheck again
        // passes through the isChecked override.
        HashMap<String, String> args = new HashMap<>();
        args.put("isCheck", "" + isChecked(type, isCheck));
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoClickShareBtn, args);
    }

    /**
     * value is given to count as its numeric argument; countUploadType passes its second here for
     * non-Facebook panorama photos.
     */
    private static void countSharePanoPhotoUploadSuccess(String shareTargetId, int value) {
        HashMap<String, String> args = new HashMap<>();
        args.put("platform", shareTargetId);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoPhotoUploadSuccess, args, value);
    }

    /**
     * Sends an empty map, so no platform, locale, language or login entries go with the value.
     */
    private static void countSharePanoVideoUploadSuccess(int value) {
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoUploadSuccess, new HashMap<String, String>(), value);
    }

    /**
     * Records only when the share is a video and shareType is PANORAMA360; second is the count
     * value, and every other combination does nothing.
     */
    public static void countSharePanoVideoUploading(boolean isPhoto, ShareType shareType, String platform, int second) {
        if (!isPhoto) {
            if (shareType == ShareType.PANORAMA360) {
                HashMap<String, String> args = new HashMap<>();
                args.put("platform", platform);
                UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
                UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
                UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
                UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoUploading, args, second);
            }
        }
    }

    /**
     * Has no platform key, because the caller only reaches this for the "facebook" platform.
     */
    private static void countShareFbPanoPhotoUploadSuccess(int value) {
        HashMap<String, String> args = new HashMap<>();
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoPhotoUploadSuccess, args, value);
    }

    /**
     * Empty map, with only the numeric value recorded.
     */
    private static void countShareFbPanoVideoUploadSuccess(int value) {
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoVideoUploadSuccess, new HashMap<String, String>(), value);
    }

    /**
     * Reached from countUploadType for a Facebook video with ShareType LITTLE_STAR; the map is
     * empty.
     */
    private static void countShareFbWideAngleVideoUploadSuccess(int value) {
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbWideAngleVideoUploadSuccess, new HashMap<String, String>(), value);
    }

    /**
     * ratio is the "WxH" text that countFbVideoUploading builds from the video size, and second is
     * the count value.
     */
    private static void countShareFbWideAngleVideoUploading(String shareTargetId, int second, String ratio) {
        HashMap<String, String> args = new HashMap<>();
        args.put("platform", shareTargetId);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("ratio", ratio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbWideAngleVideoUploading, args, second);
    }

    /**
     * Facebook panorama video progress, with platform plus the UmengUtils entries and second as
     * the count value.
     */
    private static void countShareFbPanoVideoUploading(String shareTargetId, int second) {
        HashMap<String, String> args = new HashMap<>();
        args.put("platform", shareTargetId);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoVideoUploading, args, second);
    }

    /**
     * ratio is built by countUploadType, for example 1080 and 1080 giving "1080x1080".
     */
    private static void countShareFbLittlePlanetPhotoUploadSuccess(String shareTargetId, String ratio, int value) {
        HashMap<String, String> args = new HashMap<>();
        args.put("platform", shareTargetId);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("ratio", ratio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbLittlePlanetPhotoUploadSuccess, args, value);
    }

    /**
     * Same layout as the little-planet Facebook event, for TEMPLATE_ANIMATION photos.
     */
    private static void countShareFbTemplateAnimationUploadSuccess(String shareTargetId, String aspectRatio, int value) {
        HashMap<String, String> args = new HashMap<>();
        args.put("platform", shareTargetId);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("ratio", aspectRatio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbTemplateAnimationUploadSuccess, args, value);
    }

    /**
     * shareTargetId must be non-null, since equals is called on it. The event fires only for
     * Facebook panorama videos and carries just isOverLimit and the login entry.
     */
    public static void countShareShareFacebookPanoVideo(String shareTargetId, ShareType shareType, boolean isOverState, boolean isVideo) {
        if (shareTargetId.equals("facebook")) {
            if (shareType == ShareType.PANORAMA360) {
                if (isVideo) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("isOverLimit", "" + isOverState);
                    UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
                    UmengAnalytics.count(AnalyticsEvent.SharePage_ShareFacebookPanoVideo, args);
                }
            }
        }
    }

    /**
     * Stores the raw isCheck under isChecked, with no platform override.
     */
    public static void countShareClickHotTagButton(boolean isCheck, String shareType, String shareChannel) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isChecked", "" + isCheck);
        args.put("shareType", shareType);
        args.put("platform", shareChannel);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_ClickHotTagButton, args);
    }

    /**
     * Like the hot-tag click event, with the chosen tag name added under "tag".
     */
    public static void countShareChooseHotTag(String hotTagName, boolean isCheck, String shareType, String shareChannel) {
        HashMap<String, String> args = new HashMap<>();
        args.put("tag", hotTagName);
        args.put("isChecked", "" + isCheck);
        args.put("shareType", shareType);
        args.put("platform", shareChannel);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_ChooseHotTag, args);
    }

    /**
     * 非360video导出成功事件监听
     */
    private static void countShareNon360ShareVideo(boolean isCheck, int descriptionCount, String type, boolean hasCustomCover,String model) {
        // Reached from countShareType for a video with ShareType NORMAL; it stores the raw isCheck
        // and also records model.
        HashMap<String, String> args = new HashMap<>();
        args.put("isChecked", "" + isCheck);
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("hasCustomCover", "" + hasCustomCover);
        // model is stored as passed by countShareType's last argument.
        args.put("model",model);
        UmengAnalytics.count(AnalyticsEvent.SharePage_Non360_ShareVideo, args);
    }

    /**
     * 非双镜头的照片导出
     */
    private static void countShareNon360SharePhoto(boolean isCheck, int descriptionCount, String type) {
        // Reached from countShareType for a photo with ShareType NORMAL, and isCheck is stored
        // raw.
        HashMap<String, String> args = new HashMap<>();
        args.put("isChecked", "" + isCheck);
        args.put("descriptionCount", "" + descriptionCount);
        args.put("platform", type);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_Non360_SharePhoto, args);
    }

    /**
     * Adds locale and language but no login entry.
     */
    public static void countShareCover(String shareType, String shareChannel) {
        HashMap<String, String> args = new HashMap<>();
        args.put("shareType", shareType);
        args.put("platform", shareChannel);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengAnalytics.count(AnalyticsEvent.SharePage_Cover, args);
    }

    /**
     * Same attributes as the cover event, for the confirm action.
     */
    public static void countShareCoverConfirm(String shareType, String shareChannel) {
        HashMap<String, String> args = new HashMap<>();
        args.put("shareType", shareType);
        args.put("platform", shareChannel);
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengAnalytics.count(AnalyticsEvent.SharePage_CoverConfirm, args);
    }

    /**
     * 照片导出
     */
    private static void countSharePhotoExport(String shareType) {
        // shareType is the label from UmengShareUtils.getShareType, so it may be empty for
        // combinations that method does not map.
        HashMap<String, String> args = new HashMap<>();
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("shareType", shareType);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PhotoExport, args);
    }

    /**
     * 视频导出
     */
    private static void countShareVideoExport(String shareType) {
        // Video counterpart of the photo export event, reached from countShareType only when the
        // platform is "local".
        HashMap<String, String> args = new HashMap<>();
        UmengUtils.addEntryToMap(args, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(args, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(args, UmengUtils.getIsLoginEntry());
        args.put("shareType", shareType);
        UmengAnalytics.count(AnalyticsEvent.SharePage_VideoExport, args);
    }

    public static void countShareShareError(int error, int subError) {
        HashMap<String, String> args = new HashMap<String, String>();
        // Error 3 with subError 7 gives errorCode "3(7)".
        args.put("errorCode", "" + error + "(" + subError + ")");
        UmengAnalytics.count(AnalyticsEvent.SharePage_ShareError, args);
    }

    /**
     * 分享类型
     */
    public static void countShareType(boolean photo, boolean isPano, boolean isCheck, int descriptionCount, String type, boolean hasCustomCover, ShareType type_share, int aspectRatioWidth, int aspectRatioHeight, String anim,String model) {
        //双镜头照片导出
        if (photo && ShareType.PANORAMA360.equals(type_share)) {
            // At most one event fires from this else-if chain, chosen by photo and type_share; a
            // video with TEMPLATE_ANIMATION, or any other ShareType, fires none.
            countSharePanoImageClickShareBtn(isCheck, descriptionCount, type, hasCustomCover);
        //小行星导出
        } else if (photo && ShareType.LITTLE_STAR.equals(type_share)) {
            countShareLittlePlanetPhotoClickShareBtn(isCheck, descriptionCount, type);
        //时光相册导出
        } else if (photo && ShareType.TEMPLATE_ANIMATION.equals(type_share)) {
            // Width 1920 and height 1080 give "1920x1080".
            String aspectRatio = aspectRatioWidth + "x" + aspectRatioHeight;
            countShareTemplateAnimationClickShareBtn(isCheck, descriptionCount, type, aspectRatio, hasCustomCover, anim);
        //广角视频导出
        } else if (!photo && ShareType.LITTLE_STAR.equals(type_share)) {
            countShareCapturedVideoClickShareBtn(isCheck, descriptionCount, type, hasCustomCover);
        //双镜头视频导出
        } else if (!photo && ShareType.PANORAMA360.equals(type_share)) {
            countSharePanoVideoClickShareBtn(isCheck, descriptionCount, type, hasCustomCover);
        } else if (!photo && ShareType.NORMAL.equals(type_share)) {
            countShareNon360ShareVideo(isCheck, descriptionCount, type, hasCustomCover,model);
        }else if (photo && ShareType.NORMAL.equals(type_share)) {
            countShareNon360SharePhoto(isCheck, descriptionCount, type);
        }
        // These checks run apart from the chain above, so a panorama share also records a
        // share-type event. type_share must be non-null when isPano is true, because name() is
        // called on it.
        if (isPano && photo) {
            countSharePhotoShareTypeClickShareBtn(isCheck, type_share.name(), type, hasCustomCover);
        }
        if (isPano && !photo) {
            countShareVideoShareTypeClickShareBtn(isCheck, type_share.name(), type, hasCustomCover);
        }
        // type must be non-null. A "local" share also records an export event, so one call can
        // record up to three events: one from the chain, one share-type event and one export.
        if (type.equals("local")) {
            if (!photo){
                countShareVideoExport(UmengShareUtils.getShareType(isPano,photo,type_share));
            }else{
                countSharePhotoExport(UmengShareUtils.getShareType(isPano,photo,type_share));
            }
        }
    }

    /**
     * second is passed as the count value. Facebook shares go to the Fb variants, while other
     * platforms are counted only for panorama photos and panorama videos; every other combination
     * records nothing.
     */
    public static void countUploadType(int second, boolean photo, ShareType type_share, String type, int aspectRatioWidth, int aspectRatioHeight) {
        if (photo && ShareType.PANORAMA360.equals(type_share)) {
            if (type.equals("facebook")) {
                countShareFbPanoPhotoUploadSuccess(second);
            } else {
                countSharePanoPhotoUploadSuccess(type, second);
            }
        } else if (photo && ShareType.LITTLE_STAR.equals(type_share)) {
            if (type.equals("facebook")) {
                // The ratio comes from the width and height, for example 1080 and 1920 giving
                // "1080x1920".
                String aspectRatio = aspectRatioWidth + "x" + aspectRatioHeight;
                countShareFbLittlePlanetPhotoUploadSuccess(type, aspectRatio, second);
            }
        } else if (photo && ShareType.TEMPLATE_ANIMATION.equals(type_share)) {
            if (type.equals("facebook")) {
                countShareFbTemplateAnimationUploadSuccess(type, aspectRatioWidth + "x" + aspectRatioHeight, second);
            }
        } else if (!photo && ShareType.LITTLE_STAR.equals(type_share)) {
            if (type.equals("facebook")) {
                // The value is recorded with an empty map, so no ratio goes with a Facebook
                // LITTLE_STAR video upload.
                countShareFbWideAngleVideoUploadSuccess(second);
            }
        } else if (!photo && ShareType.PANORAMA360.equals(type_share)) {
            if (type.equals("facebook")) {
                countShareFbPanoVideoUploadSuccess(second);
            } else {
                // Non-Facebook panorama video uploads carry no attributes, only the value.
                countSharePanoVideoUploadSuccess(second);
            }
        }
    }

    public static void countFbVideoUploading(String type, ShareType type_share, boolean isVideo, boolean isPano, int videoWidth, int videoHeight, int second) {
        // All four conditions must hold: a Facebook video, with isPano set and a type of
        // PANORAMA360 or LITTLE_STAR. LITTLE_STAR video is sent as the wide-angle event.
        if (type.equals("facebook")) {
            if (isVideo) {
                if (isPano) {
                    if (type_share == ShareType.PANORAMA360) {
                        countShareFbPanoVideoUploading(type, second);
                    } else if (type_share == ShareType.LITTLE_STAR) {
                        String aspectRatio = videoWidth + "x" + videoHeight;
                        countShareFbWideAngleVideoUploading(type, second, aspectRatio);
                    }
                }
            }
        }
    }

    /**
     * A switch on a null platform throws NullPointerException. Platforms other than "local" and
     * "community" return isCheck unchanged, so ("local", true) gives false and ("facebook", true)
     * gives true.
     */
    private static boolean isChecked(String platform, boolean isCheck) {
        switch (platform) {
            case "local":
                isCheck = false;
                break;
            case "community":
                isCheck = true;
                break;
        }
        return isCheck;
    }
}
