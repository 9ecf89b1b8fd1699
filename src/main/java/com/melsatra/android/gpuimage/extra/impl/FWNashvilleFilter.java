/*
 * A filter group wrapping a single two-input filter that runs the Nashville shader with
 * nashvillemap as its lookup image.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.extra.base.GPUImageTwoInputFilter;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class FWNashvilleFilter extends GPUImageFilterGroup {

    public FWNashvilleFilter(Context context) {

        // The image is queued on the inner filter before it joins the group, so the group receives
        // a filter with its lookup image already requested.
        GPUImageTwoInputFilter nashvilleFilter = new GPUImageTwoInputFilter(ShaderLoader.fetch(context, R.raw.filter_nashville_fragment_shader));
        nashvilleFilter.setBitmapByIndex(context.getResources(), new int[]{R.drawable.nashvillemap});
        addFilter(nashvilleFilter);
    }
}
