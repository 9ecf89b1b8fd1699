/*
 * A filter group wrapping a single two-input filter that runs the Lord Kelvin shader with
 * kelvinmap as its lookup image.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageTwoInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWLordKelvinFilter extends GPUImageFilterGroup {

    public FWLordKelvinFilter(Context context) {

        // The image is queued on the inner filter before it joins the group, so the group receives
        // a filter with its lookup image already requested.
        GPUImageTwoInputFilter lordKelvinFilter = new GPUImageTwoInputFilter(ShaderLoader.fetch(context, R.raw.filter_lord_kelvin_fragment_shader));
        lordKelvinFilter.setBitmapByIndex(context.getResources(), new int[]{R.drawable.kelvinmap});
        addFilter(lordKelvinFilter);
    }
}
