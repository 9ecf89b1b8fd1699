/*
 * A single-input filter with a fixed vertex shader, whose fragment shader is chosen by an integer
 * type that is kept for getType.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.R;
import com.melsatra.android.gpuimage.util.ShaderLoader;

public class BeautifyTypeFilter extends GPUImageFilter {
    private int type;

    public BeautifyTypeFilter(Context context, int type) {
        super(ShaderLoader.fetch(context, R.raw.filter_normal_vertex_shader), ShaderLoader.fetch(context,
                getShaderResourceId(type)));
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists. Types 0
     * to 3 select filter_beautify_1 to _4, and any other value, such as 7 or -1, falls back to
     * filter_beautify_5.
     */
    private static int getShaderResourceId(int type) {
        int shaderResourceId = R.raw.filter_beautify_5;
        switch (type) {
            case 0:
                shaderResourceId = R.raw.filter_beautify_1 ;
                break;
            case 1:
                shaderResourceId = R.raw.filter_beautify_2 ;
                break;
            case 2:
                shaderResourceId = R.raw.filter_beautify_3;
                break;
            case 3:
                shaderResourceId = R.raw.filter_beautify_4;
                break;
        }

        return shaderResourceId;
    }
}
