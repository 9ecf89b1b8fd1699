/*
 * Sets up the share item for a little-star thumbnail JPEG of a work. The constructor passes its
 * arguments to the base class. Only when the work is to be uploaded to the Insta server does it
 * choose render settings, based on whether the share type outputs a panorama or a photo and
 * whether the work is panoramic or a photo. It then sets the mode, size estimate, cache path,
 * export flag and model label, which apply in every case.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

/**
 * 分享缩略图-小星球
 */
public class ShareItemSingleThumbnailLittleStar extends ShareItemSingle {

    /**
     * Field of view used by every branch that configures the render.
     */
    private static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV = 135;

    /**
     * Camera distance paired with the 135 field of view; the branches always set the two together.
     */
    private static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE = 750;

    public ShareItemSingleThumbnailLittleStar(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);
        
        // When the upload flag is off, no branch runs, and size, quality, field of view and
        // distance keep whatever the base constructor gave them.
        if (shareParams.mUploadToInstaServer) {
            // The four branches cover each combination of the two output tests. Inside each branch
            // only some input kinds get settings; the others, such as a non-panoramic photo input,
            // pass through unchanged.
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：是 / 单文件：是
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：照片
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：是 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：视频
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：否 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：无
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：否 / 影像内容：照片
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：否 / 单文件：是
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：照片
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：否 / 影像内容：照片
                }
            }
        }
        // Mode 101 and the null template apply whichever branch ran. The extra matrix is copied
        // here again, so it comes from the params even when no branch matched.
        mImageModeType = 101;
        mTemplateAnimationType = null;
        mExtraMatrix = shareParams.mExtraMatrix;
        // Size estimate: 3 × 1024 × 1024 = 3,145,728 bytes.
        mEstimatedSize = 3 * 1024 * 1024;
        // The path is the export cache folder for this type and work, then thumbnail_little_star/,
        // then a name from getFileNameMd5, then .jpg. The name is computed from the share type,
        // this item with the fields above already set, and the image cache key of the work's
        // priority URL.
        mTargetPath = ShareSingleUtils.getExportCachePath(shareType, shareParams.mAirWork)
                + "thumbnail_little_star/"
                + ShareSingleUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl()))
                + ".jpg";
        // Export depends only on the upload flag, through needExportThumb.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbLittleStar.Photo";
    }

}
