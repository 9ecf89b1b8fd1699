/*
 * Applies the Amaro fragment shader with three lookup images taken from drawables and handed over
 * in the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageFourInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWAmaroFilter extends GPUImageFourInputFilter {
    /**
     * The array order fixes which input each image lands in: blackboard1024, overlaymap, then
     * amaromap.
     */
    int[] drawableResIds = new int[]{
            R.drawable.blackboard1024,
            R.drawable.overlaymap,
            R.drawable.amaromap,
    };

    public FWAmaroFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_amaro_fragment_shader));
        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
