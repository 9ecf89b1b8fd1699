/*
 * Fixes the starting values and limits for this strategy. The normal field of view is pinned at
 * 100, the VR field of view ranges from 75 to 140, the normal camera distance from 650 to 1588,
 * and the VR distance is pinned at 375. Each constructor first gets these defaults from the base
 * constructor, then takes each argument only if it falls within its limits, keeping the default
 * otherwise.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * 渲染效果策略 - 鱼眼
 */
public class FishEyeStrategy extends BaseRenderEffectStrategy {

    public FishEyeStrategy() {
        super();
    }

    public FishEyeStrategy(double normalFov, double normalDistance) {
        super();

        // The normal fov min and max are both 100, so any other normalFov is ignored. For example,
        // new FishEyeStrategy(90, 800) keeps fov 100 and takes distance 800.
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public FishEyeStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
        super();

        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) {
            mVRFov = vrFov;
        }
        // The VR distance is pinned at 375, so this argument changes nothing unless it is exactly
        // 375.
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }

    public FishEyeStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double degreeX) {
        super();

        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) {
            mVRFov = vrFov;
        }
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
        // The X angle is accepted from -90 to 90 inclusive; the Y angle stays unset.
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
    }

    @Override
    protected void initParams() {
        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;
        mVRFov = 108;
        mVRMinFov = 75;
        mVRMaxFov = 140;

        mNormalDistance = 650;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 1588;
        mVRDistance = 375;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;

        // Starts level at 0, which changeDefaultOrientation uses as the X angle.
        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }

}
