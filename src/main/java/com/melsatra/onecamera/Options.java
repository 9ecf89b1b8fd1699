/*
 * Holds the camera's settings and status, each as a boxed value with a getter and a setter.
 * OneCamera fills one in syncTime before sending it, and returns one from getAllOptions. Frame
 * rate, width and height have no separate setters; setVideoResolution sets the three together.
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.options.ButtonPressOptions;

/**
 * The camera's options. A field left null is not set: an Options sent to the camera changes only
 * the fields set in it, and the camera answers a read with all of them set.
 */
public class Options {

    private Long mActiveTime;
    private Integer mAdoptionSystem;
    private Integer mBatteryStatusBatteryLevel;
    /**
     * The getter and setter pass the same object, not a copy, so changing a returned
     * ButtonPressOptions changes this Options.
     */
    private ButtonPressOptions mButtonPressOption;
    private String mFWVersion;
    /**
     * Boolean, so null (not sent) is distinct from false.
     */
    private Boolean mLogMode;
    private String mMediaOffset;
    /**
     * Boolean, so null (not sent) is distinct from false.
     */
    private Boolean mMute;
    private String mOriginOffset;
    private Long mRemainCaptureTime;
    private Long mRemainPictures;
    private String mSN;
    /**
     * Integer, so 0 is a real value distinct from null.
     */
    private Integer mSelfTimer;
    private Integer mStorageCardState;
    private Long mStorageFreeSpace;
    private Long mStorageTotalSpace;
    /**
     * Boolean, so null (not sent) is distinct from false.
     */
    private Boolean mTakeRawPicture;
    private Integer mVideoBitrate;
    /**
     * Whole seconds since the epoch, as syncTime fills it.
     */
    private Long mLocalTime;
    /**
     * Offset from GMT in seconds, as syncTime fills it: 3600 for one hour east, and negative west
     * of GMT.
     */
    private Integer mTimezoneSecodeFromGMT;
    private Integer mVideoFPS;
    private Integer mVideoWidth;
    private Integer mVideoHeight;

    public Long getActiveTime() {
        return mActiveTime;
    }

    public void setActiveTime(Long value) {
        mActiveTime = value;
    }

    public Integer getAdoptionSystem() {
        return mAdoptionSystem;
    }

    public void setAdoptionSystem(Integer value) {
        mAdoptionSystem = value;
    }

    public Integer getBatteryStatusBatteryLevel() {
        return mBatteryStatusBatteryLevel;
    }

    public void setBatteryStatusBatteryLevel(Integer value) {
        mBatteryStatusBatteryLevel = value;
    }

    public ButtonPressOptions getButtonPressOption() {
        return mButtonPressOption;
    }

    public void setButtonPressOption(ButtonPressOptions value) {
        mButtonPressOption = value;
    }

    public String getFWVersion() {
        return mFWVersion;
    }

    public void setFWVersion(String value) {
        mFWVersion = value;
    }

    public Boolean getLogMode() {
        return mLogMode;
    }

    public void setLogMode(Boolean value) {
        mLogMode = value;
    }

    public String getMediaOffset() {
        return mMediaOffset;
    }

    public void setMediaOffset(String value) {
        mMediaOffset = value;
    }

    public Boolean getMute() {
        return mMute;
    }

    public void setMute(Boolean value) {
        mMute = value;
    }

    public String getOriginOffset() {
        return mOriginOffset;
    }

    public void setOriginOffset(String value) {
        mOriginOffset = value;
    }

    public Long getRemainCaptureTime() {
        return mRemainCaptureTime;
    }

    public void setRemainCaptureTime(Long value) {
        mRemainCaptureTime = value;
    }

    public Long getRemainPictures() {
        return mRemainPictures;
    }

    public void setRemainPictures(Long value) {
        mRemainPictures = value;
    }

    public String getSN() {
        return mSN;
    }

    public void setSN(String value) {
        mSN = value;
    }

    public Integer getSelfTimer() {
        return mSelfTimer;
    }

    public void setSelfTimer(Integer value) {
        mSelfTimer = value;
    }

    public Integer getStorageCardState() {
        return mStorageCardState;
    }

    public void setStorageCardState(Integer value) {
        mStorageCardState = value;
    }

    public Long getStorageFreeSpace() {
        return mStorageFreeSpace;
    }

    public void setStorageFreeSpace(Long value) {
        mStorageFreeSpace = value;
    }

    public Long getStorageTotalSpace() {
        return mStorageTotalSpace;
    }

    public void setStorageTotalSpace(Long value) {
        mStorageTotalSpace = value;
    }

    public Boolean getTakeRawPicture() {
        return mTakeRawPicture;
    }

    public void setTakeRawPicture(Boolean value) {
        mTakeRawPicture = value;
    }

    public Integer getVideoBitrate() {
        return mVideoBitrate;
    }

    public void setVideoBitrate(Integer value) {
        mVideoBitrate = value;
    }

    public Long getLocalTime() {
        return mLocalTime;
    }

    public void setLocalTime(Long value) {
        mLocalTime = value;
    }

    public Integer getTimezoneSecodeFromGMT() {
        return mTimezoneSecodeFromGMT;
    }

    public void setTimezoneSecodeFromGMT(Integer value) {
        mTimezoneSecodeFromGMT = value;
    }

    public Integer getVideoFPS() {
        return mVideoFPS;
    }

    public Integer getVideoWidth() {
        return mVideoWidth;
    }

    public Integer getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * The arguments come in the order fps, width, height, for example setVideoResolution(30, 3840,
     * 1920). A null argument clears that field too, so all three must be given to change any one
     * of them.
     */
    public void setVideoResolution(Integer fps, Integer width, Integer height) {
        mVideoFPS = fps;
        mVideoWidth = width;
        mVideoHeight = height;
    }
}
