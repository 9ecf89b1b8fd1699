/*
 * Applies the Rise fragment shader with three lookup images taken from drawables and handed over
 * in the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageFourInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWRiseFilter extends GPUImageFourInputFilter {

    /**
     * The array order fixes which input each image lands in; only the last entry, risemap, differs
     * from the Amaro filter's array.
     */
    int[] drawableResIds = new int[]{
            R.drawable.blackboard1024,
            R.drawable.overlaymap,
            R.drawable.risemap,
    };

    public FWRiseFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_rise_fragment_shader));
        setBitmapByIndex(context.getResources(), drawableResIds);

    }
}
