/*
 * Builds a fixed two-stage group: a pass-through filter, then the 3x3 convolution filter with its
 * default kernel.
 */
package com.melsatra.android.gpuimage;

/**
 * Edge detection: a grey-scale stage followed by an edge stage sampling the 3x3 neighbourhood.
 */
public class GPUImageSobelEdgeDetection extends GPUImageFilterGroup {
    public GPUImageSobelEdgeDetection() {
        addFilter(new GPUImageFilter());
        addFilter(new GPUImage3x3ConvolutionFilter());
    }
}
