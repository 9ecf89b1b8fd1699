/*
 * Plays a work while running a frame animation that steps through a sequence of animation states,
 * each transition shaped by its own interpolator. playAirWork stores the states and interpolators
 * before starting playback. When the render model is replaced, they are turned into animations on
 * a shared Animator, which is stopped when the view is destroyed. Gesture control is disabled.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;

/**
 * 应用模版专用
 */

public class TemplateAnimationPlayerView extends BasePlayerView {

    private final Logger sLogger = Logger.getLogger(TemplateAnimationPlayerView.class);

    /**
     * Created in initView and reused; its frame animations are cleared and rebuilt on each
     * playAnimation call.
     */
    private Animator mAnimator;
    private AnimationState mAnimationStates[];
    private Interpolator mInterpolators[];

    public TemplateAnimationPlayerView(Context context) {
        super(context);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // The Animator exists only after initView, so playAnimation and onDestroy depend on it
        // having run.
        mAnimator = new Animator(9800);
    }

    @Override
    public void onDestroy() {
        // Stops the animation before the base teardown.
        mAnimator.stop();
        super.onDestroy();
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setAntishakeEnabled(isAntishakeEnabledDefault());
        setWatermarkEnabled(mIsWatermarkEnabled);
    }

    @Override
    protected void afterRenderModelReplaced() {
        playAnimation(mAnimationStates, mInterpolators);
    }

    /**
     * Stores the animations before starting playback so that afterRenderModelReplaced finds them
     * set.
     */
    public void playAirWork(AirWork airWork, AnimationState[] animationStates, Interpolator[] interpolators) {
        mAnimationStates = animationStates;
        mInterpolators = interpolators;
        super.playAirWork(airWork);
    }

    public void playAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        // Locks on the class, so calls from all instances of this view run one at a time.
        synchronized (TemplateAnimationPlayerView.class) {
            sLogger.d("playTemplateAnimation");
            mRenderer.setRenderEffectStrategy(getRenderEffectStrategy());
            mAnimator.clearFrameAnimations();
            // Interpolator i drives state i to state i+1, so the states need one more entry than
            // the interpolators: three interpolators use states 0→1, 1→2 and 2→3.
            for (int i = 0; i < interpolators.length; i++) {
                FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(mRenderer.getRenderModel(), mRenderer.getRenderModel().getCamera(),
                        animationStates[i], animationStates[i + 1]);
                animation.setInterpolator(interpolators[i]);
                mAnimator.addFrameAnimation(animation);
            }
            mAnimator.start(-1);
        }
    }
}
