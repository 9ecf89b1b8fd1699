/*
 * Builds a three-input filter from the cached XproII fragment shader and passes the xpromap and
 * vignettemap ids to setBitmapByIndex, in array order. Field initializers run after super(), so
 * the array is filled by then.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageThreeInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWXproIIFilter extends GPUImageThreeInputFilter
{
    int[] bitmapResIds = {R.drawable.xpromap, R.drawable.vignettemap};

    public FWXproIIFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_xproii_fragment_shader));
        setBitmapByIndex(context.getResources(),bitmapResIds);
    }

}
