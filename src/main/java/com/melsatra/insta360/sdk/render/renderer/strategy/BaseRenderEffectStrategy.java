/*
 * Holds the viewing parameters for one render effect. Field of view and camera distance are kept
 * separately for the normal and the VR screen type, along with X and Y angles in degrees, each
 * with inclusive limits. Subclasses fill in the values and limits through initParams, which the
 * constructor calls. A setter stores a value only when it lies inside the limits and otherwise
 * silently keeps the old one. changeDefaultOrientation turns the angles into the starting
 * orientation quaternion.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public abstract class BaseRenderEffectStrategy implements IRenderEffectStrategy, Serializable {

    private static final long serialVersionUID = 7479048298019459433L;

    protected double mNormalFov;
    protected double mNormalMinFov;
    protected double mNormalMaxFov;
    protected double mVRFov;
    protected double mVRMinFov;
    protected double mVRMaxFov;
    protected double mNormalDistance;
    protected double mNormalMinDistance;
    protected double mNormalMaxDistance;
    protected double mVRDistance;
    protected double mVRMinDistance;
    protected double mVRMaxDistance;
    protected double mDegreeX;
    /**
     * Field initializers run before the constructor body, so any values assigned in initParams
     * override these defaults.
     */
    protected double mMinDegreeX = -90;
    protected double mMaxDegreeX = 90;
    protected double mMinDegreeY = Double.NEGATIVE_INFINITY;
    protected double mMaxDegreeY = Double.POSITIVE_INFINITY;
    /**
     * Double.MAX_VALUE marks Y as unset; changeDefaultOrientation then keeps the Y angle of the
     * incoming orientation.
     */
    protected double mDegreeY = Double.MAX_VALUE;

    public BaseRenderEffectStrategy() {
        // Runs inside the base constructor, before any subclass field initializers.
        initParams();
    }

    protected abstract void initParams();

    @Override
    public double getFov(int screenType) {
        // Any type other than TYPE_NORMAL, including TYPE_VR, reads the VR values.
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalFov : mVRFov;
    }

    @Override
    public void setFov(int screenType, double fov) {
        if (screenType == BaseScreen.TYPE_NORMAL) {
            // Both bounds are inclusive. When min equals max, only that exact value is accepted,
            // and NaN fails both comparisons so it is never stored.
            if (mNormalMinFov <= fov && mNormalMaxFov >= fov) {
                mNormalFov = fov;
            }
        } else if (mVRMinFov <= fov && mVRMaxFov >= fov) {
            mVRFov = fov;
        }
    }

    @Override
    public double getMaxFov(int screenType) {
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalMaxFov : mVRMaxFov;
    }

    @Override
    public double getMinFov(int screenType) {
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalMinFov : mVRMinFov;
    }

    @Override
    public double getCameraDistance(int screenType) {
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalDistance : mVRDistance;
    }

    @Override
    public void setCameraDistance(int screenType, double distance) {
        if (screenType == BaseScreen.TYPE_NORMAL) {
            if (mNormalMinDistance <= distance && mNormalMaxDistance >= distance) {
                mNormalDistance = distance;
            }
        } else if (mVRMinDistance <= distance && mVRMaxDistance >= distance) {
            mVRDistance = distance;
        }
    }

    @Override
    public double getMaxCameraDistance(int screenType) {
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalMaxDistance : mVRMaxDistance;
    }

    @Override
    public double getMinCameraDistance(int screenType) {
        return screenType == BaseScreen.TYPE_NORMAL ? mNormalMinDistance : mVRMinDistance;
    }

    @Override
    public double getDegreeX() {
        return mDegreeX;
    }

    @Override
    public void setDegreeX(double degreeX) {
        // With the usual limits of -90 and 90, a value such as 95 is ignored and the old angle
        // stays.
        if (mMinDegreeX <= degreeX && mMaxDegreeX >= degreeX) {
            mDegreeX = degreeX;
        }
    }

    @Override
    public double getMaxDegreeX() {
        return mMaxDegreeX;
    }

    @Override
    public double getMinDegreeX() {
        return mMinDegreeX;
    }

    @Override
    public double getDegreeY() {
        return mDegreeY;
    }

    @Override
    public void setDegreeY(double degreeY) {
        // With the default infinite limits, every value except NaN is accepted, including
        // Double.MAX_VALUE, which puts Y back to unset.
        if (mMinDegreeY <= degreeY && mMaxDegreeY >= degreeY) {
            mDegreeY = degreeY;
        }
    }

    @Override
    public double getMaxDegreeY() {
        return mMaxDegreeY;
    }

    @Override
    public double getMinDegreeY() {
        return mMinDegreeY;
    }

    @Override
    public Quaternion changeDefaultOrientation(Quaternion defaultOrientation) {
        double[] degree = QuaternionUtils.quaternion2euler(defaultOrientation);
        // Euler angles from the quaternion are already in radians
        double degreeY = mDegreeY != Double.MAX_VALUE ? Math.toRadians(mDegreeY) : degree[0];
        // The X angle always comes from mDegreeX converted to radians, and element 1 of the
        // decomposed angles is passed through unchanged. For mDegreeX -90, the X angle is -π/2.
        defaultOrientation = QuaternionUtils.angleQuaternion(Math.toRadians(getDegreeX()), degreeY, degree[1]);
        return defaultOrientation;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mNormalFov=" + mNormalFov +
                ", mNormalMinFov=" + mNormalMinFov +
                ", mNormalMaxFov=" + mNormalMaxFov +
                ", mVRFov=" + mVRFov +
                ", mVRMinFov=" + mVRMinFov +
                ", mVRMaxFov=" + mVRMaxFov +
                ", mNormalDistance=" + mNormalDistance +
                ", mNormalMinDistance=" + mNormalMinDistance +
                ", mNormalMaxDistance=" + mNormalMaxDistance +
                ", mVRDistance=" + mVRDistance +
                ", mVRMinDistance=" + mVRMinDistance +
                ", mVRMaxDistance=" + mVRMaxDistance +
                ", mDegreeX=" + mDegreeX +
                ", mMinDegreeX=" + mMinDegreeX +
                ", mMaxDegreeX=" + mMaxDegreeX +
                '}';
    }

}
