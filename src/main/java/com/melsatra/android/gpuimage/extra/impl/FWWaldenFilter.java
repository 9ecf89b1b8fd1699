/*
 * Builds a three-input filter from the cached Walden fragment shader and passes two drawable ids
 * to setBitmapByIndex. bitmapResIds is already set at that point, because field initializers run
 * right after super() returns.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageThreeInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWWaldenFilter extends GPUImageThreeInputFilter
{
    int[] bitmapResIds = {R.drawable.waldenmap, R.drawable.vignettemap};

    public FWWaldenFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_fw_walden_fragment_shader));
        setBitmapByIndex(context.getResources(),bitmapResIds);
    }

}
