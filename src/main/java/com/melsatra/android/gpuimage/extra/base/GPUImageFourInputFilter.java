/*
 * Fixes the extra input count at 3 and keeps the default vertex shader; callers supply only the
 * fragment shader.
 */
package com.melsatra.android.gpuimage.extra.base;

/**
 * A filter with 3 extra input texture(s) besides the image, given by setBitmapByIndex.
 */
public class GPUImageFourInputFilter extends GPUImageMultiInputFilter {
    public GPUImageFourInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, 3);
    }
}
