/*
 * Adds a sine wave damped by 2^(−10·input) to 1, so it overshoots and settles; 0 gives 1 +
 * sin(−6.5π) = 0.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        return (float) (1 + Math.sin(-13 * Math.PI / 2 * (input + 1)) * Math.pow(2, -10 * input));
    }
}
