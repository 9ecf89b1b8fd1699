/*
 * Rotates a 3D object about a fixed axis. Each step applies only the change in angle since the
 * previous step, so the rotation adds onto whatever orientation the object already has, including
 * changes made by other code.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class FrameRotateAnimation extends FrameAnimation {

    private transient ATransformable3D transformable3D;

    protected final Vector3 axis;
    protected double startAngle;
    protected double angleRange;
    protected double currentAngle;
    /**
     * Starts at startAngle and advances even when no object is set, so attaching an object partway
     * through does not replay earlier steps.
     */
    protected double lastAngle;
    protected final Quaternion stepQuaternion;

    /**
     * Leaves startAngle, angleRange and lastAngle at 0.
     */
    protected FrameRotateAnimation(Vector3 axis, double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.axis = axis;
        stepQuaternion = new Quaternion();
    }

    public FrameRotateAnimation(Vector3.Axis axis, double angleRange, double intervalStart, double intervalEnd) {
        this(axis, 0, angleRange, intervalStart, intervalEnd);
    }

    public FrameRotateAnimation(Vector3.Axis axis, double startAngle, double angleRange, double intervalStart, double intervalEnd) {
        this(Vector3.getAxisVector(axis), startAngle, angleRange, intervalStart, intervalEnd);
    }

    public FrameRotateAnimation(Vector3 axis, double angleRange, double intervalStart, double intervalEnd) {
        this(axis, 0, angleRange, intervalStart, intervalEnd);
    }

    public FrameRotateAnimation(Vector3 axis, double startAngle, double angleRange, double intervalStart, double intervalEnd) {
        this(axis, intervalStart, intervalEnd);
        this.startAngle = startAngle;
        this.angleRange = angleRange;
        this.lastAngle = this.startAngle;
    }

    public void setTransformable3D(ATransformable3D transformable3D) {
        this.transformable3D = transformable3D;
    }

    @Override
    public void initAnimation() {
    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // Example: with startAngle 0 and angleRange 90, interpolatedTime 0.5 gives 45 and a 45
        // step, then 1.0 gives 90 and another 45 step.
        currentAngle = startAngle + angleRange * interpolatedTime;
        stepQuaternion.fromAngleAxis(axis, currentAngle - lastAngle);
        if (transformable3D != null) {
            // Puts the step rotation first in the product with the current orientation; the reused
            // stepQuaternion is then handed to setOrientation.
            stepQuaternion.multiply(transformable3D.getOrientation());
            transformable3D.setOrientation(stepQuaternion);
        }
        lastAngle = currentAngle;
    }
}
