/*
 * Drives a camera rotation from a ValueAnimator. On each frame it interpolates yaw and pitch
 * linearly from start to end and moves the current quaternion a fixed step toward the target, then
 * reports all three to the rotation listener. Around the animation it pauses a playing player and
 * restarts it on end or cancel. Each lifecycle event is then forwarded to an optional delegate
 * listener.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.math.Quaternion;

public class RotationAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private Animator.AnimatorListener delegateListener;

    private PlayerDelegate player;

    /**
     * Set only when the player was playing at animation start; end and cancel read it to decide
     * whether to restart playback.
     */
    private boolean resumePlayer;

    private double startPitch;

    private double startYaw;

    private double endPitch;

    private double endYaw;

    /**
     * Replaced by each frame's slerp result, so every step starts from where the previous frame
     * left off.
     */
    private Quaternion currentRotation;

    private Quaternion targetRotation;

    private boolean enabled;

    private RotationListener listener;

    // Receives the interpolated angles and rotation on each animation frame
    public interface RotationListener{
        void onRotationChanged(double yaw, double pitch, Quaternion rotation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Pausing is skipped when the player was already stopped, so the animation never starts
        // playback that the user had not started.
        if (player != null) {
            if (player.isPlaying()){
                player.pause();
                resumePlayer = true;
            }
        }

        if (delegateListener != null) {
            delegateListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (player != null) {
            if (resumePlayer) {
                player.start();
            }
        }

        if (delegateListener != null) {
            delegateListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (player != null) {
            if (resumePlayer) {
                player.start();
            }
        }

        if (delegateListener != null) {
            delegateListener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (delegateListener != null) {
            delegateListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (enabled) {
            // The cast requires the animator to produce Float values; any other value type fails
            // with ClassCastException.
            float animatedFraction = (Float) animation.getAnimatedValue();
            // A zero fraction skips the frame, so no rotation step or callback happens at the very
            // start.
            if (animatedFraction != 0) {
                // Linear interpolation: startYaw 0, endYaw 90 and fraction 0.5 give 45.
                double animatedYaw = startYaw + (endYaw - startYaw) * animatedFraction;
                double animatedPitch = startPitch + animatedFraction * (endPitch - startPitch);
                // The step uses a fixed 0.1 instead of the animated fraction, so each frame covers
                // a tenth of the remaining angle and the rotation only approaches the target.
                Quaternion newRotation = Quaternion.slerpAndCreate(currentRotation, targetRotation, 0.1f);
                newRotation.normalize();
                currentRotation = newRotation;
                if(listener!=null){
                    listener.onRotationChanged(animatedYaw,animatedPitch,newRotation);
                }
            }
        }
    }
}
