/*
 * Fixes the extra input count at 2 and keeps the default vertex shader; callers supply only the
 * fragment shader.
 */
package com.melsatra.android.gpuimage.extra.base;

/**
 * A filter with 2 extra input texture(s) besides the image, given by setBitmapByIndex.
 */
public class GPUImageThreeInputFilter extends GPUImageMultiInputFilter {
    public GPUImageThreeInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, 2);
    }
}
