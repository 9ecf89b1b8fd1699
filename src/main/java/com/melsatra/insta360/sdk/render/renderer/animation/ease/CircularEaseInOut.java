/*
 * Joins two quarter circles at 0.5, where both branches give 0.5; the first stays below half and
 * the second rises to 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CircularEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (v < 0.5)
                ? (float) (0.5 * (1 - Math.sqrt(1 - 4 * (v * v))))
                : (float) (0.5 * (Math.sqrt(-(2 * v - 3) * (2 * v - 1)) + 1));
    }
}
