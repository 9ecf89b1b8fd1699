/*
 * Describes one output of a share job and turns it into the two parameter objects the pipeline
 * needs: buildExportParams for rendering the work to mTargetPath, and buildUploadParams for
 * sending that same path to storage. Geometry and encoding settings come from this item's fields,
 * while filters, matrices, stickers and offset are read from mAirWork at build time. The class is
 * abstract and Serializable, so concrete items can be serialized inside the ShareItem array of
 * ShareParams.
 */
package com.melsatra.insta360one.model.share;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360one.model.api.upload.UploadStorage;
import com.melsatra.insta360one.model.manager.ExportParams;
import com.melsatra.insta360one.model.manager.ExportUtils;
import com.melsatra.insta360one.model.manager.UploadParams;
import com.melsatra.insta360one.model.manager.model.AirWork;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public abstract class ShareItem implements Serializable {

    public AirWork mAirWork;
    public String mTargetPath;
    /**
     * Passed to export as the image mode type; toString labels it mImageModeType.
     */
    public int mType;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public int mHeight;
    public int mWidth;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public boolean mUseSeamless;
    public Gps mGpsInfo;
    public long mCaptureTime;
    public long mEstimatedSize;
    public int mDuration;
    public int mBitrate;
    public int mFps;
    public int mQuality;

    public boolean needExport;
    public boolean mIsExportFinish;
    public boolean needUpload;
    public long mUploadNextPosition;
    public CropRect mCropRect;
    public CropRect mWatermarkCropRect;
    public ExportParams.ExportType mExportType;
    /**
     * This GPS, not mGpsInfo, is the one copied into the export params.
     */
    public Gps mGps;
    public String mModel;
    public String mMake;
    public String mCreateTime;

    /**
     * Requires mAirWork to be non-null, since several values are read from it. Object fields such
     * as mExtraMatrix and the crop rects are assigned by reference, so the export params share
     * them with this item.
     */
    public ExportParams buildExportParams() {
        ExportParams exportParams = new ExportParams();
        exportParams.mSourcePath = mAirWork.getUrl();
        exportParams.mTargetPath = mTargetPath;
        exportParams.mWidth = mWidth;
        exportParams.mHeight = mHeight;
        exportParams.mImageModeType = mType;
        exportParams.mTemplateAnimationType = mTemplateAnimationType;
        // An offset is applied only when the work has one and its photo seamless mode is off; for
        // example hasOffset true with seamless on gives false.
        exportParams.mHasOffset = mAirWork.hasOffset() && !mAirWork.isPhotoOpenSeamless();
        exportParams.mFov = mFov;
        exportParams.mDistance = mDistance;
        exportParams.mPreMatrix = mAirWork.getEulerMatrix();
        exportParams.mPostMatrix = ExportUtils.getPostMatrixFromAirWork(mAirWork);
        exportParams.mExtraMatrix = mExtraMatrix;
        exportParams.mStyleFilter = mAirWork.getStyleFilter();
        exportParams.mBeautyFilterLevel = mAirWork.getBeautyFilterLevel();
        exportParams.mIsRemovePurple = mAirWork.isRemovePurpleBoundary();
        exportParams.mStickerInfo = ExportUtils.getStickerInfoFromAirWork(mAirWork);
        exportParams.mBitrate = mBitrate;
        exportParams.mDuration = mDuration;
        exportParams.mFps = mFps;
        exportParams.mQuality = mQuality;
        exportParams.mCropRect = mCropRect;
        exportParams.mWatermarkCropRect = mWatermarkCropRect;
        // Whether the output needs fragment format depends on both the target path and whether
        // this item will be uploaded.
        exportParams.mNeedFragmentFormat = ShareUtils.isNeedFragmentFormat(mTargetPath, needUpload);
        exportParams.mExportType = mExportType;
        exportParams.mModel = mModel;
        exportParams.mMake = mMake;
        exportParams.mCreateTime = mCreateTime;
        exportParams.mGps = mGps;
        return exportParams;
    }

    /**
     * Requires a non-null uploadStorage; region, keys, bucket and security token all come from it,
     * while the file path is the same mTargetPath that buildExportParams writes to.
     */
    public UploadParams buildUploadParams(UploadStorage uploadStorage) {
        UploadParams uploadParams = new UploadParams();
        uploadParams.mFilePath = mTargetPath;
        uploadParams.mRegion = uploadStorage.region;
        uploadParams.mAppKey = uploadStorage.appKey;
        uploadParams.mSecretKey = uploadStorage.secretKey;
        uploadParams.mBucket = uploadStorage.bucket;
        uploadParams.mSecurityToken = uploadStorage.securityToken;
        // Carries this item's stored next position and estimated size into the upload.
        uploadParams.mNextPosition = mUploadNextPosition;
        uploadParams.mEstimatedSize = mEstimatedSize;
        return uploadParams;
    }

    @Override
    public String toString() {
        return "ShareItem{" +
                "mAirWork=" + mAirWork +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mImageModeType=" + mType +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mGpsInfo=" + mGpsInfo +
                ", mCaptureTime=" + mCaptureTime +
                ", mEstimatedSize=" + mEstimatedSize +
                ", mDuration=" + mDuration +
                ", mBitrate=" + mBitrate +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", needExport=" + needExport +
                ", mIsExportFinish=" + mIsExportFinish +
                ", needUpload=" + needUpload +
                ", mUploadNextPosition=" + mUploadNextPosition +
                ", mCropRect=" + mCropRect +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                ", mExportType=" + mExportType +
                ", mModel='" + mModel + '\'' +
                ", mMake='" + mMake + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mGps=" + mGps +
                '}';
    }
}
