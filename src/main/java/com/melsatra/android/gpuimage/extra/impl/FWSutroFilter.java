/*
 * Applies the Sutro fragment shader with five lookup images, vignette, metal, soft light, edge
 * burn and curves, taken from drawables.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageSixInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWSutroFilter extends GPUImageSixInputFilter {

    /**
     * The array order fixes which input each image lands in, so reordering it changes which image
     * each shader sampler reads.
     */
    int[] drawableResIds = new int[]{
            R.drawable.vignettemap,
            R.drawable.sutrometal,
            R.drawable.softlight,
            R.drawable.sutroedgeburn,
            R.drawable.sutrocurves,
    };

    public FWSutroFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_sutro_fragment_shader));
       setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
