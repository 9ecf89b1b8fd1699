/*
 * Sets up the share item that exports one frame of a work as a JPEG. When uploading to the Insta
 * server, it sizes the frame and picks the camera from the output and input kinds. Only outputs
 * that are not photos get settings. Duration, quality 100, mode 100, size estimate, cache path,
 * export flag and model label are then set for every case.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

/**
 * 分享视频帧
 */
public class ShareItemSingleVideoFrame extends ShareItemSingle {

    public ShareItemSingleVideoFrame(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // With the upload flag off, dimensions and camera keep their base-constructor values.
        if (shareParams.mUploadToInstaServer) {
            if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：是 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：是 / 影像内容：视频
                    mHeight = 1080;
                    // Panoramic video keeps a 2:1 frame: 1080 × 2 = 2160 pixels wide.
                    mWidth = 2 * mHeight;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景能力：否 / 单文件：否
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 全景编辑：是
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // 影像内容：照片
                        mHeight = 1080;
                        // Width follows the requested ratio, so mRatioHeight must be nonzero; for
                        // example, 16:9 gives 1080 × 16 / 9 = 1920.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        // The camera comes from the first state of the template animation, so that
                        // animation must have at least one state.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        // The X and Y angles are converted from degrees to radians with no Z
                        // rotation, and the resulting quaternion becomes the rotation matrix.
                        mExtraMatrix = QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0).toRotationMatrix();
                    } else {
                        // 影像内容：视频
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景编辑：否 / 影像内容：照片
                    mHeight = 720;
                    // Keeps the work's own aspect; for example, a 4000 × 3000 photo gives 720 ×
                    // 4000 / 3000 = 960.
                    mWidth = mHeight * shareParams.mAirWork.getWidth() / shareParams.mAirWork.getHeight();
                    // -1 for both values and a null matrix mean no panoramic camera is passed for
                    // a flat photo.
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    mImageModeType = 100;
                }
            }
        }
        // The cast to int drops any fractional part of the work's duration.
        mDuration = (int)shareParams.mAirWork.getDuration();
        mQuality = 100;
        // Mode 100 is set here for every case, whichever branch ran.
        mImageModeType = 100;
        mTemplateAnimationType = null;
        mEstimatedSize = 3 * 1024 * 1024;
        // The frame is cached under video_frame/ with a name from getFileNameMd5, which is
        // computed from the type, this item and the work's cache key.
        mTargetPath = ShareSingleUtils.getExportCachePath(shareType, shareParams.mAirWork)
                + "video_frame/"
                + ShareSingleUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl()))
                + ".jpg";
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Frame.Video";
    }

}
