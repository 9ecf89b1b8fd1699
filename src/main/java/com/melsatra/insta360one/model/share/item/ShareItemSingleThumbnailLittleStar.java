/*
 * Builds a share item that exports a JPEG thumbnail of a work under a thumbnail_little_star
 * folder, with type code 101. When server upload is requested, every matched combination of
 * panoramic or photo output with the input's panoramic and photo flags sets the same values. Those
 * values are a 512 by 512 size, quality 100, fov 135, distance 750 and the params' extra matrix.
 * Metadata, estimated size, cache path and export and upload flags are then set on every path.
 */
package com.melsatra.insta360one.model.share.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.model.manager.ExportParams;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.util.SystemUtils;

public class ShareItemSingleThumbnailLittleStar extends ShareItem {

    public ShareItemSingleThumbnailLittleStar(ShareTarget shareTarget, ShareType type, ShareParams shareParams) {
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：全景照片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：全景照片
                    mHeight = 512;
                    // Width copies height, so the thumbnail is square: 512 by 512.
                    mWidth = mHeight;
                    mQuality = 100;
                    mFov = 135;
                    mDistance = 750;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：全景视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：全景视频
                    mHeight = 512;
                    mWidth = mHeight;
                    mQuality = 100;
                    mFov = 135;
                    mDistance = 750;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：非全景视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 输入：全景
                    mHeight = 512;
                    mWidth = mHeight;
                    mQuality = 100;
                    mFov = 135;
                    mDistance = 750;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：普通照片
                }
            } else if (!ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：非全景照片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：全景照片
                    mHeight = 512;
                    mWidth = mHeight;
                    mQuality = 100;
                    mFov = 135;
                    mDistance = 750;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：普通照片
                }
            }
        }
        this.mAirWork = shareParams.mAirWork;
        // The type code is fixed at 101 on every path, whatever branch ran.
        this.mType = 101;
        this.mTemplateAnimationType = null;
        this.mExtraMatrix = shareParams.mExtraMatrix;
        this.mUseSeamless = shareParams.mUseSeamless;
        this.mGpsInfo = shareParams.mAirWork.getGps();
        this.mCaptureTime = shareParams.mAirWork.getCreationTime();

        this.mEstimatedSize = 3 * 1024 * 1024;
        // Each thumbnail style has its own cache subfolder under the same export cache path, so a
        // little-star file and the normal or magic-ball thumbnail of the same work land at
        // different paths.
        this.mTargetPath = ShareUtils.getExportCachePath(type, shareParams.mAirWork) + "thumbnail_little_star/" +
                ShareUtils.getFileNameMd5(type, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl())) + ".jpg";

        // needExportThumb decides from the upload flag alone whether an export runs; needUpload
        // copies that flag and upload starts at position 0.
        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;

        // NORMAL maps to an unpanoramic export and any other type to a panoramic one.
        this.mExportType = type == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;

        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = shareParams.mAirWork.getGps();
        this.mModel = "OneAndroid.ThumbLittleStar.Photo";
    }
}
