/*
 * Configures the share item that produces the cover image for a single shared work. The
 * constructor chooses the size, field of view, distance, view matrix and a type code from the kind
 * of output requested and the kind of input work. When a cover-params object is supplied, the view
 * settings come from it instead of from the share params. It then fills in the fields that every
 * cover shares. buildExportParams reads the stored choices later; when a custom source path was
 * recorded, it redirects the export to that file and drops the offset, sticker and post matrix.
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

import org.rajawali3d.math.Matrix4;

public class ShareItemSingleCover extends ShareItem {

    /**
     * This is set only on the cover-params path when the input is not a photo. While it is null,
     * buildExportParams leaves the inherited source path untouched.
     */
    private String mCustomizedCoverSourcePath;

    public ShareItemSingleCover(ShareTarget target, ShareType type, ShareParams params) {
        mCustomizedCoverSourcePath = null;

        // Looked up among the share items already built. Only the non-pano photo output branches
        // read it, and there it must be non-null because its height and type are read directly.
        ShareItem original = ShareUtils.getShareItem(ShareItemSingleOriginal.class, params.mShareItems);

        // Size, view and type are chosen only for uploads. Otherwise these fields keep whatever
        // ShareItem gives them, and only the common settings further down apply.
        if (params.mUploadToInstaServer) {
            // Without cover params, the view comes from the share params themselves. Each branch
            // tests the output kind (pano, photo) first and then the input kind; any input
            // combination not listed leaves these fields unset.
            if (params.mShareCoverParams == null) {
                if (ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = 720;
                        // Integer arithmetic with the multiplication first: a 2:1 ratio gives
                        // 720*2/1 = 1440, and a 16:9 ratio gives 720*16/9 = 1280.
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mExtraMatrix = params.mExtraMatrix;
                        mType = 110;
                    }
                } else if (ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = 720;
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mExtraMatrix = params.mExtraMatrix;
                        mType = 110;
                    }
                } else if (!ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork)) {
                        if (ShareUtils.isInputAsPhoto(params.mAirWork)) {
                            mHeight = 720;
                            mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                            // A pano photo shared as a non-pano video takes its cover view from
                            // the first animation state, so the cover shows the template's opening
                            // view.
                            AnimationState state = TemplateAnimation.getAnimationStates(params.mTemplateAnimationType)[0];
                            mFov = state.getFov();
                            mDistance = state.getZDistance();
                            // The state angles are in degrees; they are converted to radians, with
                            // zero for the third angle, before the quaternion is turned into a UV
                            // matrix.
                            mExtraMatrix = ShareUtils.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(state.getXAxisAngle()), Math.toRadians(state.getYAxisAngle()), 0));
                            mQuality = 100;
                            mType = 110;
                        } else {
                            mHeight = 720;
                            mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                            mQuality = 100;
                            mFov = params.mFov;
                            mDistance = params.mDistance;
                            mExtraMatrix = params.mExtraMatrix;
                            mType = 110;
                        }
                    } else if (!ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = 720;
                        // Flat video keeps the work's own aspect ratio: a 1920x1080 work gives
                        // 720*1920/1080 = 1280 wide. A fov and distance of -1 with a null matrix
                        // are used here instead of a spherical view.
                        mWidth = mHeight * params.mAirWork.getWidth() / params.mAirWork.getHeight();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;

                        mQuality = 100;
                        mType = 100;
                    }
                } else if (!ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        // Height and type are copied from the original item, while the width still
                        // follows the share ratio.
                        mHeight = original.mHeight;
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mExtraMatrix = params.mExtraMatrix;
                        mType = original.mType;
                    } else if (!ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        // A flat photo keeps its full native size.
                        mHeight = params.mAirWork.getHeight();
                        mWidth = params.mAirWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;

                        mQuality = 100;
                        mType = 100;
                    }
                }
            } else {
                if (ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = 720;
                        mWidth = mHeight * params.mShareCoverParams.mRatioWidth / params.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mShareCoverParams.mFov;
                        mDistance = params.mShareCoverParams.mDistance;
                        mExtraMatrix = params.mShareCoverParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mCustomizedCoverSourcePath = params.mShareCoverParams.mCoverSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * params.mShareCoverParams.mRatioWidth / params.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mShareCoverParams.mFov;
                        mDistance = params.mShareCoverParams.mDistance;
                        mExtraMatrix = params.mShareCoverParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (!ShareUtils.isOutputAsPano(type) && !ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork)) {
                        if (ShareUtils.isInputAsPhoto(params.mAirWork)) {
                            mHeight = 720;
                            mWidth = mHeight * params.mShareCoverParams.mRatioWidth / params.mShareCoverParams.mRatioHeight;
                            mFov = params.mShareCoverParams.mFov;
                            mDistance = params.mShareCoverParams.mDistance;
                            mExtraMatrix = params.mShareCoverParams.mExtraMatrix;

                            mQuality = 100;
                            mType = 110;
                        } else {
                            mCustomizedCoverSourcePath = params.mShareCoverParams.mCoverSourcePath;
                            mHeight = 720;
                            mWidth = mHeight * params.mShareCoverParams.mRatioWidth / params.mShareCoverParams.mRatioHeight;
                            mQuality = 100;
                            mFov = params.mShareCoverParams.mFov;
                            mDistance = params.mShareCoverParams.mDistance;
                            mExtraMatrix = params.mShareCoverParams.mExtraMatrix;
                            mType = 110;
                        }
                    } else if (!ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mCustomizedCoverSourcePath = params.mShareCoverParams.mCoverSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * params.mAirWork.getWidth() / params.mAirWork.getHeight();

                        mQuality = 100;
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;

                        mType = 100;
                    }
                } else if (!ShareUtils.isOutputAsPano(type) && ShareUtils.isOutputAsPhoto(type, params.mAirWork)) {
                    // This output kind ignores the cover params and uses the same values as the
                    // matching branch without them.
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = original.mHeight;
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mQuality = 100;
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mExtraMatrix = params.mExtraMatrix;
                        mType = original.mType;
                    } else if (!ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mHeight = params.mAirWork.getHeight();
                        mWidth = params.mAirWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;

                        mQuality = 100;
                        mType = 100;
                    }
                }
            }
        }

        mAirWork = params.mAirWork;
        mTemplateAnimationType = null;
        needUpload = params.mUploadToInstaServer;
        mUseSeamless = params.mUseSeamless;
        mGpsInfo = params.mAirWork.getGps();
        mCaptureTime = params.mAirWork.getCreationTime();
        // Reassigned here so every cover ends up at quality 100, whichever branch ran, including
        // when none did.
        mQuality = 100;
        // 1024*1024*3 = 3,145,728 bytes, or 3 MiB.
        mEstimatedSize = 1024 * 1024 * 3;

        // Computed after the fields above because getFileNameMd5 receives this item. The file key
        // comes from the URL of the work chosen by priority, and the file goes into a cover
        // subfolder of the export cache.
        mTargetPath = ShareUtils.getExportCachePath(type, params.mAirWork) + "cover/" + ShareUtils.getFileNameMd5(type, this, ImageFetcher.getInstance().getFileKey(params.mAirWork.getWorkByPriority().getUrl())) + ".jpg";
        // Whether a thumbnail export is needed depends only on the upload flag.
        needExport = ShareUtils.needExportThumb(params.mUploadToInstaServer);
        mIsExportFinish = false;
        mUploadNextPosition = 0;
        // Only ShareType.NORMAL exports as UNPANO; every other type exports as PANO.
        mExportType = (type == ShareType.NORMAL) ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;

        // Metadata written to the cover. The creation time is the current date when the item is
        // built, not the capture time held in mCaptureTime.
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = params.mAirWork.getGps();
        mModel = "OneAndroid.Cover";

    }

    /**
     * Starts from the inherited export params. When a custom cover source was recorded, the export
     * reads that file instead, with no offset, no sticker and a new Matrix4 as the post matrix.
     */
    @Override
    public ExportParams buildExportParams() {
        ExportParams params = super.buildExportParams();

        if (mCustomizedCoverSourcePath != null) {
            params.mSourcePath = mCustomizedCoverSourcePath;
            params.mHasOffset = false;
            params.mStickerInfo = null;
            params.mPostMatrix = new Matrix4();
        }

        return params;
    }

}
