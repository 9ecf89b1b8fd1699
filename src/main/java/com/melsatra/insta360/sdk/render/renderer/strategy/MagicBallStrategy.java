/*
 * Supplies the camera presets for the magic ball view, with separate field of view and distance
 * values for normal and VR display. Each constructor argument is checked against the min/max range
 * held in the inherited fields; an out-of-range value is ignored and the field keeps its current
 * value.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Magic ball
 */
public class MagicBallStrategy extends BaseRenderEffectStrategy {

    public MagicBallStrategy() {
    }

    /**
     * Only distances within 650..1588 take effect: 800 replaces the 1150 default, while 2000 is
     * dropped.
     */
    public MagicBallStrategy(double distance) {
        if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
            mNormalDistance = distance;
        }
    }

    /**
     * The normal fov range is pinned to 100..100, so any fov other than 100 is ignored here.
     */
    public MagicBallStrategy(double fov, double distance) {
        if (fov >= mNormalMinFov && fov <= mNormalMaxFov) {
            mNormalFov = fov;
        }
        if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
            mNormalDistance = distance;
        }
    }

    public MagicBallStrategy(double fov, double distance, double vrFov, double vrDistance) {
        if (fov >= mNormalMinFov && fov <= mNormalMaxFov) {
            mNormalFov = fov;
        }
        if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
            mNormalDistance = distance;
        }
        // VR fov accepts 75..140, while VR distance is pinned at 375, so only 375 passes.
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) {
            mVRFov = vrFov;
        }
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }

    @Override
    protected void initParams() {
        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;

        mVRFov = 85;
        mVRMinFov = 75;
        mVRMaxFov = 140;

        mNormalDistance = 1150;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 1588;

        mVRDistance = 375;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;

        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }


}
