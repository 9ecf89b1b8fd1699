/*
 * Holds nullable exposure bias, white balance and log mode, plus one ExposureOption for stills and
 * one for video. Each ExposureOption is built fresh by the shared factory from mode, ISO and
 * shutter. OneCamera sends the whole object through setPhotoOptionsAsync.
 */
package com.melsatra.onecamera;

/**
 * Exposure and colour settings of stills and video. As with {@link Options}, a field left null is
 * not changed on the camera.
 */
public class PhotoOptions {

    private Integer mExposureBias;
    private Integer mWhiteBalance;
    private Boolean mLogModeEnable;
    private ExposureOption mStillExposureOption;
    private ExposureOption mVideoExposureOption;

    /**
     * mode is the exposure program (0 auto, 3 manual, ...), iso the ISO and shutter the shutter
     * time in seconds.
     */
    public static class ExposureOption {
        public int mode;
        public int iso;
        /**
         * A double, so a fractional time such as 1/120 s is held as about 0.00833.
         */
        public double shutter;
    }

    public Integer getExposureBias() {
        return mExposureBias;
    }

    public void setExposureBias(Integer exposureBias) {
        mExposureBias = exposureBias;
    }

    public Integer getWhiteBalance() {
        return mWhiteBalance;
    }

    public void setWhiteBalance(Integer whiteBalance) {
        mWhiteBalance = whiteBalance;
    }

    public Boolean getLogModeEnable() {
        return mLogModeEnable;
    }

    public void setLogModeEnable(Boolean logModeEnable) {
        mLogModeEnable = logModeEnable;
    }

    public ExposureOption getStillExposureOption() {
        return mStillExposureOption;
    }

    /**
     * Replaces the still exposure with a new object, so an object returned earlier by the getter
     * no longer affects what is sent.
     */
    public void setStillExposureOption(int mode, int iso, double shutter) {
        mStillExposureOption = exposureOption(mode, iso, shutter);
    }

    public ExposureOption getVideoExposureOption() {
        return mVideoExposureOption;
    }

    public void setVideoExposureOption(int mode, int iso, double shutter) {
        mVideoExposureOption = exposureOption(mode, iso, shutter);
    }

    /**
     * Creates a new object on every call, so the still and video options never share an instance.
     */
    private static ExposureOption exposureOption(int mode, int iso, double shutter) {
        ExposureOption option = new ExposureOption();
        option.mode = mode;
        option.iso = iso;
        option.shutter = shutter;
        return option;
    }
}
