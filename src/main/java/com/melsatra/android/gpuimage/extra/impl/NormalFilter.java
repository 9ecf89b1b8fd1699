/*
 * Builds a GPUImageFilter from the cached normal vertex and fragment shaders. The second
 * constructor swaps in the OES fragment shader when isOESFrame is true.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class NormalFilter extends GPUImageFilter {

    public NormalFilter(Context context) {
        super(ShaderLoader.fetch(context, R.raw.filter_normal_vertex_shader),
                ShaderLoader.fetch(context, R.raw.filter_normal_fragment_shader));
    }

    /**
     * With false, this matches the one-argument constructor exactly.
     */
    public NormalFilter(Context context, boolean isOESFrame) {
        super(ShaderLoader.fetch(context, R.raw.filter_normal_vertex_shader),
                ShaderLoader.fetch(context, isOESFrame ? R.raw.filter_normal_oes_fragment_shader : R.raw.filter_normal_fragment_shader));
    }

}
