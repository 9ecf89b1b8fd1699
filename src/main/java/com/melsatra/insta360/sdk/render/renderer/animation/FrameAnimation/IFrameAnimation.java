/*
 * The contract Animator uses to drive frame animations: global progress goes into update, which
 * maps it into the animation's interval and applies the eased value.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

public interface IFrameAnimation {

    void update(double progress);

    void applyTransformation(double interpolatedTime);

    double[] getAnimationInterval();

    double transformInterpolator(double interpolator);

    void setInterpolator(Interpolator interpolator);

    Interpolator getInterpolator();

}
