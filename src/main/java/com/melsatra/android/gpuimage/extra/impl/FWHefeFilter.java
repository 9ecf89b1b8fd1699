/*
 * Applies the Hefe fragment shader with five lookup images, edge burn, maps, soft light and metal,
 * taken from drawables in the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageSixInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWHefeFilter extends GPUImageSixInputFilter {

    private final String tag = FWHefeFilter.class.getSimpleName();
    /**
     * The array order fixes which input each image lands in, so reordering it changes which image
     * each shader sampler reads.
     */
    int[] drawableResIds = new int[]{
            R.drawable.edgeburn,
            R.drawable.hefemap,
            R.drawable.hefegradientmap,
            R.drawable.hefesoftlight,
            R.drawable.hefemetal,
    };

    public FWHefeFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_hefe_fragment_shader));

        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
