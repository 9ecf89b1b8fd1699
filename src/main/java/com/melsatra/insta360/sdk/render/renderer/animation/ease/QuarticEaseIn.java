/*
 * Raises the input to the fourth power: 0.5 gives 0.0625, so the start is very slow.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return v * v * v * v;
    }
}
