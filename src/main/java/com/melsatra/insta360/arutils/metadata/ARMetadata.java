/*
 * Holds the metadata read for one image or video: offset, comment, size, bitrate, duration, fps,
 * stereo and projection types, make and model, and creation time. ARMetadataRetriever gets
 * instances from its native readers and caches them. It also reads mError and writes
 * mFileLastModified directly rather than through accessors.
 */
package com.melsatra.insta360.arutils.metadata;

import java.io.Serializable;

class ARMetadata implements Serializable {
    private static final long serialVersionUID = -4941405884277131535L;
    String mOffset;
    String mComment;
    int mWidth;
    int mHeight;
    int mBitrate;
    String mStereoType;
    String mProjectionType;
    long mDuration;
    double mFps;
    /**
     * Zero means the read succeeded; the retriever retries the read and caches a record only while
     * this value is zero.
     */
    int mError = 0;
    /**
     * The retriever sets this when caching, to the file's modification time or to -1 for a path
     * that is not an existing local file. A later mismatch with the file on disk makes the
     * retriever read again.
     */
    long mFileLastModified;
    String mMake;
    String mModel;
    String mCreateTime;


    public ARMetadata(){

    }

    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String mOffset) {
        this.mOffset = mOffset;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getComment() {
        return mComment;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Widens the int field to long; ARMetadtaUtils.getBitrate casts it back without loss.
     */
    public long getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }


    public void setDuration(long duration){
        mDuration = duration;
    }

    public long getDuration(){
        return mDuration;
    }

    public double getFps() {
        return mFps;
    }

    public void setFps(double fps) {
        mFps = fps;
    }

    public int getError() {
        return mError;
    }

    public String getStereoType() {
        return mStereoType;
    }

    public void setStereoType(String stereoType) {
        mStereoType = stereoType;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String mProjectionType) {
        this.mProjectionType = mProjectionType;
    }

    public String getMake() {
        return mMake;
    }

    public void setMake(String make) {
        mMake = make;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    @Override
    public String toString() {
        // Leaves out fps, make, model, creation time and the stored modification time.
        return "ARMetadata{" +
                "mOffset='" + mOffset + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mBitrate=" + mBitrate +
                ", mDuration=" + mDuration +
                ", mError=" + mError +
                ", mProjectionType=" + mProjectionType +
                ", mStereoType=" + mStereoType +
                '}';
    }
}
