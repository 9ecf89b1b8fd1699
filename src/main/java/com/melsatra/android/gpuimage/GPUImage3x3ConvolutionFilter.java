/*
 * Keeps a nine-value kernel and sends it to the shader's 3x3 matrix uniform through the
 * deferred-setter queue. The default is the identity: centre 1, the rest 0. onInit reads the
 * uniform location, onInitialized queues the stored kernel, and every later setConvolutionKernel
 * queues it again.
 */
package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

/**
 * Applies a 3x3 convolution kernel (uniform "convolutionMatrix") to the image.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] convolutionKernel = {
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    private int uniformConvolutionMatrix;

    @Override
    public void onInit() {
        super.onInit();
        uniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setConvolutionKernel(convolutionKernel);
    }

    public void setConvolutionKernel(float[] convolutionKernel) {
        // Keeps the caller's array itself, not a copy. The queued upload reads the array when the
        // next draw runs, so edits made to it before then are sent too.
        this.convolutionKernel = convolutionKernel;
        setUniformMatrix3f(uniformConvolutionMatrix, convolutionKernel);
    }

    public float[] getConvolutionKernel() {
        return convolutionKernel;
    }
}
