/*
 * Applies the Valencia fragment shader with two lookup images taken from drawables and handed over
 * in the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageThreeInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWValenciaFilter extends GPUImageThreeInputFilter {

    /**
     * The array order fixes which input each image lands in: valenciamap first, then
     * valenciagradientmap.
     */
    int[] drawableResIds = new int[]{
            R.drawable.valenciamap,
            R.drawable.valenciagradientmap,
    };

    public FWValenciaFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_valencia_fragment_shader));
        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
