/*
 * Supplies fixed camera presets for the slow-motion view; every fov, distance and Y-angle range is
 * pinned to a single value. Only the X angle may vary, within -20..20 degrees.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Slomo
 */
public class SlomoStrategy extends BaseRenderEffectStrategy {

    @Override
    protected void initParams() {

        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;

        mVRFov = 65;
        mVRMinFov = 65;
        mVRMaxFov = 65;

        mNormalDistance = 650;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 650;

        mVRDistance = 375;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;

        mDegreeY = 0;
        mMinDegreeY = 0;
        mMaxDegreeY = 0;

        // Tilt is held to a narrow ±20 degrees, compared with ±90 in the other presets.
        mDegreeX = 0;
        mMinDegreeX = -20;
        mMaxDegreeX = 20;
    }
}
