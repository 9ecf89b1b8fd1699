/*
 * Moves the camera and a 3D object from their current state to the view an IRenderEffectStrategy
 * defines for one index: field of view, camera distance and default orientation. initAnimation
 * reads the start values from the live camera and object. It runs on the first progress inside the
 * interval, so the transition starts from wherever the view is at that moment.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;

public class FrameStrategySwitchAnimation extends FrameAnimation {

    private transient ATransformable3D transformable3D;
    private transient Camera camera;

    private FramePropertyAnimation fovAnimation;
    private FramePropertyAnimation zDistanceAnimation;
    private FrameQuaternionAnimation quaternionAnimation;

    private IRenderEffectStrategy strategy;
    private int strategyIndex;

    public FrameStrategySwitchAnimation(
            ATransformable3D transformable3D,
            Camera camera,
            IRenderEffectStrategy strategy,
            int strategyIndex,
            double intervalStart,
            double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.strategy = strategy;
        this.strategyIndex = strategyIndex;
        this.transformable3D = transformable3D;
        this.camera = camera;
    }

    public FrameStrategySwitchAnimation(
            IRenderEffectStrategy strategy,
            int strategyIndex,
            double intervalStart,
            double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.strategy = strategy;
        this.strategyIndex = strategyIndex;
    }

    public void setCamera(Camera camera){
        this.camera = camera;
    }

    public void setTransformable3D(ATransformable3D transformable3D) {
        this.transformable3D = transformable3D;
    }

    /**
     * camera and transformable3D must be set by now, since both are read without null checks.
     */
    @Override
    public void initAnimation() {
        fovAnimation = new FramePropertyAnimation(
                strategy.getFov(strategyIndex), camera.getFieldOfView());
        zDistanceAnimation = new FramePropertyAnimation(
                strategy.getCameraDistance(strategyIndex), camera.getZ());
        // The target is the strategy's result for the current orientation, and that same current
        // orientation is the slerp start.
        quaternionAnimation = new FrameQuaternionAnimation(
                strategy.changeDefaultOrientation(transformable3D.getOrientation()),
                transformable3D.getOrientation());

        // update runs initAnimation before it reads the interpolator, so the decelerate curve
        // already applies to the first frame. It also replaces any interpolator set earlier.
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        fovAnimation.applyTransformation(interpolatedTime);
        zDistanceAnimation.applyTransformation(interpolatedTime);
        quaternionAnimation.applyTransformation(interpolatedTime);

        camera.setFieldOfView(fovAnimation.getCurrentValue());
        camera.setZ(zDistanceAnimation.getCurrentValue());

        transformable3D.setOrientation(quaternionAnimation.getCurrentQuaternion());
    }
}
