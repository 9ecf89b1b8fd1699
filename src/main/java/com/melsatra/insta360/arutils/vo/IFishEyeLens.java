package com.melsatra.insta360.arutils.vo;

/**
 * One fisheye lens: its projection polynomial, centre, radius, orientation angles and panorama
 * size.
 */
public interface IFishEyeLens {

    /**
     * 像平面距离r到p(theta)的映射
     *
     * @param r 像平面距离r
     * @return p(theta)
     */
    double map(double r);

    /**
     * 镜头映射多项式的5个系数，依次为 coff_4, coff_3, coff_2, coff_1, coff_0
     * 函数形式为 y(x) = coff_4*x^4 + coff_3*x^3 + coff_2*x^2 + coff_1*x + coff_0
     */
    double[] getMapParams();

    /**
     * @return 镜头中心的X坐标
     */
    float getCenterX();

    /**
     * @return 镜头中心的Y坐标
     */
    float getCenterY();

    /**
     * @return 镜头半径
     */
    float getCenterR();

    /**
     * @return 镜头yaw方向的偏转角
     */
    float getYawAngle();

    /**
     * @return 镜头pitch方向的偏转角
     */
    float getPitchAngle();

    /**
     * @return 镜头roll方向的偏转角
     */
    float getRollAngle();

    /**
     * @return 镜头对应的全景图宽度
     */
    int getOriginWidth();

    /**
     * @return 镜头对应的全景图高度
     */
    int getOriginHeight();

    /**
     * 镜头类型，取值见 LENSTYPE
     *
     * @return 镜头版本
     */
    int getLenVersion();

    /**
     * 镜头偏移量算法版本号，从1开始
     *
     * @return 镜头偏移量算法版本号
     */
    int getOffsetVersion();

    /**
     * @return 镜头fov，单位角度
     */
    int getFieldOfView();

    /**
     * @return 画面融合宽度
     */
    float getBlendWidth();

    /**
     * 设置镜头中心的X坐标
     *
     * @param centerX 镜头中心的X坐标
     */
    void setCenterX(float centerX);

    /**
     * 设置镜头中心的Y坐标
     *
     * @param centerY 镜头中心的Y坐标
     */
    void setCenterY(float centerY);

    /**
     * 设置镜头半径
     *
     * @param r 镜头半径
     */
    void setCenterR(float r);

    /**
     * 设置镜头yaw方向的偏转角
     *
     * @param yawAngle 镜头yaw方向的偏转角
     */
    void setYawAngle(float yawAngle);

    /**
     * 设置镜头pitch方向的偏转角
     *
     * @param pitchAngle 镜头pitch方向的偏转角
     */
    void setPitchAngle(float pitchAngle);

    /**
     * 设置镜头roll方向的偏转角
     *
     * @param rollAngle 镜头roll方向的偏转角
     */
    void setRollAngle(float rollAngle);

    /**
     * 设置镜头对应的全景图宽度
     *
     * @param originWidth 镜头对应的全景图宽度
     */
    void setOriginWidth(int originWidth);

    /**
     * 设置镜头对应的全景图高度
     *
     * @param originHeight 镜头对应的全景图高度
     */
    void setOriginHeight(int originHeight);
}
