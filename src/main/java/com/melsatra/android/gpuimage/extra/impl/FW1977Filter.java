/*
 * Applies the 1977 fragment shader with two lookup images taken from drawables and handed over in
 * the constructor.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageThreeInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FW1977Filter extends GPUImageThreeInputFilter {

    /**
     * The array order fixes which input each image lands in: _1977map first, then _1977blowout.
     */
    int[] drawableResIds = new int[]{
            R.drawable._1977map,
            R.drawable._1977blowout,
    };

    public FW1977Filter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_1977_fragment_shader));
        setBitmapByIndex(context.getResources(), drawableResIds);

    }
}
