/*
 * Base for animations that each own a slice of a shared 0 to 1 progress. update rescales the
 * global progress into the slice and skips it when it falls outside. On the first progress inside
 * the slice it runs initAnimation once. It then passes the interpolator's output to the subclass's
 * applyTransformation.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;

import java.io.Serializable;

public abstract class FrameAnimation implements IFrameAnimation, Serializable {

    protected Interpolator interpolator;
    protected boolean initialized;

    protected double intervalStart;
    protected double intervalEnd;

    public FrameAnimation(double intervalStart, double intervalEnd) {
        interpolator = new LinearInterpolation();

        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
    }

    @Override
    public void update(double progress) {
        // Example: interval [0.2, 0.6] with progress 0.4 gives 0.5, while progress 0.7 gives -1
        // and the frame is skipped.
        float interpolator = (float) transformInterpolator(progress);
        if (isVaildData(interpolator)) {
            // Lazy init lets subclasses read live camera or object state at the moment their slice
            // begins, not at construction.
            if (!initialized) {
                initialized = true;
                initAnimation();
            }
            applyTransformation(this.interpolator.getInterpolation(interpolator));
        }
    }

    @Override
    public double transformInterpolator(double progress) {
        double[] interval = getAnimationInterval();
        // A zero-width interval gives 0/0, which is NaN and fails isVaildData, so such an
        // animation is never applied.
        if (progress >= interval[0] && progress <= interval[1]) {
            double range = interval[1] - interval[0];
            return (progress - interval[0]) / range;
        }
        return -1;
    }

    abstract public void initAnimation();

    public double[] getAnimationInterval() {
        return new double[]{intervalStart, intervalEnd};
    }

    public boolean isVaildData(double data) {
        return data >= 0 && data <= 1;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public Interpolator getInterpolator() {
        return this.interpolator;
    }
}
