/*
 * Embosses an image through the parent 3x3 convolution, whose kernel scales with one intensity
 * value. onInit reapplies the stored intensity after the parent has initialized.
 */
package com.melsatra.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    // Strength of the emboss
    private float intensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }
    public GPUImageEmbossFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();

        setIntensity(this.intensity);
    }

    public void setIntensity(final float newIntensity) {
        this.intensity = newIntensity;

        // Entries always sum to 1 whatever the intensity; at 1.0 the rows are -2,-1,0 / -1,1,1 /
        // 0,1,2, so flat areas keep their value.
        setConvolutionKernel(new float[] {
                -2.0f * newIntensity, -newIntensity, 0.0f,
                -newIntensity, 1.0f, newIntensity,
                0.0f, newIntensity, 2.0f * newIntensity,
        });
    }

    public float getIntensity() {
        return intensity;
    }
}
