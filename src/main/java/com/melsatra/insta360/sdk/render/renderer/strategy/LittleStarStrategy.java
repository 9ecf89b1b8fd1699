/*
 * Fixes the starting values and limits for this strategy, which starts at an X angle of -90
 * degrees. The normal field of view runs from 100 to 148 starting at 148, the VR field of view
 * from 90 to 140 starting at 140, and the camera distance from 650 to 750 starting at 750 for both
 * screen types. Constructors take up to six arguments. Each argument is checked against the limits
 * set in initParams and kept only when in range; otherwise the default stays.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * 渲染效果策略 - Little Star
 */
public class LittleStarStrategy extends BaseRenderEffectStrategy {

    public LittleStarStrategy() {
        super();
    }

    public LittleStarStrategy(double normalFov) {
        super();

        // For example, new LittleStarStrategy(160) exceeds 148, so the field of view stays at 148.
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance) {
        super();

        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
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
        // Distances outside 650 to 750, such as 800, leave the VR distance at 750.
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double degreeX) {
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
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double degreeX, double degreeY) {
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
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
        // Stored with no range check. The default Y limits are infinite anyway, and passing
        // Double.MAX_VALUE leaves Y unset, so the incoming orientation's Y angle is kept.
        mDegreeY = degreeY;
    }

    @Override
    protected void initParams() {
        mNormalFov = 148;
        mNormalMinFov = 100;
        mNormalMaxFov = 148;
        mVRFov = 140;
        mVRMinFov = 90;
        mVRMaxFov = 140;

        mNormalDistance = 750;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 750;
        mVRDistance = 750;
        mVRMinDistance = 650;
        mVRMaxDistance = 750;

        // With X at -90 and no Y set, changeDefaultOrientation builds its quaternion with an X
        // angle of -π/2.
        mDegreeX = -90;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }

}
