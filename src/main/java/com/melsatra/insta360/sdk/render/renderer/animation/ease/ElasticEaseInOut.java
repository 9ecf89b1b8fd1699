/*
 * Places the growing elastic wave in the first half and the decaying one in the second, each at
 * half height, meeting at 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.5)
        {
            return (float) (0.5f * Math.sin(13 * Math.PI / 2 * (2 * input)) * Math.pow(2, 10 * ((2 * input) - 1)));
        }
        // The sine argument reduces to −6.5π·(2·input); at 0.5 the sine is −1, so 0.5·(2 − 1)
        // gives 0.5.
        return (float) (0.5f * (2 + Math.sin(-13 * Math.PI / 2 * ((2 * input - 1) + 1)) * Math.pow(2, -10 * (2 * input - 1))));
    }
}
