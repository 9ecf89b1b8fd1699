/*
 * Contract for a render effect's viewing parameters: field of view and camera distance per screen
 * type with their limits, X and Y angles with their limits, and a hook that rewrites the default
 * orientation quaternion from those settings.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

/**
 * 渲染效果策略接口
 */
public interface IRenderEffectStrategy {

    double getFov(int screenType);

    void setFov(int screenType, double fov);

    double getMaxFov(int screenType);

    double getMinFov(int screenType);

    double getCameraDistance(int screenType);

    void setCameraDistance(int screenType, double distance);

    double getMaxCameraDistance(int screenType);

    double getMinCameraDistance(int screenType);

    double getDegreeX();

    void setDegreeX(double degreeX);

    double getMaxDegreeX();

    double getMinDegreeX();

    double getDegreeY();

    void setDegreeY(double degreeY);

    double getMaxDegreeY();

    double getMinDegreeY();

    Quaternion changeDefaultOrientation(Quaternion defaultOrientation);

}
