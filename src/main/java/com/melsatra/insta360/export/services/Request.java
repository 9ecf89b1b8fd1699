/*
 * Holds the settings for one export job on top of what BaseRequest carries: quality, field of
 * view, radial distance, hardware codec choices, batch flag, angle, Y offset, radius, initial
 * orientation and seek position. It is a mutable bean. Setters store values without checks,
 * getters return them as stored, and toString prints them along with fields inherited from the
 * superclass.
 */
package com.melsatra.insta360.export.services;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

/**
 * 导出配置信息
 */
public class Request extends BaseRequest implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -2307356477466608568L;

    /**
     * Kept as text and returned unparsed by getOffset; it is null until setOffset is called.
     */
    private String mOffset;//偏移
    /**
     * Defaults to 100 when setQuality is never called; the setter accepts any int without
     * clamping.
     */
    private int mQuality = 100;    // 视频质量
    private double mFov;        // 视野
    private double mDistance;    // 径向距离
    /**
     * Both hardware codec flags start true, so a caller must clear them explicitly to turn them
     * off.
     */
    private boolean mUseHardwareEncoder = true;    //硬件编码
    private boolean mUseHardwareDecoder = true;    //硬件解码
    private boolean mBatchProcesses;//是否是批量处理
    private float mAngle;
    private float mOffsetY;//偏移值Y方向上的偏移量
    private float mRadius;//半径
    /**
     * Stays null unless setInitOrientation is called; the getter returns the same reference that
     * was stored.
     */
    private Quaternion mInitOrientation = null; //初始值
    /**
     * Defaults to 0.5f; setSeekPosition stores any float unchanged.
     */
    private float mSeekPosition = 0.5f;
    /**
     * Only the type is set here; every other field keeps its default until its setter runs.
     */
    public Request(int type) {
        mType = type;
    }

    public void setBatchProcesses(boolean batchProcesses) {
        mBatchProcesses = batchProcesses;
    }

    public boolean isBatchProcesses() {
        return mBatchProcesses;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    /**
     * Overwrites the inherited type that the constructor also sets.
     */
    public void setType(int type) {
        mType = type;
    }

    public int getQuality() {
        return mQuality;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getFov() {
        return mFov;
    }

    public double getDistance() {
        return mDistance;
    }

    /** get offset **/
    public String getOffset() {
        return mOffset;
    }

    public int getType() {
        return mType;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public float getAngle() {
        return mAngle;
    }

    /** get mUseHardwareEncoder **/
    public boolean useHardwareEncoder() {
        return mUseHardwareEncoder;
    }

    /** get mUseHardwareDecoder **/
    public boolean useHardwareDecoder() {
        return mUseHardwareDecoder;
    }

    /** set use Hardware encoder **/
    public void setUseHardwareEncoder(boolean mUseHardwareEncoder) {
        this.mUseHardwareEncoder = mUseHardwareEncoder;
    }

    public void setUseHardwareDecoder(boolean re) {
        mUseHardwareDecoder = re;
    }

    public void setInitOrientation(Quaternion initOrientation) {
        mInitOrientation = initOrientation;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float mOffsetY) {
        this.mOffsetY = mOffsetY;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public Quaternion getInitOrientation() {
        return mInitOrientation;
    }

    public float getSeekPosition() {
        return mSeekPosition;
    }

    public void setSeekPosition(float seekPosition) {
        this.mSeekPosition = seekPosition;
    }

    @Override
    public String toString() {
        // Starts with the superclass's own string, then lists type and colour from the superclass
        // alongside this class's fields.
        return "Request{" +
                super.toString() +
                "mOffset='" + mOffset + '\'' +
                ", mType=" + mType +
                ", mQuality=" + mQuality +
                ", mColor=" + mColor +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mUseHardwareEncoder=" + mUseHardwareEncoder +
                ", mUseHardwareDecoder=" + mUseHardwareDecoder +
                ", mBatchProcesses=" + mBatchProcesses +
                ", mAngle=" + mAngle +
                ", mOffsetY=" + mOffsetY +
                ", mRadius=" + mRadius +
                ", mInitOrientation=" + mInitOrientation +
                ", mSeekPosition=" + mSeekPosition +
                '}';
    }
}
