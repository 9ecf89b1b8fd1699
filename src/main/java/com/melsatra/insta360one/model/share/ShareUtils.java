/*
 * Static helpers that decide how a photo or video work is shared to a chosen target. They pick
 * which output types are offered, whether the output is sent as an uploaded file or as a link, and
 * which extra fields, checkboxes, cover entry and progress phases the UI shows. They also map
 * produced items to upload keys, thumbnails and export paths. Most decisions start from
 * getShareWay, which asks the target whether it accepts the output (photo or video, panoramic or
 * flat, derived from the ShareType) as a file, and otherwise answers LINK. Many methods test local
 * export and the community target first and return early, so the share-way switch only covers
 * third-party targets. Export cache keys are MD5 hashes of the source, the output settings and the
 * current logo id, so changing any of these yields a new key.
 */
package com.melsatra.insta360one.model.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360one.model.api.airresult.struct.ApiThumb;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLogoManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.item.ShareItemSingleCover;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360one.model.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.target.ShareTarget_Facebook;
import com.melsatra.insta360one.model.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360one.model.share.target.ShareTarget_Instagram;
import com.melsatra.insta360one.model.share.target.ShareTarget_Line;
import com.melsatra.insta360one.model.share.target.ShareTarget_Link;
import com.melsatra.insta360one.model.share.target.ShareTarget_Local;
import com.melsatra.insta360one.model.share.target.ShareTarget_NeoShare;
import com.melsatra.insta360one.model.share.target.ShareTarget_SnapChat;
import com.melsatra.insta360one.model.share.target.ShareTarget_VeeR;
import com.melsatra.insta360one.model.share.target.ShareTarget_Weibo;
import com.melsatra.insta360one.model.share.target.ShareTarget_Youtube;
import com.melsatra.insta360one.util.AirDBHelper;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.MD5Util;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import io.realm.Realm;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareUtils {

    private static final Logger sLogger = Logger.getLogger(ShareUtils.class);

    /**
     * Phases a share can go through; isApplyCurrentProgressType decides which of them apply to a
     * given target, type and work.
     */
    public enum ProgressType {
        EXPORT,
        UPLOAD,
        SHARE
    }

    public enum ExportFolder {
        CACHE,
        DCIM,
        NON360
    }

    public enum ShareResult {
        SHARE_LINK_TO_INSTA_COMMUNITY,
        SHARE_LINK_WITH_CALLBACK,
        SHARE_LINK,
        SHARE_RESOURCE,
        LOCAL_EXPORT,
        LOCAL_SHARE_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA
    }

    /**
     * RESOURCE means the target receives the exported file itself; LINK means it receives a link.
     * getShareWay makes this choice.
     */
    public enum ShareWay {
        LINK,
        RESOURCE
    }

    /**
     * Limit in seconds, compared against a duration in isShareOverLimit; 20 * 60 gives 1200 s.
     */
    public static final long FACEBOOK_MAX_UPLOAD_DURATION = 20 * 60;
    /**
     * Limit in megabytes, compared against the estimated size after conversion to MB in
     * isShareOverLimit.
     */
    public static final int FACEBOOK_MAX_UPLOAD_SIZE = 1024;

    /**
     * 圆球双星模版默认时长9.8s
     */
    public static final int SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION = 9800;

    /**
     * 小行星截图默认fov
     */
    public static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV = 135d;
    public static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE = 750d;

    /**
     * 魔界3D截图默认fov
     */
    public static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV = 100d;
    public static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE = 1044d;

    /**
     * 分辨率对应的NORMAL码率缩放
     */
    public static final int LOCAL_BITRATE_SCALE = 5;

    public static final int SETTINGS_FILE_HEIGHT_HIGH = 1504;
    public static final int SETTINGS_FILE_HEIGHT_MIDDLE = 1280;
    public static final int SETTINGS_FILE_HEIGHT_LOW = 960;


    /**
     * Local export gets its own title; every other target gets the "share to" text followed by the
     * target's name, with a space between them.
     */
    public static String getTitleText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return AirApplication.getInstance().getResources().getString(R.string.export_to_local);
        }

        return AirApplication.getInstance().getResources().getString(R.string.share_to) + " " + shareTarget.getName();
    }

    /**
     * Local export shows the export title; every other target shows the export-and-share label.
     */
    public static String getExportText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return AirApplication.getInstance().getResources().getString(R.string.export_title);
        }

        return AirApplication.getInstance().getResources().getString(R.string.export_share);
    }

    /**
     * Builds the output types offered, in the order TEMPLATE_ANIMATION, PANORAMA360, LITTLE_STAR,
     * leaving out each one a target does not take. A flat work only ever gets NORMAL. For example,
     * a panoramic photo for Instagram yields TEMPLATE_ANIMATION and LITTLE_STAR, a panoramic video
     * for VeeR yields only PANORAMA360, and a panoramic photo for VeeR yields an empty list.
     */
    public static List<ShareType> getShareTypeList(ShareTarget shareTarget, AirWork work) {
        List<ShareType> shareTypes = new ArrayList<>();

        if (work.isUnPanorama()) {
            shareTypes.add(ShareType.NORMAL);
        } else {
            // Photos can be turned into a template animation; videos cannot, so the video branch
            // below never offers it.
            if (work.isPhoto()) {
                if (!(shareTarget instanceof ShareTarget_VeeR)) {
                    shareTypes.add(ShareType.TEMPLATE_ANIMATION);
                }
                if (!(shareTarget instanceof ShareTarget_Instagram)
                        && !(shareTarget instanceof ShareTarget_SnapChat)
                        && !(shareTarget instanceof ShareTarget_Youtube)
                        && !(shareTarget instanceof ShareTarget_VeeR)) {
                    shareTypes.add(ShareType.PANORAMA360);
                }
                if (!(shareTarget instanceof ShareTarget_Youtube) && !(shareTarget instanceof ShareTarget_VeeR)) {
                    shareTypes.add(ShareType.LITTLE_STAR);
                }
            } else {
                if (!(shareTarget instanceof ShareTarget_Instagram)
                        && !(shareTarget instanceof ShareTarget_SnapChat)) {
                    shareTypes.add(ShareType.PANORAMA360);
                }
                if (!(shareTarget instanceof ShareTarget_VeeR)) {
                    shareTypes.add(ShareType.LITTLE_STAR);
                }
            }
        }

        return shareTypes;
    }

    /**
     * Returns one localized label per type in the same order, so index i of the result labels
     * index i of shareTypes.
     */
    public static List<String> getShareTypeDatas(AirWork work, List<ShareType> shareTypes){
        List<String> shareTypeDatas = new ArrayList<>();
        for(int i = 0; i < shareTypes.size(); i++) {
            int resId = ShareUtils.getShareTypeResId(work, shareTypes.get(i));
            shareTypeDatas.add(AirApplication.getInstance().getResources().getString(resId));
        }

        return shareTypeDatas;
    }

    /**
     * Starts from the panorama label so that any type without a case still gets a label. Each case
     * picks the photo or video wording from the work.
     */
    private static int getShareTypeResId(AirWork work, ShareType shareType) {
        int shareTypeResId = R.string.panorama;
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                shareTypeResId = R.string.template_animation;
                break;
            case PANORAMA360:
                shareTypeResId = work.isPhoto() ? R.string.panorama : R.string.panorama_video;
                break;
            case LITTLE_STAR:
                shareTypeResId = work.isPhoto() ? R.string.little_star_cut : R.string.wide_angle_video;
                break;
            case NORMAL:
                shareTypeResId = work.isPhoto() ? R.string.normal_photo : R.string.normal_video;
                break;
        }
        return shareTypeResId;
    }

    /**
     * Returns PANORAMA360 for the listed targets and for NeoShare, and null for any other target,
     * so callers must handle a null default.
     */
    public static ShareType getShareTypeDefault(ShareTarget shareTarget, AirWork work) {
        if (shareTarget instanceof ShareTarget_Local
                || shareTarget instanceof ShareTarget_InstaCommunity
                || shareTarget instanceof ShareTarget_Facebook
                || shareTarget instanceof ShareTarget_Weibo
                || shareTarget instanceof ShareTarget_Line
                || shareTarget instanceof ShareTarget_Link) {
            return ShareType.PANORAMA360;
        } else if (shareTarget instanceof ShareTarget_NeoShare) {
            return ShareType.PANORAMA360;
        }
        return null;
    }

    /**
     * Picks the description by type, then by photo or video, then by export or share. A non-photo
     * work with TEMPLATE_ANIMATION skips the break and falls through into the PANORAMA360 case, so
     * it gets the panorama video text. NORMAL keeps the initial panorama_share resource.
     */
    public static int getDescriptionResId(ShareTarget shareTarget, ShareType shareType, AirWork specificAirWork) {
        int resId = R.string.panorama_share;
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                if (specificAirWork.isPhoto()) {
                    if (isExportBehavior(shareTarget)) {
                        resId = R.string.export_template_animation_desc;
                    } else {
                        resId = R.string.share_template_animation_desc;
                    }
                    break;
                }
            case PANORAMA360:
                if (specificAirWork.isPhoto()) {
                    if (isExportBehavior(shareTarget)) {
                        resId = R.string.export_pano_photo_desc;
                    } else {
                        resId = R.string.share_pano_photo_desc;
                    }
                } else {
                    if (isExportBehavior(shareTarget)) {
                        resId = R.string.export_pano_video_desc;
                    } else {
                        resId = R.string.share_pano_video_desc;
                    }
                }
                break;
            case LITTLE_STAR:
                if (specificAirWork.isPhoto()) {
                    if (isExportBehavior(shareTarget)) {
                        resId = R.string.export_litle_star_photo_desc;
                    } else {
                        resId = R.string.share_litle_star_photo_desc;
                    }
                } else {
                    if (isExportBehavior(shareTarget)) {
                        resId = R.string.export_litle_star_video_desc;
                    } else {
                        resId = R.string.share_litle_star_video_desc;
                    }
                }
                break;
            case NORMAL:
                break;
        }

        return resId;
    }


    //目前没有特殊提示需要显示
    public static int getTipResId(ShareType shareType) {
        return -1;
    }

    /**
     * Returns false only for a Weibo panorama share with empty text, which makes the description
     * required there. input must not be null in that case, since isEmpty is called on it.
     */
    public static boolean isEnableEmpty(ShareTarget shareTarget, ShareType shareType, String input) {
        if (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360) {
            if (input.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the extra fields in a fixed order: DESCRIPTION if a text box applies,
     * TEMPLATE_ANIMATION for that type, then SHARE_TO when the output also goes to a third-party
     * server.
     */
    public static List<ShareExtraParam> getExtraParamList(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isUploadToInstaServer) {
        List<ShareExtraParam> shareExtraParams = new ArrayList<>();

        if (hasExtraEdittText(shareTarget, shareType, airWork, isUploadToInstaServer)) {
            shareExtraParams.add(ShareExtraParam.DESCRIPTION);
        }

        switch (shareType) {
            case TEMPLATE_ANIMATION:
                shareExtraParams.add(ShareExtraParam.TEMPLATE_ANIMATION);
                break;
            default:
                // 其他无特殊参数
                break;
        }

        if (isUploadToThirdServer(shareTarget, shareType, airWork)) {
            shareExtraParams.add(ShareExtraParam.SHARE_TO);
        }

        return shareExtraParams;
    }

    /**
     * Maps each extra field to its localized label in order. Any value other than the three
     * handled here adds no label, so the result can be shorter than the input.
     */
    public static List<String> getExtraParamDatas(List<ShareExtraParam> shareExtraParamTypeList) {
        List<String> shareExtraParamTypeDatas = new ArrayList<>();
        for (int i = 0; i < shareExtraParamTypeList.size(); i++) {
            if (shareExtraParamTypeList.get(i) == ShareExtraParam.TEMPLATE_ANIMATION) {
                shareExtraParamTypeDatas.add(AirApplication.getInstance().getResources().getString(R.string.template_animation));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.DESCRIPTION) {
                shareExtraParamTypeDatas.add(AirApplication.getInstance().getResources().getString(R.string.describe));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.SHARE_TO) {
                shareExtraParamTypeDatas.add(AirApplication.getInstance().getResources().getString(R.string.shareto));
            }
        }
        return shareExtraParamTypeDatas;
    }

    /**
     * Local export and the community target never show the upload checkbox; any other target does,
     * whatever the type or work.
     */
    public static boolean hasUploadToInstaServerCheckBox(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        if (shareTarget instanceof ShareTarget_Local
                || shareTarget instanceof ShareTarget_InstaCommunity) {
            return false;
        }
        return true;
    }

    public static boolean isEnableUncheckUploadToServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        return true;
    }

    /**
     * An existing share record for md5Key forces the box unchecked. Otherwise one specific camera
     * type string restores the saved preference, which defaults to checked, and every other camera
     * type starts unchecked.
     */
    public static boolean getCheckBoxDefaultState(ShareTarget shareTarget, ShareType shareType, AirWork airWork, String md5Key) {
        sLogger.i("camera type: " + airWork.getCameraType());

        if (isLocalExist(md5Key)) {
            return false;
        }

        // Compared exactly, including case, against the work's camera type; any other value falls
        // to the unchecked branch.
        if ("Insta360 ONE".equals(airWork.getCameraType())) {
            return SharedPreferenceUtils.getBoolean("is_upload_checkbox_checked", true);
        } else {
            return false;
        }
    }

    /**
     * When a record exists for md5Key the caller's checkbox value is returned unchanged; when no
     * record exists the result is always true.
     */
    public static boolean isSaveCheckboxState(boolean isCheck, String md5Key) {
        if (isLocalExist(md5Key)) {
            return isCheck;
        }

        return true;
    }

    /**
     * Local export never uploads and the community target always does. A link share always
     * uploads, because the link must point to a server copy, while a file share uploads only when
     * the user asked for it.
     */
    public static boolean isUploadToServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isUploadToInstaServer) {
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        } else if (shareTarget instanceof ShareTarget_InstaCommunity) {
            return true;
        }

        switch (getShareWay(shareTarget, shareType, airWork)) {
            case LINK:
                return true;
            case RESOURCE:
                return isUploadToInstaServer;

        }
        return false;
    }

    /**
     * The community target and file shares are always public; only a link share follows the
     * caller's isPublic flag.
     */
    public static boolean isPublic(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isPublic) {
        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            return true;
        }
        switch (getShareWay(shareTarget, shareType, airWork)) {
            case LINK:
                return isPublic;
            case RESOURCE:
                return true;
        }
        return false;
    }

    /**
     * A share is known locally when the database on the default Realm instance holds a share-info
     * record under this MD5 key.
     */
    public static boolean isLocalExist(String fileMd5Key) {
        DBShareInfo shareInfo = AirDBHelper.dbQueryShareInfo(Realm.getDefaultInstance(), fileMd5Key);
        return null != shareInfo;
    }

    /**
     * Only file shares qualify, and of those only the ones hasThirdPlatformPostId accepts. Local
     * export and the community target return false first.
     */
    public static boolean isSendThirdPlatformPostIdToInsta(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        if (shareTarget instanceof ShareTarget_Local
                || shareTarget instanceof ShareTarget_InstaCommunity) {
            return false;
        }
        switch (getShareWay(shareTarget, shareType, airWork)) {
            case RESOURCE:
                return hasThirdPlatformPostId(shareTarget, shareType, airWork);
        }
        return false;
    }

    public static boolean needExportThumb(boolean isUploadToInstaServer) {
        return isUploadToInstaServer;
    }

    /**
     * True for a Facebook panorama share of any work, or a Weibo panorama share of a photo.
     * isUploadToThirdServer and isEnableShareSourceWithExtraText test the same conditions.
     */
    public static boolean hasThirdPlatformPostId(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        return (shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360 && airWork.isPhoto() && shareTarget instanceof ShareTarget_Weibo);
    }

    public static boolean isUploadToThirdServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        return (shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360 && airWork.isPhoto() && shareTarget instanceof ShareTarget_Weibo);
    }

    /**
     * A link share always gets a text box and local export never does. For a file share, the box
     * shows only for a panorama that carries a third-party post id and allows extra text, which
     * means Facebook panoramas and Weibo panorama photos.
     */
    public static boolean hasExtraEdittText(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isUploadToInstaServer) {
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        } else if (shareTarget instanceof ShareTarget_InstaCommunity) {
            return true;
        }
        switch (getShareWay(shareTarget, shareType, airWork)) {
            case LINK:
                return true;
            case RESOURCE:
                return shareType == ShareType.PANORAMA360
                        && hasThirdPlatformPostId(shareTarget, shareType, airWork)
                        && isEnableShareSourceWithExtraText(shareTarget, shareType, airWork);
        }

        return false;
    }

    /**
     * Upload is optional only for a non-export target whose share way is RESOURCE and whose params
     * already ask for upload; each failed check returns false.
     */
    public static boolean isUploadToInstaServerOptional(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        if (isExportBehavior(shareTarget)) {
            return false;
        }

        if (getShareWay(shareTarget, shareType, shareParams.mAirWork) != ShareWay.RESOURCE) {
            return false;
        }

        if (!shareParams.mUploadToInstaServer) {
            return false;
        }

        return true;
    }

    /**
     * && binds tighter than ||, so this is true for Facebook when upload was requested, of any
     * type, or for a Weibo panorama photo even when upload was not requested.
     */
    public static boolean isUploadToTwoServer(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        return shareTarget instanceof ShareTarget_Facebook && shareParams.mUploadToInstaServer
                || (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360 && shareParams.mAirWork.isPhoto());
    }

    private static boolean isEnableShareSourceWithExtraText(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        return shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360
                || (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360 && airWork.isPhoto());
    }

    /**
     * Only Weibo panoramas have preset share text, with photo and video variants; -1 means there
     * is none.
     */
    public static int getExtraParamShareTextResourceId(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        if (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360) {
            if (airWork.isPhoto()) {
                return R.string.weibo_share_desc_pano_photo;
            } else {
                return R.string.weibo_share_desc_pano_video;
            }
        }

        return -1;
    }

    public static int getExtraParamShareHint() {
        return R.string.share_desc;
    }

    /**
     * Local export shows the post-to-page text; every other target shows the post-to-community
     * text.
     */
    public static String getUploadToInstaServerText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return AirApplication.getInstance().getResources().getString(R.string.post_to_page);
        }
        return AirApplication.getInstance().getResources().getString(R.string.post_to_insta_community);
    }

    /**
     * The checks run in order. A requested upload always needs the network, and local export
     * otherwise never does. The original item's size is converted to MB and checked against the
     * target's limits, and an over-limit share returns false. Otherwise the target decides, from
     * whether the file is a JPEG or PNG and whether the type is a panorama, if it can share the
     * file automatically.
     */
    public static boolean isShareNeedNetwork(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        if (shareParams.mUploadToInstaServer) {
            return true;
        }

        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // Expects shareItems to hold a ShareItemSingleOriginal; the size and duration below come
        // from it.
        ShareItem shareItem = getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        if (isShareOverLimit(shareTarget, (int) SystemUtils.convertStorageUnit(shareItem.mEstimatedSize, SystemUtils.StorageUnit.MB), shareItem.mDuration)) {
            return false;
        }

        return shareTarget.isSupportAutoShareSource(SystemUtils.isJpegOrPng(shareItem.mTargetPath), shareType == ShareType.PANORAMA360);
    }

    public static int getExportAndUploadProgressLimit() {
        return 80;
    }

    /**
     * Only Facebook has limits. For example, 1100 MB with a 300 s duration is over because 1100 >
     * 1024, while 1024 MB with a 1200 s duration is not, because both tests are strict.
     */
    public static boolean isShareOverLimit(ShareTarget shareTarget, int sizeMB, long durationS) {
        if (shareTarget instanceof ShareTarget_Facebook) {
            return sizeMB > FACEBOOK_MAX_UPLOAD_SIZE || durationS > FACEBOOK_MAX_UPLOAD_DURATION;
        }
        return false;
    }

    public static boolean isOutputAsPano(ShareType shareType) {
        return shareType == ShareType.PANORAMA360;
    }

    /**
     * A template animation is written as a video even when the input is a photo; every other type
     * keeps the photo or video kind of the input.
     */
    public static boolean isOutputAsPhoto(ShareType shareType, AirWork airWork) {
        return shareType != ShareType.TEMPLATE_ANIMATION && airWork.isPhoto();
    }

    public static boolean isInputAsPano(AirWork airWork) {
        return !airWork.isUnPanorama();
    }

    public static boolean isInputAsPhoto(AirWork airWork) {
        return airWork.isPhoto();
    }

    /**
     * Compares full class names, so it needs an exact class match and a subclass of clazz does not
     * count. It returns the first match in array order, or null when none matches.
     */
    public static ShareItem getShareItem(Class clazz, ShareItem[] shareItems) {
        for (int i = 0; i < shareItems.length; i++) {
            if (shareItems[i].getClass().getName().equals(clazz.getName())) {
                return shareItems[i];
            }
        }
        return null;
    }

    public static boolean isExportBehavior(ShareTarget shareTarget) {
        return shareTarget instanceof ShareTarget_Local;
    }

    /**
     * Builds the cache key for an exported item by joining, with no separators, the work URL,
     * targetPathSalt, the logo id, the type, the size, fov, distance, the optional animation name
     * and matrix, two "1"/"0" flags and the quality, then hashing the result with MD5. Any change
     * to these settings or to the logo yields a different name, so a stale export is not reused.
     */
    public static String getFileNameMd5(ShareType shareType, ShareItem shareItem, String targetPathSalt) {
        String salt = "";
        // 仅对 .insp / .insv 文件加入当前 logo 标识
        if (shareItem.mAirWork.getWorkByPriority().getUrl().endsWith(".insp")
                || shareItem.mAirWork.getWorkByPriority().getUrl().endsWith(".insv")) {
            salt = AirLogoManager.getInstance().getCurrentLogo().getLogoId();
        }
        String fileStr = shareItem.mAirWork.getUrl() + targetPathSalt + salt + shareType + shareItem.mWidth + shareItem.mHeight + shareItem.mFov + shareItem.mDistance;

        if (shareItem.mTemplateAnimationType != null) {
            fileStr += shareItem.mTemplateAnimationType.name();
        }

        if (shareItem.mExtraMatrix != null) {
            fileStr += shareItem.mExtraMatrix;
        }

        // The logo flag comes before the watermark flag. A work with the logo on and no crop rect
        // adds "10" before the quality.
        fileStr += shareItem.mAirWork.isLogoEnabled() ? "1" : "0";
        fileStr += shareItem.mWatermarkCropRect != null ? "1" : "0";
        fileStr += shareItem.mQuality;

        return MD5Util.getMD5String(fileStr);
    }

    /**
     * Gives a timestamp for file names: year, month and day digits, then hour, minute and second,
     * then milliseconds, joined by underscores. The milliseconds keep names made in the same
     * second apart.
     */
    public static String getFileNameDateFormat() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return simpleDateFormat.format(timestamp);
    }

    /**
     * Output kind picks the subfolder, so a template animation made from a photo goes into video/.
     */
    public static String getExportCachePath(ShareType shareType, AirWork airWork) {
        return SystemUtils.getInternalRootPath() + "/Insta360One/export/" + (isOutputAsPhoto(shareType, airWork) ? "photo/" : "video/");
    }

    /**
     * 分享链接所使用的thumbnail路径
     *
     * @param shareTarget
     * @param shareParams
     * @param shareType
     * @return
     */
    public static String getShareLinkThumbnailPath(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        String shareLinkThumbnailUrl = null;
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case THUMB_2D:
                shareLinkThumbnailUrl = getShareItem(ShareItemSingleThumbnail2d.class, shareParams.mShareItems).mTargetPath;
                break;
            case MAGIC_BALL:
                shareLinkThumbnailUrl = getShareItem(ShareItemSingleThumbnailMagicBall.class, shareParams.mShareItems).mTargetPath;
                break;
            case LITTLE_STAR:
                shareLinkThumbnailUrl = getShareItem(ShareItemSingleThumbnailLittleStar.class, shareParams.mShareItems).mTargetPath;
                break;
        }
        return shareLinkThumbnailUrl;
    }

    /**
     * Uses the same thumbnail choice as getShareLinkThumbnailPath, but reads the server URL of
     * that style from apiThumb.
     */
    public static String getShareLinkThumbnailUrl(ShareTarget shareTarget, ShareType shareType, ApiThumb apiThumb) {
        String thumbnailUrl = null;
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case THUMB_2D:
                thumbnailUrl = apiThumb.thumb2d_image;
                break;
            case MAGIC_BALL:
                thumbnailUrl = apiThumb.ball_image;
                break;
            case LITTLE_STAR:
                thumbnailUrl = apiThumb.star_image;
                break;
        }

        return thumbnailUrl;
    }

    /**
     * Maps an item's class to the upload key it is stored under; the first instanceof match wins.
     * For the original, a JPEG or PNG path uses the image key and anything else the video key.
     * apiCover is read only for a cover item and uploadItem only for the others, so a call with no
     * matching branch returns null.
     */
    public static String getUploadUrl(UploadItem uploadItem, ApiCover apiCover, ShareItem shareItem) {
        String url = null;
        if (shareItem instanceof ShareItemSingleOriginal) {
            url = SystemUtils.isJpegOrPng(shareItem.mTargetPath) ? uploadItem.uploadKeys.origin_image : uploadItem.uploadKeys.origin_video;
        } else if (shareItem instanceof ShareItemSingleThumbnailLittleStar) {
            url = uploadItem.uploadKeys.star_image;
        } else if (shareItem instanceof ShareItemSingleThumbnailMagicBall) {
            url = uploadItem.uploadKeys.ball_image;
        } else if (shareItem instanceof ShareItemSingleThumbnail2d) {
            url = uploadItem.uploadKeys.thumb2d_image;
        } else if (shareItem instanceof ShareItemSingleVideoFrame) {
            url = uploadItem.uploadKeys.video_preview;
        } else if (shareItem instanceof ShareItemSingleCover) {
            url = apiCover.key;
        }

        return url;
    }

    /**
     * The export watermark preference defaults to on. When it is on, template animations always
     * get a watermark and little-star output gets one only when the work is a video. Every other
     * case, including the preference being off, returns false.
     */
    public static boolean isNeedWatermark(ShareType shareType, AirWork airWork) {
        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            switch (shareType) {
                case TEMPLATE_ANIMATION:
                    return true;
                case LITTLE_STAR:
                    return airWork.isPhoto() ? false : true;
            }
        }

        return false;
    }

    /**
     * Tells whether a progress phase applies to this share. The community target only uploads.
     * Local export shows EXPORT for panoramic input and SHARE for flat input. A link share only
     * uploads. A file share shows UPLOAD and SHARE when uploading to the server, SHARE alone for
     * photo output, and EXPORT then SHARE for video output; for example, a panorama video sent as
     * a file without upload gets EXPORT and SHARE.
     */
    public static boolean isApplyCurrentProgressType(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType, ProgressType progressType) {

        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            return progressType == ProgressType.UPLOAD;
        }

        if (shareTarget instanceof ShareTarget_Local) {
            if (isInputAsPano(shareParams.mAirWork)) {
                return progressType == ProgressType.EXPORT;
            }

            return progressType == ProgressType.SHARE;
        }

        switch (getShareWay(shareTarget, shareType, shareParams.mAirWork)) {
            case LINK:
                return progressType == ProgressType.UPLOAD;
            case RESOURCE:
                if (shareParams.mUploadToInstaServer) {
                    return progressType == ProgressType.UPLOAD || progressType == ProgressType.SHARE;
                }

                if (isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    return progressType == ProgressType.SHARE;
                }

                return progressType == ProgressType.EXPORT || progressType == ProgressType.SHARE;
        }

        return false;
    }

    /**
     * The UI runs its own export before the upload only for a file share that does not upload to
     * the server and produces video; community, local, link and photo-output cases all return
     * false.
     */
    public static boolean needUIExportToUpload(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            return false;
        }

        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        switch (getShareWay(shareTarget, shareType, shareParams.mAirWork)) {
            case LINK:
                return false;
            case RESOURCE:
                if (shareParams.mUploadToInstaServer || isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    return false;
                }

                return true;
        }

        return true;
    }

    /**
     * The custom cover entry is hidden for local export and for photo little-star or normal
     * output, both on the community target and for file shares. The Link target also hides it for
     * flat photo output. Other link shares always show it, and other file shares show it only when
     * uploading to the server.
     */
    public static boolean showCustomizedCoverEntry(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isUploadToInstaServer) {
        if (isExportBehavior(shareTarget)) {
            return false;
        }

        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            if ((shareType == ShareType.LITTLE_STAR || shareType == ShareType.NORMAL) && airWork.isPhoto()) {
                return false;
            }
            return true;
        }

        switch (getShareWay(shareTarget, shareType, airWork)) {
            case LINK:
                if (shareTarget instanceof ShareTarget_Link
                        && isOutputAsPhoto(shareType, airWork)
                        && !isOutputAsPano(shareType)) {
                    return false;
                }
                return true;
            case RESOURCE:
                if ((shareType == ShareType.LITTLE_STAR || shareType == ShareType.NORMAL) && airWork.isPhoto()) {
                    return false;
                }
                return isUploadToInstaServer;
        }

        return false;
    }

    /**
     * RESOURCE when the target accepts the output (photo or video from isOutputAsPhoto, panoramic
     * or not from isOutputAsPano) as a file. Any other target gets LINK, whether or not it reports
     * link support.
     */
    public static ShareWay getShareWay(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        if (shareTarget.isSupportResource(isOutputAsPhoto(shareType, airWork), isOutputAsPano(shareType))) {
            return ShareWay.RESOURCE;
        }

        if (shareTarget.isSupportLink()) {
            return ShareWay.LINK;
        }

        return ShareWay.LINK;
    }

    /**
     * Reads the preference that shows the community target; the default is shown.
     */
    public static boolean isShowShareTargetCommunity() {
        return SharedPreferenceUtils.getBoolean("beta_show_community", true);
    }


    /**
     * Converts the quaternion to Euler angles in degrees, taking index 2 as yaw, 0 as pitch and 1
     * as roll. It negates them and passes them to fromEuler in the order yaw, roll, pitch, then
     * returns the rotation matrix of the result. The converter is given a clone rather than the
     * caller's quaternion.
     */
    public static synchronized Matrix4 toUVMatrix(Quaternion quaternion) {
        double[] euler = QuaternionUtils.quaternion2euler(quaternion.clone());
        double yaw = Math.toDegrees(euler[2]);
        double pitch = Math.toDegrees(euler[0]);
        double roll = Math.toDegrees(euler[1]);
        euler = new double[]{-yaw, -roll, -pitch};

        Matrix4 matrix = new Quaternion().fromEuler(euler[0], euler[1], euler[2]).toRotationMatrix();
        return matrix;
    }

    /**
     * Scales the cover height by the selected aspect ratio. For example, coverHeight 720 with a
     * 1920 × 1080 selection gives 720 * 1920 / 1080 = 1280. The float result is truncated toward
     * zero, and selectedHeight must not be zero.
     */
    public static int getCoverViewportWidth(int coverHeight, int selectedHeight, int selectedWidth) {
        return (int) ((float) coverHeight * selectedWidth / selectedHeight);
    }

    /**
     * 由文件路径、矩阵标识和当前logo生成的文件标识
     */
    public static String getFileMd5Key(String dialPath, String matrixStr) {
        String salt = ImageFetcher.getInstance().getFileKey(dialPath);
        String logoSalt = AirLogoManager.getInstance().getCurrentLogo().getLogoId();
        return MD5Util.getMD5String(dialPath + salt + matrixStr + logoSalt);
    }

    /**
     * 由文件路径、矩阵和当前logo生成的文件标识
     */
    public static String getFileMd5Key(String dialPath, Matrix4 matrix) {
        return getFileMd5Key(dialPath, getMatrixId(matrix));
    }


    /**
     * Identifies a matrix by the string form of the quaternion rebuilt from it; a null matrix
     * gives "".
     */
    public static String getMatrixId(Matrix4 matrix) {
        String matrixId = "";
        if (matrix != null) {
            Quaternion quaternion = new Quaternion();
            quaternion.fromMatrix(matrix);
            matrixId = quaternion.toString();
        }

        return matrixId;
    }

    // 检测某个应用是否安装了
    public static boolean isPackageAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            pinfo.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString();
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 普通视频/照片的尺寸比例信息
     *
     * @param work
     * @return
     */
    public static int[] getUnpanoResourceRatio(AirWork work) {
        int[] ratio;

        int height = work.getHeight();
        int width = work.getWidth();

        if ((float) height / width >= 1.5f) {
            // 9:16
            ratio = new int[]{9, 16};
        } else if ((float) height / width >= 1f) {
            //1:1
            ratio = new int[]{1, 1};
        } else if ((float) height / width >= 0.75f) {
            // 4:3
            ratio = new int[]{4, 3};
        } else if ((float) height / width >= 0.5625f) {
            //16:9
            ratio = new int[]{16, 9};
        } else {
            //2:1
            ratio = new int[]{2, 1};
        }

        return ratio;
    }

    /**
     * Only a file that is not JPEG or PNG and is being uploaded to the server gets fragment
     * format.
     */
    public static boolean isNeedFragmentFormat(String url, boolean isUploadToServer) {
        return !SystemUtils.isJpegOrPng(url) && isUploadToServer;
    }

}
