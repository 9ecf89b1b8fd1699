/*
 * Sets up the cover image export for a share: one JPEG written under the work's export cache in a
 * cover/ folder. The constructor reads the output kind (panorama or flat, photo or video) and the
 * input kind, and only when mUploadToInstaServer is set does it choose size, field of view, camera
 * distance, extra matrix and image mode, from either the share-wide view or the user's custom
 * cover params. It then fixes quality, size estimate, target path and model name.
 * buildExportParams swaps the export source for the custom cover image when one was recorded.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * [转封面]类
 */

public class ShareItemSingleCover extends ShareItemSingle {
    /**
     * Non-null only for video inputs that have a custom cover (panorama video to panorama video,
     * panorama video to flat video, flat video to flat video); buildExportParams reads it.
     */
    private String mCustomizedCoverSourcePath = null;

    public ShareItemSingleCover(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);
        // Looked up once here and read only in the two panorama-photo to flat-image branches,
        // which follow that item's height and image mode; those branches need the original item
        // already present in shareParams.mShareItemSingles.
        ShareItemSingle shareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Without upload, no branch runs and size, view and image mode keep their inherited
        // values; only the common tail below applies.
        if (shareParams.mUploadToInstaServer) {
            // Null means no custom cover, so the view comes from the share-wide values in
            // shareParams.
            if (shareParams.mShareCoverParams == null) {
                // 用户没有选择自定义封面
                if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转全景图片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景图片] > [转全景图片]
                        mHeight = 720;
                        // Width keeps the crop ratio at a 720 height, multiplying before dividing
                        // to keep precision: ratio 16:9 gives 720*16/9 = 1280. mRatioHeight must
                        // be nonzero, since integer division by zero throws ArithmeticException.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mImageModeType = 110;
                    }

                } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转全景原片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景原片] > [转全景原片]
                        mHeight = 720;
                        // Same 720-high ratio scaling as the panorama photo case; a 2:1 ratio
                        // gives 1440.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mImageModeType = 110;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转非全景原片] 实质相当于要转片段视频
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                        if (ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // [全景照片] > [转非全景原片]
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            // The view is taken from the first state of the template animation
                            // chosen in shareParams rather than from the share-wide view;
                            // getAnimationStates must return at least one state, or index 0
                            // throws.
                            AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                            mFov = animationState.getFov();
                            mDistance = animationState.getZDistance();
                            // The state's X and Y angles are in degrees and are converted to
                            // radians; the third angle is fixed at 0.
                            Quaternion animationQuaternion = QuaternionUtils.angleQuaternion(
                                    Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0);
                            mExtraMatrix = CoordinateUtil.toUVMatrix(animationQuaternion);
                            mQuality = 100;
                            mImageModeType = 110;
                        } else {
                            // [全景原片] > [转非全景原片]
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            mQuality = 100;
                            mFov = shareParams.mFov;
                            mDistance = shareParams.mDistance;
                            mExtraMatrix = shareParams.mExtraMatrix;
                            mImageModeType = 110;
                        }
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [非全景原片] > [转非全景原片]
                        mHeight = 720;
                        // Flat video keeps the work's own aspect: a 1920x1080 work gives
                        // 720*1920/1080 = 1280, and integer division truncates, so 1000x700 gives
                        // 1028. The work's height must be nonzero.
                        mWidth = mHeight * shareParams.mAirWork.getWidth() / shareParams.mAirWork.getHeight();
                        // Flat input pairs -1 for field of view and distance with a null matrix
                        // and image mode 100, as in every flat-input branch here.
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                        mImageModeType = 100;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转非全景图片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景图片] > [转非全景图片]
                        // 随动
                        mHeight = shareItemSingleOriginal.mHeight;
                        // Height follows the original item and width is scaled from it by the
                        // share ratio: an original height of 1000 with ratio 4:3 gives 1333.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        // 随动
                        mImageModeType = shareItemSingleOriginal.mImageModeType;
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [非全景照片] > [转非全景图片]
                        mHeight = shareParams.mAirWork.getHeight();
                        // Flat photo to flat image uses the work's own width and height unchanged,
                        // with no ratio scaling.
                        mWidth = shareParams.mAirWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                        mImageModeType = 100;
                    }
                }
            } else {
                // 用户选择了自定义封面
                if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转全景图片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景图片] > [转全景图片]
                        mHeight = 720;
                        // The custom cover's own ratio and view replace the share-wide ones, but
                        // mCustomizedCoverSourcePath stays null, so the panorama photo itself
                        // remains the export source.
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        mImageModeType = 110;
                    }
                } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转全景原片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // Recording the custom image path makes buildExportParams export the cover
                        // from that file instead of the video.
                        mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                        // [全景原片] > [转全景原片]
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        mImageModeType = 110;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转非全景原片] 实质相当于要转片段视频
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
                        if (ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // [全景照片] > [转非全景原片]
                            mHeight = 720;
                            // Unlike the no-custom-cover case, the view here comes from the custom
                            // cover params, not from the template animation's first state.
                            mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                            mFov = shareParams.mShareCoverParams.mFov;
                            mDistance = shareParams.mShareCoverParams.mDistance;
                            mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                            mQuality = 100;
                            mImageModeType = 110;
                        } else {
                            // [全景原片] > [转非全景原片]
                            mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                            // The custom image path recorded just above means this cover is
                            // exported from that file with the custom ratio and view.
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                            mQuality = 100;
                            mFov = shareParams.mShareCoverParams.mFov;
                            mDistance = shareParams.mShareCoverParams.mDistance;
                            mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                            mImageModeType = 110;
                        }
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [非全景原片] > [转非全景原片]
                        mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                        mHeight = 720;
                        // Width still comes from the work's own aspect, not the custom cover's
                        // ratio, while the source path above points to the custom image.
                        mWidth = mHeight * shareParams.mAirWork.getWidth() / shareParams.mAirWork.getHeight();
                        mQuality = 100;
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mImageModeType = 100;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // [转非全景图片]
                    if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [全景图片] > [转非全景图片]
                        mHeight = shareItemSingleOriginal.mHeight;
                        // Here mShareCoverParams is ignored and the result matches the
                        // no-custom-cover branch, following the original item's height and image
                        // mode.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mImageModeType = shareItemSingleOriginal.mImageModeType;
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mAirWork)) {
                        // [非全景照片] > [转非全景图片]
                        mHeight = shareParams.mAirWork.getHeight();
                        mWidth = shareParams.mAirWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                        mImageModeType = 100;
                    }
                }
            }
        }
        // Cleared after the branches so the cover never carries a template animation into
        // buildExportParams.
        mTemplateAnimationType = null;
        // Set again here so quality is 100 even when no branch above ran.
        mQuality = 100;
        // Size estimate of 3 MiB: 3 * 1024 * 1024 = 3145728 bytes.
        mEstimatedSize = 3 * 1024 * 1024;
        // The file name comes from getFileNameMd5, given the share type, this item and the image
        // cache's key for the work's preferred file URL; it is called last, after size and view
        // are assigned, so the item it receives already carries them.
        mTargetPath = ShareSingleUtils.getExportCachePath(shareType, shareParams.mAirWork) + "cover/"
                + ShareSingleUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl())) + ".jpg";
        // Whether to export at all depends only on the upload flag, through needExportThumb.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Cover";
    }

    @Override
    public ExportParams buildExportParams() {
        ExportParams exportParams = super.buildExportParams();
        // Only when a custom cover image was recorded: the export reads that file instead of the
        // work, with offset handling off, no sticker and a new default Matrix4 as the post matrix.
        if (mCustomizedCoverSourcePath != null) {
            exportParams.mSourcePath = mCustomizedCoverSourcePath;
            exportParams.mHasOffset = false;
            exportParams.mStickerInfo = null;
            exportParams.mPostMatrix = new Matrix4();
        }
        return exportParams;
    }

}
