/*
 * Decides, for one work and one share target, which share types, labels, descriptions, extra
 * options, check-box states, upload keys, thumbnails and progress phases the share screen uses.
 * Most answers start from the target's class and the chosen ShareType. Many of them then go
 * through getShareWay, which returns RESOURCE when the target supports the exact output and LINK
 * otherwise; isUploadToServer, isPublic, hasExtraEdittText, isApplyCurrentProgressType and others
 * branch on that result. Stored preference flags and a lookup in the local share database by MD5
 * feed the default upload check-box. getFileNameMd5 and getExportCachePath derive cache keys and
 * folders from the same output rules.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360.model.api.airresult.struct.ApiThumb;
import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.DBShareInfo;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;
import com.melsatra.insta360.share.model.target.ShareTarget_Instagram;
import com.melsatra.insta360.share.model.target.ShareTarget_Line;
import com.melsatra.insta360.share.model.target.ShareTarget_Link;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_NeoShare;
import com.melsatra.insta360.share.model.target.ShareTarget_SnapChat;
import com.melsatra.insta360.share.model.target.ShareTarget_VeeR;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.model.target.ShareTarget_Youtube;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers; the logger is the only field, so no state is shared between calls and they
 * can run in any order.
 */
public class ShareSingleUtils {

    private static final Logger sLogger = Logger.getLogger(ShareSingleUtils.class);

    /**
     * 全屏界面（ShareActivity）的标题文案
     */
    public static String getTitleText(ShareTarget targetType) {
        // A Local target is the export flow, so the title uses the export wording instead of the
        // "share to" text plus the target's name.
        if (targetType instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.export_to_local);
        } else {
            // Joins the localized prefix and the target's name with a single space.
            return FrameworksStringUtils.getInstance().getString(R.string.share_to) + " " + targetType.getName();
        }
    }

    /**
     * 全屏界面（ShareActivity）的 Export / Share 文案
     */
    public static String getExportText(ShareTarget shareTarget) {
        // The same Local test as isExportBehavior decides between export and share wording.
        if (shareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.export_title);
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.export_share);
        }
    }

    /**
     * Builds the options in display order. Non-panoramic works get only NORMAL, whatever the
     * target. For panoramic works, each type is added unless the target is on that type's
     * exclusion list. For example, a panoramic photo to ShareTarget_Instagram gives
     * [TEMPLATE_ANIMATION, LITTLE_STAR], while a panoramic photo to ShareTarget_VeeR passes none
     * of the three tests and gives an empty list.
     */
    public static List<ShareType> getShareTypeList(ShareTarget shareTarget, AirWork airWork) {
        List<ShareType> shareTypeList = new ArrayList<>();
        if (airWork.isUnPanorama()) {
            shareTypeList.add(ShareType.NORMAL);
        } else {
            // Only photos can get TEMPLATE_ANIMATION; the video branch never adds it.
            if (airWork.isPhoto()) {
                if (!(shareTarget instanceof ShareTarget_VeeR)
                        && !(shareTarget instanceof ShareTarget_GoogleStreetView)) {
                    shareTypeList.add(ShareType.TEMPLATE_ANIMATION);
                }
                if (!(shareTarget instanceof ShareTarget_Instagram)
                        && !(shareTarget instanceof ShareTarget_SnapChat)
                        && !(shareTarget instanceof ShareTarget_Youtube)
                        && !(shareTarget instanceof ShareTarget_VeeR)) {
                    shareTypeList.add(ShareType.PANORAMA360);
                }
                if (!(shareTarget instanceof ShareTarget_Youtube)
                        && !(shareTarget instanceof ShareTarget_VeeR)
                        && !(shareTarget instanceof ShareTarget_GoogleStreetView)) {
                    shareTypeList.add(ShareType.LITTLE_STAR);
                }
            } else {
                // For videos, ShareTarget_Instagram and ShareTarget_SnapChat get only LITTLE_STAR,
                // and ShareTarget_GoogleStreetView passes neither test, so it gets an empty list.
                if (!(shareTarget instanceof ShareTarget_Instagram)
                        && !(shareTarget instanceof ShareTarget_SnapChat)
                        && !(shareTarget instanceof ShareTarget_GoogleStreetView)) {
                    shareTypeList.add(ShareType.PANORAMA360);
                }
                if (!(shareTarget instanceof ShareTarget_VeeR)
                        && !(shareTarget instanceof ShareTarget_GoogleStreetView)) {
                    shareTypeList.add(ShareType.LITTLE_STAR);
                }
            }
        }
        return shareTypeList;
    }

    /**
     * Labels come out in the same order as shareTypeList, so an index into one list matches the
     * same index in the other.
     */
    public static List<String> getShareTypeDatas(AirWork airWork, List<ShareType> shareTypeList) {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < shareTypeList.size(); i++) {
            int shareTypeResId = getShareTypeResId(airWork, shareTypeList.get(i));
            datas.add(FrameworksStringUtils.getInstance().getString(shareTypeResId));
        }
        return datas;
    }

    /**
     * Labels depend on whether the work is a photo. For example, LITTLE_STAR on a video reads as
     * the wide-angle video label, and PANORAMA360 on a video reads as panorama video.
     */
    private static int getShareTypeResId(AirWork airWork, ShareType shareType) {
        int strRes;
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                strRes = R.string.template_animation;
                break;
            case PANORAMA360:
                strRes = airWork.isPhoto() ? R.string.panorama : R.string.panorama_video;
                break;
            case LITTLE_STAR:
                strRes = airWork.isPhoto() ? R.string.little_star_cut : R.string.wide_angle_video;
                break;
            case NORMAL:
                strRes = airWork.isPhoto() ? R.string.normal_photo : R.string.normal_video;
                break;
            default:
                strRes = R.string.panorama;
        }
        return strRes;
    }

    public static ShareType getShareTypeDefault(ShareTarget shareTarget, AirWork airWork) {
        ShareType shareType = null;
        // PANORAMA360 is preselected only for the seven listed targets. Every other target returns
        // null, so callers must handle having no default.
        if ((shareTarget instanceof ShareTarget_Community) ||
                (shareTarget instanceof ShareTarget_Facebook) ||
                (shareTarget instanceof ShareTarget_Weibo) ||
                (shareTarget instanceof ShareTarget_Local) ||
                (shareTarget instanceof ShareTarget_Line) ||
                (shareTarget instanceof ShareTarget_Link) ||
                (shareTarget instanceof ShareTarget_NeoShare)) {
            shareType = ShareType.PANORAMA360;
        } else {
            shareType = null;
        }
        return shareType;
    }

    public static int getDescriptionResId(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        int resId;
        // Each case chooses export or share wording through isExportBehavior, so a Local target
        // always gets the export_ strings.
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                // The break sits inside the photo branch. For a video, control falls through into
                // the PANORAMA360 case below.
                if (airWork.isPhoto()) {
                    resId = isExportBehavior(shareTarget) ? R.string.export_template_animation_desc : R.string.share_template_animation_desc;
                    break;
                }
                // 视频沿用全景的描述
            case PANORAMA360:
                if (airWork.isPhoto()) {
                    resId = isExportBehavior(shareTarget) ? R.string.export_pano_photo_desc : R.string.share_pano_photo_desc;
                } else {
                    resId = isExportBehavior(shareTarget) ? R.string.export_pano_video_desc : R.string.share_pano_video_desc;
                }
                break;
            case LITTLE_STAR:
                if (airWork.isPhoto()) {
                    resId = isExportBehavior(shareTarget) ? R.string.export_litle_star_photo_desc : R.string.share_litle_star_photo_desc;
                } else {
                    resId = isExportBehavior(shareTarget) ? R.string.export_litle_star_video_desc : R.string.share_litle_star_video_desc;
                }
                break;
            default:
                // NORMAL has no case of its own and ends up here along with any other value.
                resId = R.string.panorama_share;
        }
        return resId;
    }

    /**
     * 每个选项下方的提示
     */
    public static int getTipResId(ShareType shareType) {
        // Returns -1 for every type, meaning no tip resource.
        int resId = -1;
        return resId;
    }

    public static boolean isEnableEmpty(ShareTarget shareTarget, ShareType shareType, String extraText) {
        // Returns false only when all three hold: a Weibo target, PANORAMA360, and empty text.
        // Because && short-circuits, extraText is only dereferenced in that target/type
        // combination, so a null extraText throws only there.
        return !((shareTarget instanceof ShareTarget_Weibo)
                && (shareType == ShareType.PANORAMA360)
                && (extraText.isEmpty()));
    }

    public static List<ShareExtraParam> getExtraParamList(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isChecked) {
        // The order is fixed: DESCRIPTION first, then TEMPLATE_ANIMATION, then SHARE_TO.
        // getExtraParamDatas keeps that order when it maps these entries to labels.
        List<ShareExtraParam> datas = new ArrayList<>();
        if (hasExtraEdittText(shareTarget, shareType, airWork, isChecked)) {
            datas.add(ShareExtraParam.DESCRIPTION);
        }
        // Only TEMPLATE_ANIMATION adds an entry here; every other type adds nothing at this step.
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                datas.add(ShareExtraParam.TEMPLATE_ANIMATION);
                break;
        }
        if (hasPravicyExtraParams(shareTarget, shareType, airWork)) {
            datas.add(ShareExtraParam.SHARE_TO);
        }
        return datas;
    }

    public static List<String> getExtraParamDatas(List<ShareExtraParam> shareExtraParamTypeList) {
        // Values without a branch are skipped, so the label list can be shorter than the input
        // list and indices may then not line up.
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < shareExtraParamTypeList.size(); i++) {
            if (shareExtraParamTypeList.get(i) == ShareExtraParam.TEMPLATE_ANIMATION) {
                datas.add(FrameworksStringUtils.getInstance().getString(R.string.template_animation));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.DESCRIPTION) {
                datas.add(FrameworksStringUtils.getInstance().getString(R.string.describe));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.SHARE_TO) {
                datas.add(FrameworksStringUtils.getInstance().getString(R.string.shareto));
            }
        }
        return datas;
    }

    public static boolean hasUploadToInstaServerCheckBox(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // The check-box is shown for every target except Local and Community.
        return !(shareTarget instanceof ShareTarget_Local)
                && !(shareTarget instanceof ShareTarget_Community)
                ;
    }

    public static boolean isEnableUncheckUploadToServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        return true;
    }

    public static boolean getCheckBoxDefaultState(ShareTarget shareTarget, ShareType shareType, AirWork airWork, String fileMd5) {
        // The camera type is logged on every call.
        sLogger.i("camera type: " + airWork.getCameraType());
        // Because || binds tighter than ?:, this reads as (isLocalExist || camera type differs
        // from the literal) ? false : stored flag. So the box defaults to unchecked when this MD5
        // already has a local share record or the camera type string differs. Otherwise it uses
        // the stored preference, which defaults to true.
        return isLocalExist(fileMd5)
                || !"Insta360 ONE".equals(airWork.getCameraType()) ? false :
                SharedPreferenceUtils.getBoolean("is_upload_checkbox_checked", true);
    }

    public static boolean isUploadToServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isChecked) {
        // isChecked is overwritten in every case but RESOURCE, where the user's choice stands.
        // Local forces false; Community and the LINK way force true.
        if ((shareTarget instanceof ShareTarget_Local)) {
            isChecked = false;
        } else if ((shareTarget instanceof ShareTarget_Community)) {
            isChecked = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, airWork);
            switch (shareWay) {
                case LINK:
                    isChecked = true;
                    break;
                case RESOURCE:
                    break;
                default:
                    isChecked = false;
                    break;
            }
        }
        return isChecked;
    }

    public static boolean isPublic(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isChecked) {
        // Community forces public. The RESOURCE way also forces true, while LINK keeps the
        // caller's value; this is the reverse of isUploadToServer.
        if (shareTarget instanceof ShareTarget_Community) {
            isChecked = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, airWork);
            switch (shareWay) {
                case LINK:
                    break;
                case RESOURCE:
                    isChecked = true;
                    break;
                default:
                    isChecked = false;
                    break;
            }
        }
        return isChecked;
    }

    public static boolean isLocalExist(String fileMd5) {
        // 本地库
        DBShareInfo dbShareInfo = DBShareHelper.dbQueryShareInfo(ShareDBUtils.getRealmInstance(), fileMd5);
        return dbShareInfo != null;
    }

    public static boolean isSendThirdPlatformPostIdToInsta(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        boolean isTrue = false;
        // Local and Community never send a post id. Only the RESOURCE way can return true, and it
        // does so through hasThirdPlatformPostId.
        if ((shareTarget instanceof ShareTarget_Local)
                || (shareTarget instanceof ShareTarget_Community)) {
            isTrue = false;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, airWork);
            // There is no LINK case, so a link share leaves isTrue false.
            switch (shareWay) {
                case RESOURCE:
                    isTrue = hasThirdPlatformPostId(shareTarget, shareType, airWork);
                    break;
            }
        }
        return isTrue;
    }

    public static boolean needExportThumb(boolean isUploadToInsta) {
        // The result is the argument unchanged.
        return isUploadToInsta;
    }

    public static boolean hasThirdPlatformPostId(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // && binds tighter than ||, so this is (Facebook and PANORAMA360) or (PANORAMA360, photo
        // and Weibo). For example, Weibo with a panoramic video returns false, while Facebook
        // returns true for both photo and video.
        return (shareTarget instanceof ShareTarget_Facebook)
                && (shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360)
                && (airWork.isPhoto())
                && (shareTarget instanceof ShareTarget_Weibo)
                ;
    }

    public static boolean isUploadToThirdServer(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // This is the same two groups as hasThirdPlatformPostId plus a third: a PANORAMA360 photo
        // to ShareTarget_GoogleStreetView.
        return (shareTarget instanceof ShareTarget_Facebook)
                && (shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360)
                && (airWork.isPhoto())
                && (shareTarget instanceof ShareTarget_Weibo)

                || (shareType == ShareType.PANORAMA360)
                && (airWork.isPhoto())
                && (shareTarget instanceof ShareTarget_GoogleStreetView)
                ;
    }

    private static boolean hasPravicyExtraParams(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // Uses the same condition as hasThirdPlatformPostId; when it holds, getExtraParamList adds
        // the SHARE_TO option.
        return (shareTarget instanceof ShareTarget_Facebook)
                && (shareType == ShareType.PANORAMA360)
                ||(shareType == ShareType.PANORAMA360)
                && (airWork.isPhoto())
                && (shareTarget instanceof ShareTarget_Weibo)
                ;
    }

    public static boolean hasExtraEdittText(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isCheckUploadToInsta) {
        // 隐藏分享描述
        if ((shareTarget instanceof ShareTarget_Local)) {
            isCheckUploadToInsta = false;
        } else if ((shareTarget instanceof ShareTarget_Community)) {
            isCheckUploadToInsta = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, airWork);
            switch (shareWay) {
                case LINK:
                    isCheckUploadToInsta = true;
                    break;
                case RESOURCE:
                    if (shareType == ShareType.PANORAMA360) {
                        if (hasThirdPlatformPostId(shareTarget, shareType, airWork)) {
                            if (isEnableShareSourceWithExtraText(shareTarget, shareType, airWork)) {
                                isCheckUploadToInsta = true;
                            }
                        }
                    }
                    break;
                default:
                    isCheckUploadToInsta = false;
            }
        }

        return isCheckUploadToInsta;
    }

    public static boolean isUploadToInstaServerOptional(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // True only for non-export targets using the RESOURCE way with the upload flag set in
        // shareParams. Only in that combination is the upload an extra on top of the direct share.
        return !isExportBehavior(shareTarget)
                && getShareWay(shareTarget, shareType, shareParams.mAirWork) == ShareWay.RESOURCE
                && shareParams.mUploadToInstaServer;
    }

    private static boolean isEnableShareSourceWithExtraText(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // Holds for Facebook with PANORAMA360, or for Weibo with a PANORAMA360 photo.
        return ((shareTarget instanceof ShareTarget_Facebook) && (shareType == ShareType.PANORAMA360))
                || ((shareTarget instanceof ShareTarget_Weibo) && (shareType == ShareType.PANORAMA360) && (airWork.isPhoto()));
    }

    public static int getExtraParamShareTextResourceId(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // -1 marks "no preset text"; only a Weibo target with PANORAMA360 gets a string, chosen by
        // photo or video.
        return ((shareTarget instanceof ShareTarget_Weibo) && (shareType == ShareType.PANORAMA360))
                ? airWork.isPhoto() ? R.string.weibo_share_desc_pano_photo : R.string.weibo_share_desc_pano_video
                : -1;
    }

    public static int getExtraParamShareHint() {
        return R.string.share_desc;
    }

    public static String getUploadToInstaServerText(ShareTarget shareTarget) {
        // A Local target labels the check-box post_to_page; every other target uses the community
        // label.
        return shareTarget instanceof ShareTarget_Local
                ? FrameworksStringUtils.getInstance().getString(R.string.post_to_page)
                : FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community);
    }

    public static boolean isShareNeedNetwork(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        // Uploading always needs the network, and a Local target without upload never does.
        // Otherwise the original item must be in mShareItemSingles, because a null lookup would
        // throw on the field access. Its estimated size is converted to MB and truncated to int.
        // If it is within the target's limits, the target decides whether the original's photo or
        // video type and the pano choice can be shared automatically. Over the limit, the result
        // stays false.
        boolean needNetwork = false;

        // 上传Insta360
        if (shareParams.mUploadToInstaServer) {
            needNetwork = true;
        } else if (!(shareTarget instanceof ShareTarget_Local)) {
            ShareItemSingle itemSingleOriginal = getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
            if (!isShareOverLimit(shareTarget, (int) SystemUtils.convertStorageUnit(itemSingleOriginal.mEstimatedSize, SystemUtils.StorageUnit.MB), itemSingleOriginal.mDuration)) {
                LocalWork localWorkOriginal = new LocalWork(itemSingleOriginal.mTargetPath);
                needNetwork = shareTarget.isSupportAutoShareSource(localWorkOriginal.isPhoto(), shareType == ShareType.PANORAMA360);
            }
        }
        return needNetwork;
    }

    public static int getExportAndUploadProgressLimit() {
        return 80;
    }

    public static boolean isShareOverLimit(ShareTarget shareTarget, int fileMBSize, long duration) {
        // Only ShareTarget_Facebook has limits; every other target returns false. Both comparisons
        // are strict, so a file exactly at the size or duration limit still passes.
        boolean isOverLimit = false;
        if (shareTarget instanceof ShareTarget_Facebook) {
            isOverLimit = (fileMBSize > ShareTarget_Facebook.FACEBOOK_MAX_UPLOAD_SIZE) || (duration > ShareTarget_Facebook.FACEBOOK_MAX_UPLOAD_DURATION);
        }

        return isOverLimit;
    }

    /**
     * 分享输出时，输出是否PANO
     */
    public static boolean isOutputAsPano(ShareType shareType) {
        // Only PANORAMA360 renders as a 360 output; LITTLE_STAR, NORMAL and TEMPLATE_ANIMATION
        // render flat.
        return shareType == ShareType.PANORAMA360;
    }

    /**
     * 分享输出时，是否PHOTO
     */
    public static boolean isOutputAsPhoto(ShareType shareType, AirWork airWork) {
        // TEMPLATE_ANIMATION always renders a video, even from a photo. For example, a photo with
        // LITTLE_STAR gives true, and the same photo with TEMPLATE_ANIMATION gives false.
        return shareType != ShareType.TEMPLATE_ANIMATION && airWork.isPhoto();
    }

    public static boolean isInputAsPano(AirWork airWork) {
        return !airWork.isUnPanorama();
    }

    public static boolean isInputAsPhoto(AirWork airWork) {
        return airWork.isPhoto();
    }

    public static ShareItemSingle getShareItemSingle(Class ShareItemSingleClz, ShareItemSingle[] itemSingles) {
        // Matches on the exact runtime class name, so a subclass instance does not match its
        // parent class. Returns the first match, or null when none is present.
        for (int i = 0; i < itemSingles.length; i++) {
            if (itemSingles[i].getClass().getName().equals(ShareItemSingleClz.getName())) {
                return itemSingles[i];
            }
        }
        return null;
    }

    public static boolean isExportBehavior(ShareTarget shareTarget) {
        // Local is the only target treated as an export; other helpers use this to pick export
        // wording and skip upload options.
        return shareTarget instanceof ShareTarget_Local;
    }

    public static String getFileNameMd5(ShareType shareType, ShareItemSingle itemSingle, String propertyStr) {
        String logoId = "";
        // The logo id joins the key only when the prioritized work URL ends with .insp or .insv.
        // For other files, changing the logo leaves the hash unchanged.
        if (itemSingle.mAirWork.getWorkByPriority().getUrl().endsWith(".insp")
                || itemSingle.mAirWork.getWorkByPriority().getUrl().endsWith(".insv")) {
            logoId = AirLogoManager.getInstance().getCurrentLogo().getLogoId();
        }

        // The parts are concatenated with no separators, in a fixed order. Reordering them changes
        // every resulting name, so files already cached under the old names stop matching.
        String toMd5Str = itemSingle.mAirWork.getUrl()
                + propertyStr
                + logoId
                + shareType
                + itemSingle.mWidth
                + itemSingle.mHeight
                + itemSingle.mFov
                + itemSingle.mDistance
                ;
        // Optional parts are appended only when non-null. Logo and watermark-crop states are added
        // as "1" or "0", so toggling either gives a different hash.
        if (itemSingle.mTemplateAnimationType != null) {
            toMd5Str += itemSingle.mTemplateAnimationType.name();
        }
        if (itemSingle.mExtraMatrix != null) {
            toMd5Str += itemSingle.mExtraMatrix;
        }
        toMd5Str += itemSingle.mAirWork.isLogoEnabled() ? "1" : "0";
        toMd5Str += itemSingle.mWatermarkCropRect != null ? "1" : "0";
        toMd5Str += itemSingle.mQuality;
        return MD5Util.getMD5String(toMd5Str);
    }

    public static String getFileNameDateFormat() {
        // A new formatter is built on each call. The millisecond field in yyyyMMdd_HHmmss_SSS
        // keeps exports made within the same second apart.
        Timestamp TIMESTAMP = new Timestamp(System.currentTimeMillis());
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(TIMESTAMP);
    }

    public static String getExportCachePath(ShareType shareType, AirWork airWork) {
        // The subfolder follows isOutputAsPhoto, so a template animation made from a photo is
        // cached under video/.
        return SystemUtils.getInternalRootPath() + ShareAppConstants.Constants.DIR_MAIN_EXPORT + (isOutputAsPhoto(shareType, airWork) ? "photo/" : "video/");
    }

    // 取最优的分享方式
    public static ShareWay getShareWay(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        // Passes the rendered output's photo and pano flags to the target. If the target supports
        // that exact output as a resource, the result is RESOURCE; otherwise it is LINK.
        return shareTarget.isSupportResource(isOutputAsPhoto(shareType, airWork), isOutputAsPano(shareType))
                ? ShareWay.RESOURCE
                : shareTarget.isSupportLink() ? ShareWay.LINK : ShareWay.LINK;
    }

    // 分享Link，上传本地缩略图
    public static String getShareLinkThumbnailPath(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        String thumbFilePath = null;
        // The target picks the thumbnail style from whether the output is pano. The matching
        // thumbnail item must be in mShareItemSingles, or the field access on the null lookup
        // throws. Any other thumb type leaves the path null.
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case THUMB_2D:
                ShareItemSingleThumbnail2d thumbnail2d = (ShareItemSingleThumbnail2d)
                        ShareSingleUtils.getShareItemSingle(ShareItemSingleThumbnail2d.class, shareParams.mShareItemSingles);
                thumbFilePath = thumbnail2d.mTargetPath;
                break;
            case MAGIC_BALL:
                ShareItemSingleThumbnailMagicBall thumbnailMagicBall = (ShareItemSingleThumbnailMagicBall)
                        ShareSingleUtils.getShareItemSingle(ShareItemSingleThumbnailMagicBall.class, shareParams.mShareItemSingles);
                thumbFilePath = thumbnailMagicBall.mTargetPath;
                break;
            case LITTLE_STAR:
                ShareItemSingleThumbnailLittleStar thumbnailLittleStar = (ShareItemSingleThumbnailLittleStar)
                        ShareSingleUtils.getShareItemSingle(ShareItemSingleThumbnailLittleStar.class, shareParams.mShareItemSingles);
                thumbFilePath = thumbnailLittleStar.mTargetPath;
                break;
        }
        return thumbFilePath;
    }

    // 分享Link，使用不同的thumbnail
    public static String getShareLinkThumbnailUrl(ShareTarget shareTarget, ShareType shareType, ApiThumb thumb) {
        String linkUrl = null;
        // Uses the same style choice as getShareLinkThumbnailPath, but reads the server URL from
        // the ApiThumb fields instead of a local file.
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case THUMB_2D:
                linkUrl = thumb.thumb2d_image;
                break;
            case MAGIC_BALL:
                linkUrl = thumb.ball_image;
                break;
            case LITTLE_STAR:
                linkUrl = thumb.star_image;
                break;
        }
        return linkUrl;
    }

    public static String getUploadUrl(UploadItem uploadItem, ApiCover cover, ShareItemSingle shareItemSingle) {
        // The checks run in order and stop at the first match. The original picks the image or
        // video key by checking whether its target path is a JPEG or PNG. cover is only
        // dereferenced for a cover item, and any other item type yields null.
        return shareItemSingle instanceof ShareItemSingleOriginal ?
                (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) ?
                        uploadItem.uploadKeys.origin_image :
                        uploadItem.uploadKeys.origin_video) :

                shareItemSingle instanceof ShareItemSingleThumbnailLittleStar ?
                        uploadItem.uploadKeys.star_image :
                        shareItemSingle instanceof ShareItemSingleThumbnailMagicBall ?
                                uploadItem.uploadKeys.ball_image :
                                shareItemSingle instanceof ShareItemSingleThumbnail2d ?
                                        uploadItem.uploadKeys.thumb2d_image :

                                        shareItemSingle instanceof ShareItemSingleVideoFrame ?
                                                uploadItem.uploadKeys.video_preview :

                                                shareItemSingle instanceof ShareItemSingleCover ?
                                                        cover.key : null;
    }

    public static boolean isNeedWatermark(ShareType shareType, AirWork airWork) {
        boolean hasWatermark = false;
        // The watermark setting defaults to true when unset. Within it, TEMPLATE_ANIMATION always
        // gets a watermark, LITTLE_STAR only for video, and PANORAMA360 and NORMAL never.
        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            switch (shareType) {
                case TEMPLATE_ANIMATION:
                    hasWatermark = true;
                    break;
                case LITTLE_STAR:
                    hasWatermark = !airWork.isPhoto();
                    break;
            }
        }
        return hasWatermark;
    }

    /**
     * Phases of a share that isApplyCurrentProgressType checks one at a time.
     */
    public enum ProgressType {
        EXPORT, UPLOAD, SHARE;
    }

    // 进度曲线
    public static boolean isApplyCurrentProgressType(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType, ProgressType progressType) {
        // Decides whether a phase counts toward the progress curve. Community uses UPLOAD only.
        // Local uses EXPORT for pano input and SHARE for flat input. The LINK way uses UPLOAD.
        // RESOURCE with upload uses UPLOAD and SHARE; without upload, photos use SHARE only and
        // videos use EXPORT and SHARE.
        boolean apply = false;
        if (shareTarget instanceof ShareTarget_Community) {
            apply = progressType == ProgressType.UPLOAD;
        } else if (shareTarget instanceof ShareTarget_Local) {
            if (isInputAsPano(shareParams.mAirWork)) { // 360物件
                apply = progressType == ProgressType.EXPORT;
            } else {
                apply = progressType == ProgressType.SHARE;
            }
        } else {
            ShareWay way = getShareWay(shareTarget, shareType, shareParams.mAirWork);
            switch (way) {
                case LINK:
                    apply = progressType == ProgressType.UPLOAD;
                    break;
                case RESOURCE:
                    if (shareParams.mUploadToInstaServer) {
                        apply = progressType == ProgressType.UPLOAD || progressType == ProgressType.SHARE;
                    } else {
                        if (isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                            apply = progressType == ProgressType.SHARE;
                        } else {
                            apply = progressType == ProgressType.EXPORT || progressType == ProgressType.SHARE;
                        }
                    }
                    break;
                default:
                    apply = false;
            }
        }
        return apply;
    }


    // 强制UI显示 [Export -> Upload] 进度
    public static boolean needUIExportToUpload(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        // Under RESOURCE, true only when there is no upload and the output is a video, matching
        // the EXPORT-plus-SHARE case in isApplyCurrentProgressType; Community, Local and the LINK
        // way give false.
        boolean isShow;
        if (shareTarget instanceof ShareTarget_Community) {
            isShow = false;
        } else if (shareTarget instanceof ShareTarget_Local) {
            isShow = false;
        } else {
            ShareWay way = getShareWay(shareTarget, shareType, shareParams.mAirWork);
            switch (way) {
                case LINK:
                    isShow = false;
                    break;
                case RESOURCE:
                    if (shareParams.mUploadToInstaServer) {
                        isShow = false;
                    } else {
                        if (isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                            isShow = false;
                        } else {
                            isShow = true;
                        }
                    }
                    break;
                default:
                    isShow = true;
            }
        }
        return isShow;
    }

    // 首帧切换按钮显示
    public static boolean showCustomizedCoverEntry(ShareTarget shareTarget, ShareType shareType, AirWork airWork, boolean isCheckUploadToInsta) {
        // Local never shows the entry. Community hides it for LITTLE_STAR or NORMAL photos. For
        // ShareTarget_Link it is hidden only for flat photo output: a NORMAL photo gives false,
        // while a PANORAMA360 photo gives true. Under RESOURCE it follows the upload check-box,
        // except that flat photos stay hidden.
        boolean isShowCutEntry = false;
        if ((shareTarget instanceof ShareTarget_Local)) {
            isShowCutEntry = false;
        } else if ((shareTarget instanceof ShareTarget_Community)) {
            if ((shareType == ShareType.LITTLE_STAR || shareType == ShareType.NORMAL) && (airWork.isPhoto())) {
                isShowCutEntry = false;
            } else {
                isShowCutEntry = true;
            }
        } else {
            ShareWay way = getShareWay(shareTarget, shareType, airWork);
            switch (way) {
                case LINK:
                    // Link 分享非全景照片时不显示
                    if ((shareTarget instanceof ShareTarget_Link)) {
                        isShowCutEntry = !(isOutputAsPhoto(shareType, airWork) && !isOutputAsPano(shareType));
                    } else {
                        isShowCutEntry = true;
                    }
                    break;
                case RESOURCE:
                    if ((shareType == ShareType.LITTLE_STAR || shareType == ShareType.NORMAL) && (airWork.isPhoto())) {
                        isShowCutEntry = false;
                    } else {
                        isShowCutEntry = isCheckUploadToInsta;
                    }
                    break;
                default:
                    isShowCutEntry = false;
            }
        }


        return isShowCutEntry;
    }

    public static boolean isNeedFragmentFormat(String videoPath, boolean isUpload) {
        // LocalWork decides from the path whether it is a photo. Only a video that is being
        // uploaded returns true.
        LocalWork localWorkOrig = new LocalWork(videoPath);
        return !localWorkOrig.isPhoto() && isUpload;
    }

    public static int getCoverViewportWidth(int targetHeight, int originalVideoHeight, int originalVideoWidth) {
        // Scales the width to the target height with float math and truncates. For example, 720
        // with a 1080x1920 source gives 720 × 1920 / 1080 = 1280. A zero originalVideoHeight with
        // positive inputs gives infinity, which the int cast turns into Integer.MAX_VALUE.
        return (int) ((float) (targetHeight) * (float) originalVideoWidth / (float) originalVideoHeight);
    }

    public static boolean isGoogleStreetViewFirstShare(ShareTarget shareTarget) {
        // The preference defaults to true, so this reports a first share for the street-view
        // target until something stores false.
        return (shareTarget instanceof ShareTarget_GoogleStreetView)
                && SharedPreferenceUtils.getBoolean("is_google_street_view_first_share", true);
    }

    public static int[] getUnpanoResourceRatio(AirWork airWork) {
        // Compares height/width with the thresholds from tallest to widest and returns {w, h}. For
        // example, 1920x1080 gives 0.5625, which equals 9/16, so {16,9}. 4000x3000 gives 0.75, so
        // {4,3}. Anything wider than 16:9 falls to {2,1}. A zero width with a positive height
        // divides to infinity, which gives {9,16}.
        int oldHeight = airWork.getHeight();
        int oldWidth = airWork.getWidth();
        if ((float)oldHeight / oldWidth >= (16f / 9f)) { // 9:16
            return new int[]{9,16};
        } else if ((float)oldHeight / oldWidth >= 1f) { // 1:1
            return new int[]{1,1};
        } else if ((float)oldHeight / oldWidth >= (3f / 4f)) { // 4:3
            return new int[]{4,3};
        } else if ((float)oldHeight / oldWidth >= (9f / 16f)) { // 16:9
            return new int[]{16,9};
        } else {
            return new int[]{2,1};
        }
    }

    public static boolean isNeedGps(ShareTarget shareTarget) {
        // Only ShareTarget_GoogleStreetView requires GPS; hasGps just checks that the work's GPS
        // value is non-null.
        return shareTarget instanceof ShareTarget_GoogleStreetView;
    }

    public static boolean hasGps(AirWork airWork) {
        return airWork.getGps() != null;
    }

    public static boolean isNeed4K(ShareTarget shareTarget) {
        return shareTarget instanceof ShareTarget_GoogleStreetView;
    }

    public static boolean is4K(AirWork airWork) {
        return airWork.getWidth() >= 3840 && airWork.getWidth() >= 2160;
    }

    public enum ShareResult {
        // ---------- Insta360 Share ----------

        // 社区按钮
        SHARE_LINK_TO_INSTA_COMMUNITY,
        // 1、阻止任务。2、回调page
        SHARE_LINK_WITH_CALLBACK,
        // 1、正常任务。
        SHARE_LINK,

        // ---------- Third Share ----------
        // 分享resource
        SHARE_RESOURCE,


        // ---------- Local Share ----------
        // 导出文件
        LOCAL_EXPORT,
        // 本地app格式化视频保存完成
        LOCAL_SHARE_OPEN_APP,

        // ---------- UPLOAD SHARE ----------
        UPLOAD_TO_THIRD_PLATFORM_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA,
    }

    /**
     * The two outcomes of getShareWay. Many helpers switch on them, so adding a value would send
     * it to their default branches.
     */
    public enum ShareWay {
        LINK, RESOURCE,
    }

}
