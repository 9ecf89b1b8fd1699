/*
 * Bounces to rest with four parabolic arcs split at 4/11, 8/11 and 9/10, each arc starting and
 * ending at about 1, e.g. both sides give 1 at 4/11.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        float v;
        if (input < 4 / 11.0)
        {
            v = (121 * input * input) / 16.0f;
        }
        else if (input < 8 / 11.0)
        {
            v = (363 / 40.0f * input * input) - (99 / 10.0f * input) + 17 / 5.0f;
        }
        else if (input < 9 / 10.0)
        {
            v = (4356 / 361.0f * input * input) - (35442 / 1805.0f * input) + 16061 / 1805.0f;
        }
        else
        {
            // The last arc lands on 1 at input 1: 10.8 − 20.52 + 10.72.
            v = (54 / 5.0f * input * input) - (513 / 25.0f * input) + 268 / 25.0f;
        }
        return v;
    }
}
