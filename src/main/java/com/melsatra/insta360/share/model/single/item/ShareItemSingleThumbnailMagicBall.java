/*
 * Sets up the share item for a magic-ball thumbnail JPEG of a work. After the base constructor
 * runs, and only when the work is to be uploaded to the Insta server, it checks whether the share
 * type outputs a panorama or a photo and whether the work is panoramic or a photo. For the
 * matching input kinds it renders 512 × 512 at quality 100 with this class's field of view and
 * distance. It then sets the mode, size estimate, cache path, export flag and model label for all
 * cases.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

/**
 * 分享缩略图-魔法球
 */
public class ShareItemSingleThumbnailMagicBall extends ShareItemSingle {

    /**
     * Field of view shared by every configured branch.
     */
    private static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV = 100;

    /**
     * Camera distance set together with the 100 field of view.
     */
    private static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE = 1044;

    public ShareItemSingleThumbnailMagicBall(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);
        // With the upload flag off, the render fields are left as the base constructor set them.
        if (shareParams.mUploadToInstaServer) {
            // Exactly one of the four output branches is entered, since they cover each pair of
            // output-test results. Some inputs inside a branch still get no settings, for example
            // a non-panoramic photo in the last two branches.
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：是 / 单文件：是
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：照片
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：是 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：视频
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：否 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：无
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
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
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：否 / 影像内容：照片
                }
            }
        }

        // No extra-matrix copy follows, so the matrix is only taken from the params when a branch
        // above matched.
        mImageModeType = 103;
        mTemplateAnimationType = null;
        // 3 × 1024 × 1024 = 3,145,728 bytes.
        mEstimatedSize = 3 * 1024 * 1024;
        // The path is the export cache folder, thumbnail_magic_ball/, a name from getFileNameMd5,
        // then .jpg. That name is computed from the share type, this item and the image cache key
        // of the work's priority URL.
        mTargetPath = ShareSingleUtils.getExportCachePath(shareType, shareParams.mAirWork)
                + "thumbnail_magic_ball/"
                + ShareSingleUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl()))
                + ".jpg";
        // The export flag follows only the upload flag.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbMagicBall.Photo";
    }

}
