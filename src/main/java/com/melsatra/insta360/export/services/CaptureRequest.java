/*
 * Holds the settings for one capture export, on top of the input, output, size and crop fields
 * that BaseRequest supplies. These are gyro stabilization, background music (URL, offset, weight),
 * a list of time-range items, animation states and a frame rate. The values are set by the caller
 * before the request is handed to CaptureTask, which reads them while building its export strategy
 * and renderer.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;

import java.io.Serializable;
import java.util.List;

public class CaptureRequest extends BaseRequest {
    private boolean mApplyGyroStabilizer;
    /**
     * Background music defaults to an empty URL with zero offset and zero weight; CaptureTask
     * copies these three values unchanged into its BGM settings whether or not a setter was
     * called.
     */
    private String mBgmUrl = "";
    private long mBgmOffset = 0;
    private float mBgmWeight = 0;
    /**
     * No default: CaptureTask.initStrategy calls size() on this list, so setCaptureItems must be
     * called before the task runs.
     */
    private List<CaptureItem> mCaptureItems;
    private List<AnimationState> mAnimationStates;
    /**
     * Written into the export options as "ARVEditor:Fps=30.0" unless setFrameRate changes it.
     */
    private double mFrameRate = 30.0;

    public void setApplyGyroStabilizer(boolean isEnable) {
        mApplyGyroStabilizer = isEnable;
    }

    public boolean isApplyGyroStabilizer() {
        return mApplyGyroStabilizer;
    }

    public String getBgmUrl() {
        return mBgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        mBgmUrl = bgmUrl;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long offset) {
        mBgmOffset = offset;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float weight) {
        mBgmWeight = weight;
    }

    /**
     * One time range of the input; CaptureTask copies startTime, endTime, playbackSpeed and
     * enableOST into one export media item per entry, in list order.
     */
    public static class CaptureItem implements Serializable {
        private static final long serialVersionUID = -4210829136154186634L;
        public long startTime = 0;
        public long endTime = 0;
        public double playbackSpeed;
        public boolean enableOST;

        @Override
        public String toString() {
            return "CaptureItem{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", playbackSpeed=" + playbackSpeed +
                    ", enableOST=" + enableOST +
                    '}';
        }
    }

    public List<CaptureItem> getCaptureItems() {
        return mCaptureItems;
    }

    public List<AnimationState> getAnimationStates() {
        return mAnimationStates;
    }

    public void setAnimationStates(List<AnimationState> states){
        mAnimationStates = states;
    }

    public void setCaptureItems(List<CaptureItem> items) {
        mCaptureItems = items;
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    @Override
    public String toString() {
        // CaptureTask logs this string when it is constructed; the embedded newlines split the
        // dump into input/size/crop, music, items and animation sections, and the frame rate is
        // not included.
        return "CaptureRequest{" +
                "mApplyGyroStabilizer=" + mApplyGyroStabilizer +
                "mInput=" + mInput +
                ", mOutput=" + mOutput +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                "\n, mCropRect=" + mCropRect +
                ", mBgmUrl=" + mBgmUrl +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                "\n, mCaptureItems=" + mCaptureItems +
                "\n, mAnimationStates=" + mAnimationStates +
                "\n}";
    }
}
