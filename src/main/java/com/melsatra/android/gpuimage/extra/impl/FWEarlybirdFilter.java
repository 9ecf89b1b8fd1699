/*
 * Applies the Earlybird fragment shader with five lookup images taken from drawables and handed
 * over when the filter is built.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageSixInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWEarlybirdFilter extends GPUImageSixInputFilter {

    /**
     * The array order fixes which input each image lands in; vignettemap is shared with the Lomofi
     * and Sutro filters.
     */
    int[] drawableResIds = new int[]{
            R.drawable.earlybirdcurves,
            R.drawable.earlybirdoverlaymap,
            R.drawable.vignettemap,
            R.drawable.earlybirdblowout,
            R.drawable.earlybirdmap,
    };

    public FWEarlybirdFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_early_bird_fragment_shader));

        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
