/*
 * Uses 8v⁴ on the first half and 1 − 8(v − 1)⁴ on the second; both give 0.5 at input 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT;
        if (v < 0.5) {
            return 8 * v * v * v * v;
        } else {
            newT = v - 1;
            return -8 * newT * newT * newT * newT + 1;
        }
    }
}
