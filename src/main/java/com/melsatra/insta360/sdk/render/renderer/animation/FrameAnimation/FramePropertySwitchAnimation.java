/*
 * Animates the camera's field of view and Z distance, and a 3D object's orientation, from one
 * AnimationState to another. The transition runs over the progress interval between the two
 * states' times. initAnimation picks X/Y angle blending or quaternion slerp by whether the target
 * state carries an orientation. The sub-animations span the full 0 to 1 range and are driven
 * straight through applyTransformation, so only this animation's own interval and interpolator
 * shape the timing.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.util.Log;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;

public class FramePropertySwitchAnimation extends FrameAnimation {

    /**
     * Transient, so after deserialization both must be set again through the setters before the
     * first in-interval update; applyTransformation calls them without null checks.
     */
    private transient ATransformable3D transformable3D;
    private transient Camera camera;

    private FramePropertyAnimation zDistanceAnimation;
    private FramePropertyAnimation xAxisAnimation;
    private FramePropertyAnimation yAxisAnimation;
    private FramePropertyAnimation fovAnimation;

    private FrameQuaternionAnimation quaternionAnimation;

    private AnimationState mToAnimationState;
    private AnimationState mFromAnimationState;

    public FramePropertySwitchAnimation(
            ATransformable3D transformable3D,
            Camera camera,
            AnimationState fromAnimationState,
            AnimationState toAnimationState) {
        super(fromAnimationState.getTime(), toAnimationState.getTime());
        this.transformable3D = transformable3D;
        this.camera = camera;
        mToAnimationState = toAnimationState;
        mFromAnimationState = fromAnimationState;
    }

    /**
     * Leaves transformable3D and camera null, so setCamera and setTransformable3D must be called
     * before the animation is driven.
     */
    public FramePropertySwitchAnimation(
            AnimationState fromAnimationState,
            AnimationState toAnimationState) {
        super(fromAnimationState.getTime(), toAnimationState.getTime());
        mToAnimationState = toAnimationState;
        mFromAnimationState = fromAnimationState;
        Log.i("yyyy", toString());
    }

    @Override
    public String toString(){
        return "FramePropertySwitchAnimation{" +
                "mToAnimationState=" + mToAnimationState +
                ", mFromAnimationState=" + mFromAnimationState +
                '}';
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setTransformable3D(ATransformable3D transformable3D) {
        this.transformable3D = transformable3D;
    }

    @Override
    public void initAnimation() {

        // A null target orientation means the states were built from axis angles, so X and Y are
        // blended separately. Otherwise the from state's orientation is the slerp start.
        if (mToAnimationState.getOrientation() == null) {
            fovAnimation = new FramePropertyAnimation(mToAnimationState.getFov(), mFromAnimationState.getFov());
            zDistanceAnimation = new FramePropertyAnimation(mToAnimationState.getZDistance(), mFromAnimationState.getZDistance());
            xAxisAnimation = new FramePropertyAnimation(mToAnimationState.getXAxisAngle(), mFromAnimationState.getXAxisAngle());
            yAxisAnimation = new FramePropertyAnimation(mToAnimationState.getYAxisAngle(), mFromAnimationState.getYAxisAngle());
        } else {
            fovAnimation = new FramePropertyAnimation(mToAnimationState.getFov(), mFromAnimationState.getFov());
            zDistanceAnimation = new FramePropertyAnimation(mToAnimationState.getZDistance(), mFromAnimationState.getZDistance());
            quaternionAnimation = new FrameQuaternionAnimation(
                    mToAnimationState.getOrientation(), mFromAnimationState.getOrientation());
        }
    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        fovAnimation.applyTransformation(interpolatedTime);
        zDistanceAnimation.applyTransformation(interpolatedTime);

        // quaternionAnimation stays null on the angle path, and that null is what selects this
        // branch.
        if(quaternionAnimation == null) {
            xAxisAnimation.applyTransformation(interpolatedTime);
            yAxisAnimation.applyTransformation(interpolatedTime);
            // Angles are blended in degrees and converted to radians only when the orientation is
            // built, with no rotation about the third axis.
            transformable3D.setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(xAxisAnimation.getCurrentValue()),
                    Math.toRadians(yAxisAnimation.getCurrentValue()), 0));
        }else {
            quaternionAnimation.applyTransformation(interpolatedTime);
            transformable3D.setOrientation(quaternionAnimation.getCurrentQuaternion());
        }

        camera.setFieldOfView(fovAnimation.getCurrentValue());
        camera.setZ(zDistanceAnimation.getCurrentValue());
    }
}
