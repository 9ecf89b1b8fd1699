/*
 * Reports share-page actions to Umeng analytics through static methods and keeps no state between
 * calls. A typical method fills a HashMap with String attributes from its arguments. It then
 * appends context entries with UmengUtils.addEntryToMap from getLocal(), getLanguage() and
 * getIsLoginEntry(), and sends the map under one AnalyticsEvent. Upload and uploading methods call
 * a count overload that takes an extra int, an upload time or a duration. Several methods first
 * pass their checkbox flag through isChecked, which adjusts it for the "local" and
 * "insta_community" platforms before it is recorded.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengSharePageAnalytics {

    /**
     * 分享专辑 "排序"
     */
    public static void countShareAlbumSequence() {
        UmengAnalytics.count(AnalyticsEvent.ShareAlbum_Sequence);
    }

    /**
     * 分享专辑 "分享"
     *
     * @param music    音乐
     * @param hasTitle 标题
     */
    public static void countShareAlbumShare(String music, boolean hasTitle) {
        // music is stored unchanged, and HashMap accepts a null value. hasTitle is recorded as
        // "true" or "false".
        Map<String, String> map = new HashMap<>();
        map.put("music", music);
        map.put("hasTitle", "" + hasTitle);
        UmengAnalytics.count(AnalyticsEvent.ShareAlbum_Share, map);
    }

    /**
     * 分享页面 分享全景图
     */
    public static void countSharePagePanoImageClickShareBtn(boolean isChecked, int descriptionCount, String platform
            , boolean hasCustomCover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("descriptionCount", "" + descriptionCount);
        // The value goes through isChecked(), so platform "local" always records false and
        // "insta_community" always records true, whatever the user's checkbox was. Any other
        // platform records the argument as given.
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("platform", platform);
        // The context entries are added after the caller's keys. In a HashMap a later put with the
        // same key replaces the earlier value, so a context entry whose key matches one of these
        // would win.
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoImageClickShareBtn, map);
    }

    /**
     * 分享页面 分享小行星图
     */
    public static void countSharePageLittlePlanetPhotoClickShareBtn(boolean isChecked, int descriptionCount, String platform) {
        HashMap<String, String> map = new HashMap<>();
        // This event uses the same "isCheck" key and platform adjustment as the pano image event,
        // but it has no hasCustomCover entry.
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_LittlePlanetPhotoClickShareBtn, map);
    }

    /**
     * 分享页面 分享模版动画
     */
    public static void countSharePageTemplateAnimationClickShareBtn(boolean isChecked, int descriptionCount, String platform
            , String ratio, boolean hasCustomCover, String animation) {
        HashMap<String, String> map = new HashMap<>();
        // Unlike most share-button events, this uses the key "isChecked" and records the raw
        // argument, without the platform adjustment from isChecked().
        map.put("isChecked", "" + isChecked);
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // ratio and animation are stored as given after the context entries. A null String is kept
        // as a null value rather than the text "null".
        map.put("ratio", ratio);
        map.put("hasCustomCover", "" + hasCustomCover);
        map.put("animation", animation);
        UmengAnalytics.count(AnalyticsEvent.SharePage_TemplateAnimationClickShareBtn, map);
    }

    /**
     * 分享页面 分享画面视角图
     */
    public static void countSharePagePhotoShareTypeClickShareBtn(boolean isChecked, String shareType, String platform
            , boolean hasCustomCover) {
        HashMap<String, String> map = new HashMap<>();
        // In the photo and video share-type events, shareType takes the place of descriptionCount.
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("shareType", shareType);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PhotoShareTypeClickShareBtn, map);
    }

    /**
     * 分享页面 分享画面视角视频
     */
    public static void countSharePageVideoShareTypeClickShareBtn(boolean isChecked, String shareType, String platform
            , boolean hasCustomCover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("shareType", shareType);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_VideoShareTypeClickShareBtn, map);
    }

    /**
     * 分享页面 分享录屏视频
     */
    public static void countSharePageCapturedVideoClickShareBtn(boolean isChecked, int descriptionCount, String platform
            , boolean hasCustomCover) {
        HashMap<String, String> map = new HashMap<>();
        // Same attribute set as the pano image event: adjusted "isCheck", descriptionCount,
        // platform, the context entries and hasCustomCover.
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_CapturedVideoClickShareBtn, map);
    }

    /**
     * 分享页面 分享全景视频
     */
    public static void countSharePagePanoVideoClickShareBtn(boolean isChecked, int descriptionCount, String platform
            , boolean hasCustomCover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isCheck", "" + isChecked(platform, isChecked));
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoClickShareBtn, map);
    }

    /**
     * 分享页面 上传 INSTA360全景图成功
     */
    public static void countSharePagePanoPhotoUploadSuccess(String platform, int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // uploadTime is passed as the int argument of the count overload, not stored in the map.
        // The map carries the platform and the context entries.
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoPhotoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 上传 INSTA360全景视频成功
     */
    public static void countSharePagePanoVideoUploadSuccess(int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        // The map is left empty, so this event carries only uploadTime, with no platform or
        // context entries.
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 私密保存 上传 INSTA360全景视频
     */
    public static void countSharePagePanoVideoUploading(String platform, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // duration fills the same int slot that the success events use for uploadTime.
        UmengAnalytics.count(AnalyticsEvent.SharePage_PanoVideoUploading, map, duration);
    }

    /**
     * 分享页面 Facebook账号 分享全景图成功
     */
    public static void countSharePageFbPanoPhotoUploadSuccess(int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        // No platform entry here; the map holds only the three context entries.
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoPhotoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 Facebook账号 分享全景视频成功
     */
    public static void countSharePageFbPanoVideoUploadSuccess(int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        // Empty map, like the pano video success event; only uploadTime is sent.
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoVideoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 Facebook账号 分享非全景视频成功
     */
    public static void countSharePageFbWideAngleVideoUploadSuccess(int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        // Empty map; only uploadTime is sent.
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbWideAngleVideoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 私密保存 上传 非全景视频
     */
    public static void countSharePageFbWideAngleVideoUploading(String platform, int duration, String ratio) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // ratio is added after the context entries, alongside the platform, and duration goes in
        // the int slot.
        map.put("ratio", ratio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbWideAngleVideoUploading, map, duration);
    }

    /**
     * 分享页面 私密保存 上传 全景视频
     */
    public static void countSharePageFbPanoVideoUploading(String platform, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // Same shape as countSharePagePanoVideoUploading, sent under the Fb pano video uploading
        // event.
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbPanoVideoUploading, map, duration);
    }

    /**
     * 分享页面 Facebook账号 分享小行星图成功
     */
    public static void countSharePageFbLittlePlanetPhotoUploadSuccess(String platform, String ratio, int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // Little planet and template animation successes both record platform, context and ratio,
        // with uploadTime in the int slot.
        map.put("ratio", ratio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbLittlePlanetPhotoUploadSuccess, map, uploadTime);
    }

    /**
     * 分享页面 Facebook账号 分享模版动画成功
     */
    public static void countSharePageFbTemplateAnimationUploadSuccess(String platform, String ratio, int uploadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // Same attributes as the little planet success; only the event differs.
        map.put("ratio", ratio);
        UmengAnalytics.count(AnalyticsEvent.SharePage_FbTemplateAnimationUploadSuccess, map, uploadTime);
    }


    /**
     * 分享页面 点击分享到Facebook按钮
     */
    public static void countSharePageShareFacebookPanoVideo(boolean isOverLimit) {
        HashMap<String, String> map = new HashMap<>();
        // Records only the over-limit flag and the login entry, without the locale or language
        // context.
        map.put("isOverLimit", "" + isOverLimit);
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_ShareFacebookPanoVideo, map);
    }

    /**
     * 分享页面 主动点击热门标签切换开关
     */
    public static void countSharePageClickHotTagButton(boolean isChecked, String shareType, String platform) {
        HashMap<String, String> map = new HashMap<>();
        // Records the raw switch state under "isChecked"; the platform adjustment is not applied.
        map.put("isChecked", "" + isChecked);
        map.put("shareType", shareType);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_ClickHotTagButton, map);
    }

    /**
     * 分享页面 用户主动选择热门标签
     */
    public static void countSharePageChooseHotTag(String tag, boolean isChecked, String shareType, String platform) {
        HashMap<String, String> map = new HashMap<>();
        // tag is stored as given, so each distinct tag string becomes its own attribute value.
        map.put("tag", tag);
        map.put("isChecked", "" + isChecked);
        map.put("shareType", shareType);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_ChooseHotTag, map);
    }

    /**
     * 非360相机分享视频
     */
    public static void countSharePageNon360ShareVideo(boolean isChecked, int descriptionCount, String platform
            , boolean hasCustomCover, String model) {
        HashMap<String, String> map = new HashMap<>();
        // Records the raw flag under "isChecked" and adds the model argument as given, with no
        // platform adjustment.
        map.put("isChecked", "" + isChecked);
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("hasCustomCover", "" + hasCustomCover);
        map.put("model", model);
        UmengAnalytics.count(AnalyticsEvent.SharePage_Non360_ShareVideo, map);
    }

    /**
     * 非360相机分享照片
     */
    public static void countSharePageNon360SharePhoto(boolean isChecked, int descriptionCount, String platform) {
        HashMap<String, String> map = new HashMap<>();
        // Same as the video event but without hasCustomCover or model.
        map.put("isChecked", "" + isChecked);
        map.put("descriptionCount", "" + descriptionCount);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengAnalytics.count(AnalyticsEvent.SharePage_Non360_SharePhoto, map);
    }

    /**
     * 分享页面 点击封面
     */
    public static void countSharePageCover(String shareType, String platform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("shareType", shareType);
        map.put("platform", platform);
        // The two cover events add locale and language but no login entry.
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengAnalytics.count(AnalyticsEvent.SharePage_Cover, map);
    }

    /**
     * 选择封面页面 点击"完成"
     */
    public static void countSharePageCoverConfirm(String shareType, String platform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("shareType", shareType);
        map.put("platform", platform);
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        // Same attributes as countSharePageCover, sent under the confirm event.
        UmengAnalytics.count(AnalyticsEvent.SharePage_CoverConfirm, map);
    }

    /**
     * 分享页面 选中照片导出按钮
     */
    public static void countSharePagePhotoExport(String shareType) {
        HashMap<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        // shareType is put after the context entries, so it would replace a context entry with the
        // same key.
        map.put("shareType", shareType);
        UmengAnalytics.count(AnalyticsEvent.SharePage_PhotoExport, map);
    }

    /**
     * 分享页面 选中视频导出
     */
    public static void countSharePageVideoExport(String shareType) {
        HashMap<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        map.put("shareType", shareType);
        // Same shape as the photo export event, sent under the video export event.
        UmengAnalytics.count(AnalyticsEvent.SharePage_VideoExport, map);
    }

    /**
     * 上传失败
     */
    public static void countSharePageShareError(int errorCode, int error) {
        HashMap<String, String> map = new HashMap<>();
        // Both codes are joined into one string in the form errorCode(error). For example,
        // errorCode 3 and error 500 record "3(500)", so each distinct pair shows up as a separate
        // value.
        map.put("errorCode", "" + errorCode + "(" + error + ")");
        UmengAnalytics.count(AnalyticsEvent.SharePage_ShareError, map);
    }

    /**
     * 分享到新的平台后，跳出的确认框中的"分享开关"是否选中，如果是分享给本地，不算，分享平台是2.0,算勾选
     */
    public static boolean isChecked(String platform, boolean isChecked) {
        // platform must be non-null, since equals is called on it. "local" forces false and
        // "insta_community" forces true. Any other string returns the argument unchanged; for
        // example, ("other", false) returns false and ("other", true) returns true.
        if (platform.equals("local")) {
            isChecked = false;
        } else if (platform.equals("insta_community")) {
            isChecked = true;
        }
        return isChecked;
    }

}
