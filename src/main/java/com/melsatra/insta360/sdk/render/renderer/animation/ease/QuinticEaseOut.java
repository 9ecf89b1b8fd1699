/*
 * Returns (v − 1)⁵ + 1, starting fast; 0.5 gives 0.96875 and 1 gives 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuinticEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT = v - 1;
        return newT * (newT * newT * newT * newT) + 1;
    }
}
