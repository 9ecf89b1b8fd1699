/*
 * Splits an exponential curve at 0.5, with steep growth and then steep settling, and both halves
 * give 0.5 there.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT;
        // The exact ends are returned unchanged, since the formulas give about 0.0005 at 0 and
        // 0.9995 at 1.
        if (v == 0.0 || v == 1.0)
        {
            newT = v;
        }
        else if (v < 0.5)
        {
            newT = (float) (0.5 * Math.pow(2, (20 * v) - 10));
        }
        else
        {
            newT = (float) (-0.5 * Math.pow(2, (-20 * v) + 10) + 1);
        }
        return newT;
    }
}
