/*
 * Fixes the extra input count at 5 and keeps the default vertex shader; callers supply only the
 * fragment shader.
 */
package com.melsatra.android.gpuimage.extra.base;

/**
 * A filter with 5 extra input texture(s) besides the image, given by setBitmapByIndex.
 */
public class GPUImageSixInputFilter extends GPUImageMultiInputFilter {
    public GPUImageSixInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, 5);
    }
}
