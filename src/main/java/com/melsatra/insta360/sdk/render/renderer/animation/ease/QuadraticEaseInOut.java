/*
 * Uses 2v² up to 0.5 and the mirrored parabola −2v² + 4v − 1 after it; 0.75 gives 0.875.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuadraticEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        if (v < 0.5)
        {
            return 2 * v * v;
        }
        return (-2 * v * v) + (4 * v) - 1;
    }
}
