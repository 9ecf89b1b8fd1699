/*
 * Records camera and layer orientation samples, keyed by player position, while the view moves,
 * then replays them by interpolating between the two samples around a given position.
 * createSampling takes at most one sample per 100 ms of wall-clock time and re-sorts the list
 * after each add; applyTransformation relies on that order to find its bracketing pair. Only the
 * sample list is serialized. The player and render model are transient, so after deserialization
 * reset must supply them before sampling or applying.
 */
package com.melsatra.insta360.ui.freecapture.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public class SamplingManager implements Serializable {

    private static final long serialVersionUID = 5004996417512429890L;

    private static final Logger sLogger = Logger.getLogger(SamplingManager.class);

    /**
     * Wall-clock time, in milliseconds, of the last sample taken. It is compared with
     * System.currentTimeMillis.
     */
    private long mLastSamplingTime;

    /**
     * Re-sorted after each add using AnimationState's own ordering. applyTransformation reads it
     * as ascending by time.
     */
    private ArrayList<AnimationState> mAnimationStates = new ArrayList<>();

    /**
     * Minimum gap between samples, in milliseconds of wall-clock time.
     */
    private long mSamplingTime = 100;

    private transient PlayerDelegate mPlayerDelegate;
    private transient RenderModel mRenderModel;

    public SamplingManager(PlayerDelegate playerDelegate, RenderModel renderModel) {
        this.mPlayerDelegate = playerDelegate;
        this.mRenderModel = renderModel;
    }

    public void reset(PlayerDelegate playerDelegate, RenderModel renderModel) {
        this.mPlayerDelegate = playerDelegate;
        this.mRenderModel = renderModel;
    }

    /**
     * The loop runs over a copy, so removing from the live list does not break the iteration. Both
     * ends of the record item's span are inclusive.
     */
    public void removeDataBetweenRecordItem(RecordItem recordItem) {
        List<AnimationState> needRemoveStates = new ArrayList<>();
        needRemoveStates.addAll(mAnimationStates);
        for (AnimationState animationState : needRemoveStates) {
            if (recordItem.getBegin() <= animationState.getTime() && recordItem.getEnd() >= animationState.getTime()) {
                mAnimationStates.remove(animationState);
            }
        }

        Logger.getLogger("SamplingManager").d("mAnimationStates.size:" + mAnimationStates.size() );
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the given list replaces
     * the samples as is, without sorting, so it must already be ordered for interpolation.
     */
    public void setAnimationStates(ArrayList<AnimationState> animationStates) {
        if (animationStates != null) {
            this.mAnimationStates = animationStates;
        }
    }

    /**
     * Both bounds are inclusive. The returned list is new, but its elements are the same sample
     * objects.
     */
    public List<AnimationState> getAnimationStatesBetweenTime(long begin, long end) {
        List<AnimationState> animationStates = new ArrayList<>();
        for (AnimationState animationState : mAnimationStates) {
            if (animationState.getTime() >= begin && animationState.getTime() <= end) {
                animationStates.add(animationState);
            }
        }
        return animationStates;
    }

    // 采样
    public synchronized void createSampling() {
        // Because of Math.abs, a wall clock that jumps back by more than 100 ms also triggers a
        // sample. Orientations are cloned, so later changes to the live model leave stored samples
        // unchanged. Layers 0 and 1 are both read, so the model needs at least two layers.
        if (Math.abs(mLastSamplingTime - System.currentTimeMillis()) > mSamplingTime) {
            AnimationState animationState = new AnimationState(
                    mRenderModel.getCamera().getFieldOfView(),
                    mRenderModel.getCamera().getZ(),
                    mRenderModel.getOrientation().clone(),
                    mRenderModel.getLayerAt(0).getOrientation().clone(),
                    mRenderModel.getLayerAt(1).getOrientation().clone(),
                    mPlayerDelegate.getCurrentPosition());
            mAnimationStates.add(animationState);
            // A new sample's player position can be earlier than positions already stored, so the
            // list is sorted again after every add.
            Collections.sort(mAnimationStates);
            mLastSamplingTime = System.currentTimeMillis();
        }
    }

    // 根据视频时间应用采样点
    public synchronized void applyAnimationState(long curPosition) {
        // With no samples, the call logs and leaves the render model untouched.
        if (mAnimationStates == null || mAnimationStates.isEmpty()) {
            sLogger.e("applyAnimationState failed : animationStates is null ");
            return;
        }

        AnimationState animationState = applyTransformation(curPosition);
        mRenderModel.getCamera().setFieldOfView(animationState.getFov());
        mRenderModel.getCamera().setZ(animationState.getZDistance());
        Quaternion orientation = animationState.getOrientation();
        // A sample built by the angle-based branch of mixAnimationState has no quaternions. Null
        // orientations leave the model's current orientation in place.
        if (orientation != null) {
            mRenderModel.setOrientation(orientation);
        }
        orientation = animationState.getLayer0Quaternion();
        if (orientation != null) {
            mRenderModel.getLayerAt(0).setOrientation(orientation);
        }
    }

    /**
     * A position before the first sample, or at or after the last, is held to that one sample.
     * Otherwise the loop finds i with time(i) <= position < time(i+1). Example: samples at 1000
     * and 1200 with position 1050 give percent 50/200 = 0.25.
     */
    private AnimationState applyTransformation(long curPosition) {
        AnimationState leftAnimationState = null;
        AnimationState rightAnimationState = null;
        if (curPosition < mAnimationStates.get(0).getTime()) {
            leftAnimationState = mAnimationStates.get(0);
            rightAnimationState = mAnimationStates.get(0);
        } else if (curPosition >= mAnimationStates.get(mAnimationStates.size() - 1).getTime()) {
            leftAnimationState = mAnimationStates.get(mAnimationStates.size() - 1);
            rightAnimationState = mAnimationStates.get(mAnimationStates.size() - 1);
        } else {
            for (int i = 0; i < mAnimationStates.size() - 1; i++) {
                if (curPosition >= mAnimationStates.get(i).getTime() && curPosition < mAnimationStates.get(i + 1).getTime()) {
                    leftAnimationState = mAnimationStates.get(i);
                    rightAnimationState = mAnimationStates.get(i + 1);
                }
            }
        }
        if (leftAnimationState == null || rightAnimationState == null) {
            // This is reached only when no adjacent pair brackets the position, which can happen
            // if the list is not ascending by time.
            throw new RuntimeException();
        }
        double duration = rightAnimationState.getTime() - leftAnimationState.getTime();
        AnimationState realAnimationState;
        // Duration is zero when both sides are the same sample, or when two samples share a time.
        // Percent 1 then takes the right-hand sample and avoids dividing by zero.
        if (duration == 0) {
            realAnimationState = mixAnimationState(leftAnimationState, rightAnimationState, 1);
        } else {
            double percent = (curPosition - leftAnimationState.getTime()) / duration;
            realAnimationState = mixAnimationState(leftAnimationState, rightAnimationState, percent);
        }
        return realAnimationState;
    }

    /**
     * Fov and z distance are always interpolated linearly; for example, fov 60 to 90 at 0.25 gives
     * 67.5. If either sample lacks an orientation, the x and y axis angles are interpolated
     * instead. Otherwise the orientations are slerped, and when the start sample has layer
     * quaternions, both layers are slerped too. The result's time is always 0.
     */
    public AnimationState mixAnimationState(AnimationState startAnimationState, AnimationState endAnimationState, double percent) {
        double fov;
        double zDistance;
        Quaternion orientation;
        Quaternion layer0Quaternion;
        Quaternion layer1Quaternion;
        AnimationState state;
        if (startAnimationState.getOrientation() == null || endAnimationState.getOrientation() == null) {
            fov = startAnimationState.getFov() + (endAnimationState.getFov() - startAnimationState.getFov()) * percent;
            zDistance = startAnimationState.getZDistance() + (endAnimationState.getZDistance() - startAnimationState.getZDistance()) * percent;
            double xAngle = startAnimationState.getXAxisAngle() + (endAnimationState.getXAxisAngle() - startAnimationState.getXAxisAngle()) * percent;
            double yAngle = startAnimationState.getYAxisAngle() + (endAnimationState.getYAxisAngle() - startAnimationState.getYAxisAngle()) * percent;
            state = new AnimationState(fov, zDistance, xAngle, yAngle, 0);
        } else {
            fov = startAnimationState.getFov() + (endAnimationState.getFov() - startAnimationState.getFov()) * percent;
            zDistance = startAnimationState.getZDistance() + (endAnimationState.getZDistance() - startAnimationState.getZDistance()) * percent;
            orientation = Quaternion.slerpAndCreate(startAnimationState.getOrientation(), endAnimationState.getOrientation(), percent);
            if (startAnimationState.getLayer0Quaternion() != null) {
                layer0Quaternion = Quaternion.slerpAndCreate(startAnimationState.getLayer0Quaternion(), endAnimationState.getLayer0Quaternion(), percent);
                layer1Quaternion = Quaternion.slerpAndCreate(startAnimationState.getLayer1Quaternion(), endAnimationState.getLayer1Quaternion(), percent);
                state = new AnimationState(fov, zDistance, orientation, layer0Quaternion, layer1Quaternion, 0);
            } else {
                state = new AnimationState(fov, zDistance, orientation, 0);
            }
        }
        return state;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect later sampling and
     * interpolation.
     */
    public ArrayList<AnimationState> getAnimationStates() {
        return mAnimationStates;
    }


}
