/*
 * Applies the Brannan fragment shader with five lookup images taken from drawables.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageSixInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWBrannanFilter extends GPUImageSixInputFilter {

    /**
     * This is an instance field, yet it is filled before setBitmapByIndex reads it, because field
     * initializers run right after super() returns.
     */
    int[] drawableResIds = new int[]{
            R.drawable.brannanprocess,
            R.drawable.brannanblowout,
            R.drawable.brannancontrast,
            R.drawable.brannanluma,
            R.drawable.brannanscreen,
    };

    public FWBrannanFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_brannan_fragment_shader));

        setBitmapByIndex(context.getResources(), drawableResIds);


    }
}
