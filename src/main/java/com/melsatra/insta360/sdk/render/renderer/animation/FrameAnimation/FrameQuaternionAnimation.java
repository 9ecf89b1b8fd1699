/*
 * Blends an orientation from a start quaternion to an end quaternion by spherical linear
 * interpolation, producing a new quaternion each step for callers to read.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import org.rajawali3d.math.Quaternion;

public class FrameQuaternionAnimation extends FrameAnimation {

    private Quaternion endQuaternion;
    private Quaternion startQuaternion;
    /**
     * Null until the first applyTransformation.
     */
    private Quaternion currentQuaternion;

    public FrameQuaternionAnimation(Quaternion endQuaternion, Quaternion startQuaternion) {
        super(0, 1);
        this.endQuaternion = endQuaternion;
        this.startQuaternion = startQuaternion;
    }

    public FrameQuaternionAnimation(Quaternion endQuaternion, Quaternion startQuaternion,
                                    double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.endQuaternion = endQuaternion;
        this.startQuaternion = startQuaternion;
    }

    @Override
    public void initAnimation() {

    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // A new quaternion is created on each step. Normalizing keeps it at unit length before
        // callers pass it to setOrientation.
        currentQuaternion = Quaternion.slerpAndCreate(startQuaternion, endQuaternion, interpolatedTime);
        currentQuaternion.normalize();
    }

    public Quaternion getCurrentQuaternion() {
        return currentQuaternion;
    }
}
