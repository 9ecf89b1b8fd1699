/*
 * Applies the Hudson fragment shader with three lookup images taken from drawables and handed over
 * in the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageFourInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWHudsonFilter extends GPUImageFourInputFilter {

    /**
     * The array order fixes which input each image lands in; overlaymap is the same drawable the
     * Amaro, Rise and Sierra filters use.
     */
    int[] drawableResIds = new int[]{
            R.drawable.hudsonbackground,
            R.drawable.overlaymap,
            R.drawable.hudsonmap,
    };

    public FWHudsonFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_hudson_fragment_shader));

        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
