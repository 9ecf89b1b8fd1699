package com.melsatra.android.gpuimage;

/**
 * Pencil-sketch look: the edge detection with its edges drawn dark on light.
 */
public class GPUImageSketchFilter extends GPUImageSobelEdgeDetection {
}
