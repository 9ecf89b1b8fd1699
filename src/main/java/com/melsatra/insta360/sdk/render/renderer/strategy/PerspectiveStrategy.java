/*
 * Supplies the camera presets for the perspective view, with separate normal and VR field of view
 * and distance values that constructors accept only inside the inherited ranges. Every distance
 * range is pinned to 0, so perspective works through field of view alone.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Perspective
 */
public class PerspectiveStrategy extends BaseRenderEffectStrategy {

    public PerspectiveStrategy() {
    }

    /**
     * Fov must lie within 80..140: 120 replaces the default 95, while 150 is dropped.
     */
    public PerspectiveStrategy(double fov, double distance) {
        if (fov >= mNormalMinFov && fov <= mNormalMaxFov) {
            mNormalFov = fov;
        }
        // The distance range is 0..0, so any nonzero distance is silently ignored.
        if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
            mNormalDistance = distance;
        }
    }

    public PerspectiveStrategy(double fov, double distance, double vrFov, double vrDistance) {
        if (fov >= mNormalMinFov && fov <= mNormalMaxFov) {
            mNormalFov = fov;
        }
        if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
            mNormalDistance = distance;
        }
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) {
            mVRFov = vrFov;
        }
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }

    @Override
    protected void initParams() {
        mNormalFov = 95;
        mNormalMinFov = 80;
        mNormalMaxFov = 140;

        mVRFov = 85;
        mVRMinFov = 75;
        mVRMaxFov = 140;

        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 0;

        mVRDistance = 0;
        mVRMinDistance = 0;
        mVRMaxDistance = 0;

        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }


}
