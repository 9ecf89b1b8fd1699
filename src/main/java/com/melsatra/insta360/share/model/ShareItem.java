/*
 * Holds the settings for exporting one AirWork to a file and then uploading that file. The base
 * constructor sets defaults, and each subclass constructor fills in size, quality, model, image
 * mode and target path. buildExportParams merges these fields with the edits read from the AirWork
 * into an ExportParams. buildUploadParams pairs the target path and resume position with the
 * storage credentials passed in. Set mTargetPath before calling either builder, because both copy
 * it as they find it.
 */
package com.melsatra.insta360.share.model;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.model.api.upload.UploadStorage;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.model.manager.ExportUtils;
import com.melsatra.insta360.model.manager.UploadParams;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.util.SystemUtils;

import java.io.Serializable;

public abstract class ShareItem implements Serializable {

    // 源 AirWork
    public AirWork mAirWork;
    // 目标存储路径
    public String mTargetPath;
    // 目标存储文件高度
    public int mHeight;
    // 目标存储文件宽度
    public int mWidth;
    // 目标小行星FOV值
    public double mFov;
    // 目标魔法球Distance值
    public double mDistance;
    // 拍摄时间
    public long mCaptureTime;
    // 预估输出文件大小
    public long mEstimatedSize;
    // 导出画质
    public int mQuality;
    // 是否需要导出
    public boolean mNeedExport;
    // 导出是否已完成
    public boolean mIsExportFinish;
    // 是否需要上传
    public boolean mNeedUpload;
    // Upload断点
    public long mUploadNextPosition;
    // 导出类型
    public ExportParams.ExportType mExportType;
    // ExifData
    public String mModel;
    /**
     * Make, creation time and GPS are passed unchanged into ExportParams, along with mModel.
     */
    public String mMake;
    public String mCreateTime;
    public Gps mGps;
    // 源图像模式
    public int mImageModeType;

    /**
     * airWork must not be null, since it is read at once. Every item starts out needing both
     * export and upload, with the upload starting from byte 0 and type PANO. mCreateTime is the
     * time this object is built, taken from SystemUtils.getDate, while mCaptureTime comes from the
     * AirWork.
     */
    public ShareItem(AirWork airWork) {
        mAirWork = airWork;
        mCaptureTime = mAirWork.getCreationTime();
        mNeedExport = true;
        mIsExportFinish = false;
        mNeedUpload = true;
        mUploadNextPosition = 0;
        mExportType = ExportParams.ExportType.PANO;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = mAirWork.getGps();
    }

    /**
     * Builds a new ExportParams on each call. The source URL, matrices, filters, stickers and
     * purple-fringe setting are read from the AirWork at call time, so edits made after
     * construction are included.
     */
    public ExportParams buildExportParams() {
        ExportParams exportParams = new ExportParams();
        exportParams.mSourcePath = mAirWork.getUrl();
        exportParams.mTargetPath = mTargetPath;
        exportParams.mWidth = mWidth;
        exportParams.mHeight = mHeight;
        exportParams.mImageModeType = mImageModeType;
        // The offset is applied only when the AirWork has one and seamless photo mode is off.
        exportParams.mHasOffset = mAirWork.hasOffset() && !mAirWork.isPhotoOpenSeamless();
        exportParams.mFov = mFov;
        exportParams.mDistance = mDistance;
        exportParams.mPreMatrix = mAirWork.getEulerMatrix();
        exportParams.mPostMatrix = ExportUtils.getPostMatrixFromAirWork(mAirWork);
        exportParams.mStyleFilter = mAirWork.getStyleFilter();
        exportParams.mBeautyFilterLevel = mAirWork.getBeautyFilterLevel();
        exportParams.mIsRemovePurple = mAirWork.isRemovePurpleBoundary();
        exportParams.mStickerInfo = ExportUtils.getStickerInfoFromAirWork(mAirWork);
        exportParams.mQuality = mQuality;
        // Fragment format is requested only when the target is not JPEG or PNG (judged by
        // SystemUtils.isJpegOrPng) and the item will also be uploaded.
        exportParams.mNeedFragmentFormat = !SystemUtils.isJpegOrPng(mTargetPath) && mNeedUpload;
        exportParams.mExportType = mExportType;
        exportParams.mModel = mModel;
        exportParams.mMake = mMake;
        exportParams.mCreateTime = mCreateTime;
        exportParams.mGps = mGps;
        return exportParams;
    }

    /**
     * uploadStorage supplies the region, keys, bucket and token, so it must not be null.
     * mNextPosition carries the stored breakpoint, so an upload resumes where it stopped, or
     * starts at 0 for a new item.
     */
    public UploadParams buildUploadParams(UploadStorage uploadStorage) {
        UploadParams uploadParams = new UploadParams();
        uploadParams.mFilePath = mTargetPath;
        uploadParams.mRegion = uploadStorage.region;
        uploadParams.mAppKey = uploadStorage.appKey;
        uploadParams.mSecretKey = uploadStorage.secretKey;
        uploadParams.mBucket = uploadStorage.bucket;
        uploadParams.mSecurityToken = uploadStorage.securityToken;
        uploadParams.mNextPosition = mUploadNextPosition;
        uploadParams.mEstimatedSize = mEstimatedSize;
        return uploadParams;
    }

    @Override
    public String toString() {
        // Lists every field except mImageModeType, and uses the AirWork's own toString.
        return "ShareItem{" +
                "mAirWork=" + mAirWork +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mCaptureTime=" + mCaptureTime +
                ", mEstimatedSize=" + mEstimatedSize +
                ", mQuality=" + mQuality +
                ", mNeedExport=" + mNeedExport +
                ", mIsExportFinish=" + mIsExportFinish +
                ", mNeedUpload=" + mNeedUpload +
                ", mUploadNextPosition=" + mUploadNextPosition +
                ", mExportType=" + mExportType +
                ", mModel='" + mModel + '\'' +
                ", mMake='" + mMake + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mGps=" + mGps +
                '}';
    }
}
