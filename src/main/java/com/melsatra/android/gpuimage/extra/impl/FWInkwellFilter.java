/*
 * Applies the Inkwell fragment shader with a single lookup image, inkwellmap, passed as a
 * one-element array so it lands in the first input.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageTwoInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWInkwellFilter extends GPUImageTwoInputFilter {

    public FWInkwellFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_inkwell_fragment_shader));
        setBitmapByIndex(context.getResources(), new int[]{
                R.drawable.inkwellmap
        });
    }
}
