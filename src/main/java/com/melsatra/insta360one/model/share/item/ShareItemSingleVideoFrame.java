/*
 * Builds a share item that exports a single JPEG frame of a video work under a video_frame folder,
 * and records the work's duration. With server upload requested, panoramic video output renders a
 * 2:1 frame at 1080 high. Flat video output from panoramic input uses the share ratio and either
 * the template's first animation state or the user's view. Flat video input uses 720 high and the
 * work's own aspect, with no view. Quality 100, type 100, metadata, cache path and export and
 * upload flags are set afterwards on every path.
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

public class ShareItemSingleVideoFrame extends ShareItem {

    public ShareItemSingleVideoFrame(ShareTarget shareTarget, ShareType type, ShareParams shareParams) {
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：全景视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 输入：全景视频
                    mHeight = 1080;
                    // 1080 * 2 gives a 2160 by 1080 frame, a 2:1 shape.
                    mWidth = mHeight * 2;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, shareParams.mAirWork)) {
                // 输出：非全景视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork)) {
                    // 输入：全景
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // 模板视频
                        mHeight = 1080;
                        // The share ratio sets the width: for example, 16:9 gives 1080 * 16 / 9 =
                        // 1920 and 1:1 gives 1080.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        // The quaternion is built from the state's X and Y angles (degrees
                        // converted to radians, zero third angle). Unlike in the 2d thumbnail
                        // item, it becomes a rotation matrix via toRotationMatrix rather than a UV
                        // matrix.
                        mExtraMatrix = QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0).toRotationMatrix();
                    } else {
                        // 漫游视频
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 普通视频
                    mHeight = 720;
                    // This keeps the source aspect at 720 high: for example, a 1920 by 1080 work
                    // gives 720 * 1920 / 1080 = 1280.
                    mWidth = mHeight * shareParams.mAirWork.getWidth() / shareParams.mAirWork.getHeight();
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    mType = 100;
                }
            }
        }
        this.mAirWork = shareParams.mAirWork;
        // The work's duration is narrowed to int by the cast.
        this.mDuration = (int) (shareParams.mAirWork.getDuration());
        this.mQuality = 100;
        // This is set after the branches, so type 100 holds on every path, including the panoramic
        // ones.
        this.mType = 100;
        this.mTemplateAnimationType = null;
        this.mUseSeamless = shareParams.mUseSeamless;
        this.mGpsInfo = shareParams.mAirWork.getGps();
        this.mCaptureTime = shareParams.mAirWork.getCreationTime();

        this.mEstimatedSize = 3 * 1024 * 1024;
        // The frame is cached as .jpg under video_frame/, with a name hashed from the type, this
        // item and the image cache's key for the work's URL. The size and view fields are already
        // assigned when getFileNameMd5 receives this.
        this.mTargetPath = ShareUtils.getExportCachePath(type, shareParams.mAirWork) + "video_frame/" +
                ShareUtils.getFileNameMd5(type, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl())) + ".jpg";

        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;

        // NORMAL exports unpanoramic; any other type exports as a panorama.
        this.mExportType = type == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;

        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = shareParams.mAirWork.getGps();
        this.mModel = "OneAndroid.Frame.Video";
    }

}
