/*
 * Returns 1 − 2^(−10v), rising fast and then flattening; a v of exactly 1 returns 1 instead of
 * about 0.999.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) ((v == 1.0) ? v : 1 - Math.pow(2, -10 * v));
    }
}
