/*
 * Holds the settings of one export job: input and output paths, bitrate, output size, crop, pre
 * and post matrices, filters, sticker, notification text and free-form metadata. It serves as a
 * Serializable base for concrete requests. Most members are plain accessors. Two package-private
 * helpers fill derived state: generateId hashes toString plus the current time, and
 * calculateWidthAndHeight fills a missing size and crop from the input source.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rajawali3d.math.Matrix4;

abstract class BaseRequest implements IRequest, Serializable {

    private static final long serialVersionUID = -5368536007121250301L;

    protected String mId;
    protected String mInput;
    protected String mOutput;
    protected int mBitrate;
    protected int mWidth;
    protected int mHeight;
    protected CropRect mCropRect;
    protected Matrix4 mPostMatrix = new Matrix4(); // 后矩阵
    protected Matrix4 mPreMatrix = new Matrix4(); // 前矩阵
    protected boolean mUseSeamless; // 是否使用无缝拼接
    /**
     * setExtraGPUImageFilter appends to this list, so order is kept and duplicates are allowed.
     */
    protected List<FilterParam> mFilterParams = new ArrayList<>();
    protected StickerInfo mStickerInfo;
    protected boolean mIsFragmentFormat; // 是否是碎片化格式
    protected boolean mIsForegroundTask;
    protected String mNotificationTitle;
    protected String mNotificationContent;
    /**
     * setMetadata overwrites any earlier value stored under the same key.
     */
    protected HashMap<String, Object> mMetadata = new HashMap<>(); // 任意添加

    /**
     * Passed to ARComposerConfig.isPlanarType when choosing the default crop.
     */
    protected int mType;

    protected int mColor;

    /**
     * Set to true by calculateWidthAndHeight for planar exports of stacked spherical input, or
     * directly through the setter.
     */
    protected boolean mNeedPanoInfo;

    protected boolean mRmPurple;

    /**
     * The millisecond time is appended so that requests with identical fields still hash to
     * different ids, unless both are generated in the same millisecond. mId is still null inside
     * toString when this first runs.
     */
    void generateId() {
        mId = new Md5FileNameGenerator().generate(toString() + "_" + System.currentTimeMillis());
    }

    /**
     * If either dimension is 0, both are replaced with the size of the source built from mInput.
     */
    void calculateWidthAndHeight() {
        if (mWidth == 0 || mHeight == 0) {
            ISource inputSource = SourceFactory.create(mInput);
            mWidth = inputSource.getWidth();
            mHeight = inputSource.getHeight();
        }

        if (mCropRect == null) {
            mCropRect = new CropRect();
        }

        // A crop with zero width or height is reset to the full frame; for example, 5760x2880
        // gives left 0, top 0, right 5760, bottom 2880.
        if (mCropRect.getWidth() == 0 || mCropRect.getHeight() == 0) {
            mCropRect.left = 0;
            mCropRect.top = 0;
            mCropRect.right = mWidth;
            mCropRect.bottom = mHeight;

            // For planar types, a second source is built to check the layout. Top-bottom input
            // keeps the full width and a height of width/2, so 3840x3840 crops to 3840x1920.
            // Left-right input keeps the full height and a width of height*2, so 3840x960 crops to
            // 1920x960.
            if (ARComposerConfig.isPlanarType(mType)) {
                ISource inputSource = SourceFactory.create(mInput);
                if (inputSource.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mWidth;
                    mCropRect.bottom = mWidth / 2;
                    mNeedPanoInfo = true;
                } else if (inputSource.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mHeight * 2;
                    mCropRect.bottom = mHeight;
                    mNeedPanoInfo = true;
                }
            }
        }
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isForegroundTask() {
        return mIsForegroundTask;
    }

    @Override
    public String notificationTitle() {
        return mNotificationTitle;
    }

    @Override
    public String notificationContent() {
        return mNotificationContent;
    }

    public void setForegroundTask(boolean foregroundTask) {
        mIsForegroundTask = foregroundTask;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.mNotificationTitle = notificationTitle;
    }

    public void setInput(String input) {
        this.mInput = input;
    }

    public void setOutput(String output) {
        this.mOutput = output;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public String getInput() {
        return mInput;
    }

    public String getOutput() {
        return mOutput;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setNotificationContent(String notificationContent) {
        this.mNotificationContent = notificationContent;
    }

    public void setNeedPanoInfo(boolean needPanoInfo) {
        this.mNeedPanoInfo = needPanoInfo;
    }

    public boolean needPanoInfo() {
        return mNeedPanoInfo;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setExtraGPUImageFilter(GPUImageFilter gpuImageFilter) {
        mFilterParams.add(FilterParam.create(gpuImageFilter));
    }

    /**
     * Returns the field itself, so changes made by callers affect this request.
     */
    public List<FilterParam> getFilterParams() {
        return mFilterParams;
    }

    public void setSticker(StickerInfo sticker) {
        mStickerInfo = sticker;
    }

    public StickerInfo getSticker() {
        return mStickerInfo;
    }

    /**
     * Stores the reference passed in, replacing the default matrix; a null argument is kept as
     * null.
     */
    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setFragmentFormat(boolean fragmentFormat) {
        mIsFragmentFormat = fragmentFormat;
    }

    public boolean isFragmentFormat() {
        return mIsFragmentFormat;
    }

    public void setUseSeamless(boolean useSeamless) {
        this.mUseSeamless = useSeamless;
    }

    public boolean useSeamless() {
        return mUseSeamless;
    }

    public void setCropRect(CropRect cropRect) {
        this.mCropRect = cropRect;
    }

    public CropRect getCropRect() {
        return mCropRect;
    }

    public void setMetadata(String key, Object object) {
        mMetadata.put(key, object);
    }

    /**
     * Returns the map itself, not a copy.
     */
    public HashMap<String, Object> getMetadata() {
        return mMetadata;
    }

    public void setRmPurple(boolean rmPurple) {
        mRmPurple = rmPurple;
    }

    public boolean getRmPurple() {
        return mRmPurple;
    }

    /**
     * Type, color, pano-info, purple and metadata fields are left out, so they do not affect the
     * string that generateId hashes.
     */
    @Override
    public String toString() {
        return "mId='" + mId + '\'' +
                ", mInput='" + mInput + '\'' +
                ", mOutput='" + mOutput + '\'' +
                ", mBitrate=" + mBitrate +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mCropRect=" + mCropRect +
                ", mPostMatrix=" + mPostMatrix +
                ", mPreMatrix=" + mPreMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mFilterParams='" + mFilterParams + '\'' +
                ", mStickerInfo=" + mStickerInfo +
                ", mIsFragmentFormat=" + mIsFragmentFormat +
                ", mIsForegroundTask=" + mIsForegroundTask +
                ", mNotificationTitle='" + mNotificationTitle + '\'' +
                ", mNotificationContent='" + mNotificationContent + '\'';
    }

}
