/*
 * Builds a share item that exports a 512 by 512 JPEG thumbnail of a work and marks it for upload.
 * The constructor picks quality, field of view, distance, view matrix and a type code only when
 * the share params ask for server upload. It makes that choice by testing whether the output type
 * is panoramic or a photo, and whether the input work is panoramic or a photo. The remaining
 * fields are set on every path: size, capture metadata, an estimated size, a cache path under a
 * thumbnail_normal folder, and export and upload flags.
 */
package com.melsatra.insta360one.model.share.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360one.model.manager.ExportParams;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.TemplateAnimation;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.util.SystemUtils;

public class ShareItemSingleThumbnail2d extends ShareItem {

    public ShareItemSingleThumbnail2d(ShareTarget shareTarget, ShareType type, ShareParams shareParams) {
        if (shareParams.mUploadToInstaServer) {
            // Output that is neither panoramic nor a photo is a flat video. A panoramic output
            // type matches neither this branch nor the next one, so quality, fov, distance, matrix
            // and type keep their inherited values.
            if (!ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：非全景视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 输入：全景
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // 模板视频
                        mQuality = 100;
                        // Only the first animation state is used, so the thumbnail frames the view
                        // the template starts from.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        // The state's X and Y angles are in degrees and are converted to radians,
                        // with zero for the third angle. ShareUtils.toUVMatrix then turns the
                        // quaternion into a matrix.
                        mExtraMatrix = ShareUtils.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0));
                        mType = 110;
                    } else {
                        // 漫游视频
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 普通视频
                    mQuality = 100;
                    // Flat video input gets -1 for fov and distance and a null matrix instead of
                    // view settings.
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mType = 100;
                }
            } else if (!ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：非全景照片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 漫游照片
                    mQuality = 100;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                    mType = 100;
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 普通照片
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mType = 100;
                }
            }
        }
        // These are set after the branches on every path, so the thumbnail is always 512 by 512
        // whatever the input's size.
        this.mWidth = 512;
        this.mHeight = 512;
        this.mAirWork = shareParams.mAirWork;
        this.mTemplateAnimationType = null;
        this.mUseSeamless = shareParams.mUseSeamless;
        this.mGpsInfo = shareParams.mAirWork.getGps();
        this.mCaptureTime = shareParams.mAirWork.getCreationTime();

        // 3 * 1024 * 1024 is 3,145,728 bytes, a fixed estimate not derived from width, height or
        // quality.
        this.mEstimatedSize = 3 * 1024 * 1024;

        // Fields assigned above are already set when getFileNameMd5 receives this. needExport,
        // mExportType and the metadata assigned below are not.
        this.mTargetPath = ShareUtils.getExportCachePath(type, shareParams.mAirWork) + "thumbnail_normal/" +
                ShareUtils.getFileNameMd5(type, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl())) + ".jpg";

        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;

        // ShareType.NORMAL exports unpanoramic; every other type exports as a panorama.
        this.mExportType = type == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;

        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = shareParams.mAirWork.getGps();
        this.mModel = "OneAndroid.Thumb2d.Photo";
    }
}
