/*
 * Applies the Toaster fragment shader with five lookup images, metal, soft light, curves, warm
 * overlay and color shift, taken from drawables when the filter is built.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageSixInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWToasterFilter extends GPUImageSixInputFilter {

    private final String tag = FWToasterFilter.class.getSimpleName();
    /**
     * The array order fixes which input each image lands in; an entry added or removed here shifts
     * every later image to another input.
     */
    int[] drawableResIds = new int[]{
            R.drawable.toastermetal,
            R.drawable.toastersoftlight,
            R.drawable.toastercurves,
            R.drawable.toasteroverlaymapwarm,
            R.drawable.toastercolorshift
    };

    public FWToasterFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_toaster_fragment_shader));

        setBitmapByIndex(context.getResources(), drawableResIds);
    }
}
