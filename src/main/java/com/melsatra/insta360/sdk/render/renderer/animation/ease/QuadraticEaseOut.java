/*
 * Returns v(2 − v), the parabola mirrored to start fast: 0.5 gives 0.75.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuadraticEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return -(v * (v - 2));
    }
}
