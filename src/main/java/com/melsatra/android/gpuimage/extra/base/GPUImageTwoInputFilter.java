/*
 * Fixes the extra input count at 1 and keeps the default vertex shader; callers supply only the
 * fragment shader.
 */
package com.melsatra.android.gpuimage.extra.base;

/**
 * A filter with 1 extra input texture(s) besides the image, given by setBitmapByIndex.
 */
public class GPUImageTwoInputFilter extends GPUImageMultiInputFilter {
    public GPUImageTwoInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, 1);
    }
}
