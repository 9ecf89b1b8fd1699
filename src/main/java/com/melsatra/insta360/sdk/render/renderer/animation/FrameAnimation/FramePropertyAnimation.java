/*
 * Blends one double linearly from a start value to an end value. The switch animations build
 * these, call applyTransformation on them directly and then read getCurrentValue.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

public class FramePropertyAnimation extends FrameAnimation {

    private double endValue;
    private double startValue;

    /**
     * Stays 0 until the first applyTransformation.
     */
    private double currentValue;
    private double delta;

    /**
     * The end value comes before the start value. Example: end 60 and start 90 give a delta of
     * -30, so interpolatedTime 0.5 yields 75.
     */
    public FramePropertyAnimation(double endValue, double startValue) {
        super(0, 1);
        this.endValue = endValue;
        this.startValue = startValue;
        delta = this.endValue - this.startValue;
    }

    public FramePropertyAnimation(double endValue, double startValue,
                                  double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.endValue = endValue;
        this.startValue = startValue;
        delta = this.endValue - this.startValue;
    }

    @Override
    public void initAnimation() {

    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        currentValue = startValue + delta * interpolatedTime;
    }

    public double getCurrentValue() {
        return currentValue;
    }
}
