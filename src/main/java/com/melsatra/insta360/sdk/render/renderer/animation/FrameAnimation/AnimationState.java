/*
 * Holds one keyframe of a view: field of view, camera Z distance, an orientation given either as
 * X/Y axis angles or as a quaternion, two optional per-layer quaternions, and a time.
 * FramePropertySwitchAnimation takes two of these as the ends of a transition. It uses their times
 * as its progress interval and picks the angle path or the quaternion path by whether the target's
 * orientation is null. compareTo sorts instances by time, so a list of states can be ordered into
 * a timeline.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public class AnimationState implements Serializable, Comparable<AnimationState> {
    private double mFov;
    private double mZDistance;

    /**
     * FramePropertySwitchAnimation reads these as degrees and converts them with Math.toRadians;
     * they stay 0 unless the angle constructor is used.
     */
    private double mXAxisAngle;
    private double mYAxisAngle;

    /**
     * Null when the angle constructor is used; in that case the X/Y angles carry the orientation
     * instead.
     */
    private Quaternion mQuaternion;

    /**
     * On the same 0 to 1 progress scale that Animator feeds to update, since it becomes an
     * interval bound of the switch animation.
     */
    private double mTime;
    private Quaternion mLayer0Quaternion;
    private Quaternion mLayer1Quaternion;

    public AnimationState(double fov, double zDistance, double xAngle, double yAngle, double time) {
        mFov = fov;
        mZDistance = zDistance;
        mXAxisAngle = xAngle;
        mYAxisAngle = yAngle;
        mTime = time;
    }

    public AnimationState(double fov, double zDistance, Quaternion quaternion, double time) {
        mFov = fov;
        mZDistance = zDistance;
        mQuaternion = quaternion;
        mTime = time;
    }

    public AnimationState(double fov, double zDistance, Quaternion quaternion, Quaternion layer0Quaternion, Quaternion layer1Quaternion, double time) {
        mFov = fov;
        mZDistance = zDistance;
        mQuaternion = quaternion;
        mLayer0Quaternion = layer0Quaternion;
        mLayer1Quaternion = layer1Quaternion;
        mTime = time;
    }

    /**
     * Deep copy: each non-null quaternion is cloned, so rotating the copy's quaternion does not
     * move this one, and null quaternions stay null.
     */
    public AnimationState(AnimationState animationState) {
        mFov = animationState.mFov;
        mZDistance = animationState.mZDistance;

        mXAxisAngle = animationState.mXAxisAngle;
        mYAxisAngle = animationState.mYAxisAngle;

        if (animationState.mQuaternion != null) {
            mQuaternion = animationState.mQuaternion.clone();
        }
        if (animationState.mLayer0Quaternion != null) {
            mLayer0Quaternion = animationState.mLayer0Quaternion.clone();
        }
        if (animationState.mLayer1Quaternion != null) {
            mLayer1Quaternion = animationState.mLayer1Quaternion.clone();
        }

        mTime = animationState.mTime;
    }

    public double getZDistance() {
        return mZDistance;
    }

    public double getFov() {
        return mFov;
    }

    public double getXAxisAngle() {
        return mXAxisAngle;
    }

    public double getYAxisAngle() {
        return mYAxisAngle;
    }

    public double getTime() {
        return mTime;
    }

    @Override
    public AnimationState clone() {
        return new AnimationState(this);
    }

    public Quaternion getOrientation() {
        return mQuaternion;
    }

    public Quaternion getLayer0Quaternion() {
        return mLayer0Quaternion;
    }

    public Quaternion getLayer1Quaternion() {
        return mLayer1Quaternion;
    }

    public void setTime(double time) { this.mTime = time; }

    /**
     * Orders by time ascending: a state at 0.3 sorts before one at 0.7, and equal times return 0.
     */
    @Override
    public int compareTo(AnimationState animationState) {
        if(animationState.mTime > mTime) {
            return -1;
        }else if(animationState.mTime < mTime){
            return 1;
        }

        return 0;
    }

    @Override
    public String toString(){
        return "AnimationState{" +
                "mFov=" + mFov +
                ", mZDistance=" + mZDistance +
                ", mXAxisAngle=" + mXAxisAngle +
                ", mYAxisAngle=" + mYAxisAngle +
                ", mTime=" + mTime +
                ", mQuaternion=" + mQuaternion +
                ", mLayer0Quaternion=" + mLayer0Quaternion +
                ", mLayer1Quaternion=" + mLayer1Quaternion +
                '}';
    }
}
