/*
 * Follows a quarter circle, 1 − √(1 − v²), slow at first; inputs beyond ±1 give NaN.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CircularEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) (1 - Math.sqrt(1 - v * v));
    }
}
