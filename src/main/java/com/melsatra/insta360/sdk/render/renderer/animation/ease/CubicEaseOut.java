/*
 * Returns (v − 1)³ + 1, the cubic mirrored to start fast; 0.5 gives 0.875 and 1 gives 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT = v - 1;
        return newT * (newT * newT) + 1;
    }
}
