/*
 * Sets up a 512x512 JPEG thumbnail for a share, written under the work's export cache in a
 * thumbnail_normal/ folder. When mUploadToInstaServer is set and the output is flat, the
 * constructor picks field of view, camera distance, extra matrix and image mode from the input
 * kind, much like the cover item; panorama outputs take no branch. Size, animation, size estimate,
 * path and model name are then set for every case.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

import org.rajawali3d.math.Quaternion;

/**
 * [转2D缩略图]类
 */
public class ShareItemSingleThumbnail2d extends ShareItemSingle {

    public ShareItemSingleThumbnail2d(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);
        // Without upload, quality, view and image mode keep their inherited values; unlike the
        // cover item, quality is not forced to 100 afterwards.
        if (shareParams.mUploadToInstaServer) {
            if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // [转非全景原片] 实质相当于要转片段视频
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景照片] > [转非全景原片]
                        mQuality = 100;
                        // As for the cover, the view comes from the first state of the template
                        // animation, which must hold at least one state.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        Quaternion animationQuaternion = QuaternionUtils.angleQuaternion(
                                Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0);
                        mExtraMatrix = CoordinateUtil.toUVMatrix(animationQuaternion);
                        mImageModeType = 110;
                    } else {
                        // [全景原片] > [转非全景原片]
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mImageModeType = 110;
                    }
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // [非全景原片] > [转非全景原片]
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mImageModeType = 100;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // [转非全景图片]
                if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // [全景图片] > [转非全景图片]
                    mQuality = 100;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                    // Image mode 100 here, where the cover item follows the original item's mode
                    // for the same input and output.
                    mImageModeType = 100;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // [非全景照片] > [转非全景图片]
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mImageModeType = 100;
                }
            }
        }
        // 强制512*512
        mWidth = 512;
        // Both sides are fixed at 512 after the branches, so the crop ratio plays no part in the
        // thumbnail size.
        mHeight = 512;
        // Cleared so the thumbnail carries no template animation into buildExportParams, even
        // though the branch above may have read it for the view.
        mTemplateAnimationType = null; // 去掉动画
        mEstimatedSize = 3 * 1024 * 1024;
        // Same naming as the cover but in thumbnail_normal/; getFileNameMd5 receives this item
        // after size and view are final.
        mTargetPath = ShareSingleUtils.getExportCachePath(shareType, shareParams.mAirWork) + "thumbnail_normal/"
                + ShareSingleUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl())) + ".jpg";
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Thumb2d.Photo";
    }
}
