/*
 * Multiplying (v − 1)³ by (1 − v) yields 1 − (v − 1)⁴, so 0.5 gives 0.9375.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT = v - 1;
        return newT * (newT * newT) * (1 - v) + 1;
    }
}
