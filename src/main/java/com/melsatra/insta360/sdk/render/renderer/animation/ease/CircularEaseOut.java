/*
 * Follows a quarter circle, √((2 − v)·v), fast at first; 0.5 gives about 0.866, and inputs outside
 * 0..2 give NaN.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CircularEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) (Math.sqrt((2 - v) * v));
    }
}
