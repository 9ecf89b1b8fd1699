/*
 * Runs the back ease-in curve on each half at half height, mirrored in the second, so both ends
 * overshoot slightly.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        if (v < 0.5)
        {
            float f = 2 * v;
            return (float) (0.5f * (f * f * f - f * Math.sin(f * Math.PI)));
        }
        else
        {
            // f runs from 1 down to 0 over the second half, e.g. 0.75 gives f 0.5 and result
            // 1.1875.
            float f = (1 - (2 * v - 1));
            return (float) (0.5 + 0.5 * (1 - (f * f * f - f * Math.sin(f * Math.PI))));
        }
    }
}
