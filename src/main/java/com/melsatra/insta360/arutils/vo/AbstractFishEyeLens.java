/*
 * Holds the calibration of one fisheye lens: a degree-four polynomial over image-plane distance,
 * the lens circle's radius and centre, yaw/pitch/roll angles, panorama size, field of view and
 * blend width. Subclasses fix the field of view, blend width and polynomial coefficients in their
 * constructors. The per-lens geometry starts at the defaults below and is filled through the
 * setters, as FishEyeMode.parseOffset does after FishEyeModeFactory builds the lenses. Every
 * accessor reads or writes a plain field with no checks.
 */
package com.melsatra.insta360.arutils.vo;

/**
 * 鱼眼镜头抽象数据结构
 */

public abstract class AbstractFishEyeLens implements IFishEyeLens {

    /**
     * 镜头映射f(theta)的多项式参数
     */
    protected double[] mapParams;
    /**
     * 镜头中心的X/Y坐标, 镜头半径, yaw/pitch/roll方向的偏转角
     */
    private float centerX = 575, centerY = 575, centerR = 575, yawAngle = 0, pitchAngle = 0, rollAngle = 0;
    /**
     * 镜头对应的全景图的宽高
     */
    private int originWidth = 1440, originHeight = 2880;
    /**
     * fov
     */
    private int fieldOfView;
    /**
     * 使用的水平角度
     */
    private int horizontalAngleUsed;

    /**
     * 画面融合宽度
     */
    private float blendWidth;

    /**
     * These initial values never survive construction, since the only constructor overwrites both
     * fields.
     */
    private int lenVersion = LENSTYPE.B_HUAKE.getType(), offsetVersion = 1;

    /**
     * Field of view and blend width come from the subclass and have no setters, so they stay fixed
     * for the object's life.
     */
    public AbstractFishEyeLens(int lenVersion, int offsetVersion, int fieldOfView, float blendWidth) {
        this.lenVersion = lenVersion;
        this.offsetVersion = offsetVersion;
        this.fieldOfView = fieldOfView;
        this.blendWidth = blendWidth;
    }

    @Override
    public double map(double r) {
        // Evaluates mapParams[0]*r^4 + ... + mapParams[4] term by term, so a subclass must assign
        // mapParams first or this throws NullPointerException. For HuakeBLens at r = 100 the terms
        // are 0.1014 - 0.5955 + 0.08474 + 1.83 + 0.0007, about 1.4213.
        return mapParams[0] * Math.pow(r, 4) + mapParams[1] * Math.pow(r, 3) + mapParams[2] * Math.pow(r, 2)
                + mapParams[3] * r + mapParams[4];
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public float getCenterR() {
        return centerR;
    }

    @Override
    public float getYawAngle() {
        return yawAngle;
    }

    @Override
    public float getPitchAngle() {
        return pitchAngle;
    }

    @Override
    public float getRollAngle() {
        return rollAngle;
    }

    @Override
    public int getOriginWidth() {
        return originWidth;
    }

    @Override
    public int getOriginHeight() {
        return originHeight;
    }

    @Override
    public int getLenVersion() {
        return lenVersion;
    }

    @Override
    public int getOffsetVersion() {
        return offsetVersion;
    }

    @Override
    public int getFieldOfView() {
        return fieldOfView;
    }

    @Override
    public float getBlendWidth() {
        return blendWidth;
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void setCenterR(float r) {
        this.centerR = r;
    }

    @Override
    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    @Override
    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    @Override
    public void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    @Override
    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    @Override
    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    @Override
    public double[] getMapParams() {
        // Returns the field itself, so writing into the array changes later map results for this
        // lens.
        return mapParams;
    }

    @Override
    public String toString() {
        return "FishEyeLens{" +
                "centerX=" + centerX +
                ", centerY=" + centerY +
                ", centerR=" + centerR +
                ", yawAngle=" + yawAngle +
                ", pitchAngle=" + pitchAngle +
                ", rollAngle=" + rollAngle +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", fieldOfView=" + fieldOfView +
                ", horizontalAngleUsed=" + horizontalAngleUsed +
                ", blendWidth=" + blendWidth +
                ", lenVersion=" + lenVersion +
                ", offsetVersion=" + offsetVersion +
                '}';
    }
}
