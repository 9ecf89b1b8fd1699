/*
 * Serializable holder for every setting one export job needs: the kind of export, source and
 * target paths, size and bitrate, crop, template, view angle, gyro matrices, filter, beauty level,
 * sticker, capture items, animation states, background music and output metadata. It has no logic
 * beyond toString. Fields are public and unvalidated, and the code that builds the export sets
 * them directly. Any field not set keeps its Java default, which is null, 0 or false. ExportUtils
 * derives two of them from a work: the post matrix and the sticker.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.io.Serializable;
import java.util.List;

import org.rajawali3d.math.Matrix4;

/**
 * Java serialization writes every non-transient field, so each field's runtime value must itself
 * be serializable, or be null, for an instance to serialize.
 */
public class ExportParams implements Serializable {

    /**
     * ---------- 导出类型 ----------
     */
    public ExportType mExportType;
    /**
     * There are four export kinds, and mExportType stays null until a caller sets it.
     */
    public enum ExportType {
        PANO,
        UNPANO,
        FREE_CAPTURE,
        BULLET_TIME
    }

    /**
     * ---------- 导出路径 ----------
     */
    public String mSourcePath;
    public String mTargetPath;

    /**
     * ---------- 分辨率和码率 ----------
     */
    public int mHeight;
    public int mWidth;
    public int mBitrate;

    /**
     * ---------- 裁剪相关 ----------
     */
    public CropRect mCropRect;

    /**
     * ---------- 时间相关 ----------
     */
    public int mDuration;

    /**
     * ---------- 模板拼剪 ----------
     */
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;

    /**
     * ---------- 标定算法 ----------
     */
    public boolean mHasOffset;

    /**
     * ---------- 视角和距离 ----------
     */
    public double mFov;
    public double mDistance;

    /**
     * ---------- 帧率 ----------
     */
    public int mFrameRate;

    /**
     * ---------- 陀螺仪 ----------
     */
    public Matrix4 mPreMatrix;
    /**
     * ExportUtils.getPostMatrixFromAirWork produces a value for this field: the work's gyro auto
     * matrix when gyro auto is enabled, otherwise a fresh Matrix4.
     */
    public Matrix4 mPostMatrix;

    /**
     * ---------- 额外矩阵 ----------
     */
    public Matrix4 mExtraMatrix;

    /**
     * ---------- 滤镜(图像风格) ----------
     */
    public StyleFilter mStyleFilter;

    /**
     * ---------- 美颜 ----------
     */
    public int mBeautyFilterLevel;

    /**
     * IS紫边消除
     */
    public boolean mIsRemovePurple;

    /**
     * ---------- 贴纸 ----------
     */
    public StickerInfo mStickerInfo;

    /**
     * ---------- 导出帧率 ----------
     */
    public int mFps;

    /**
     * ---------- 导出质量 ----------
     */
    public int mQuality;

    /**
     * ---------- 导出水印区域 ----------
     */
    public CropRect mWatermarkCropRect;

    /**
     * ---------- 是否需要零散化处理 ----------
     */
    public boolean mNeedFragmentFormat;

    /**
     * ---------- 元信息 ----------
     */
    public String mModel;
    public String mMake;
    public String mCreateTime;
    /**
     * mModel, mMake, mCreateTime and mGps are plain values that the caller fills in. No format is
     * checked here, and mCreateTime is kept as a string.
     */
    public Gps mGps;

    /**
     * ---------- 抓帧模式 ----------
     */
    public int mImageModeType;

    /**
     * ---------- 抓帧输出 ----------
     */
    public List<CaptureRequest.CaptureItem> mCaptureItems;

    /**
     * ---------- 动画 ----------
     */
    public List<AnimationState> mAnimationStates;

    /**
     * ---------- 音乐 ----------
     */
    public String mBgmUrl;
    public long mBgmOffset;
    public float mBgmWeight;

    /**
     * Builds a log string of the fields. Lists, matrices and nested objects print through their
     * own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "ExportParams{" +
                "mExportType=" + mExportType +
                ", mSourcePath='" + mSourcePath + '\'' +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mBitrate=" + mBitrate +
                ", mCropRect=" + mCropRect +
                ", mDuration=" + mDuration +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mHasOffset=" + mHasOffset +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mPreMatrix=" + mPreMatrix +
                ", mPostMatrix=" + mPostMatrix +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mStyleFilter=" + mStyleFilter +
                ", mBeautyFilterLevel=" + mBeautyFilterLevel +
                ", mIsRemovePurple=" + mIsRemovePurple +
                ", mStickerInfo=" + mStickerInfo +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                ", mNeedFragmentFormat=" + mNeedFragmentFormat +
                ", mModel='" + mModel + '\'' +
                ", mMake='" + mMake + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mGps=" + mGps +
                ", mImageModeType=" + mImageModeType +
                ", mCaptureItems=" + mCaptureItems +
                ", mAnimationStates=" + mAnimationStates +
                ", mBgmUrl='" + mBgmUrl + '\'' +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                '}';
    }
}
