/*
 * Supplies the sketch style filter as one shared object; each newGPUImageFilter call returns a new
 * GPUImageSketchFilter, which needs no application argument, and the last-used time is stored
 * under StyleFilterSketch.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;
import com.melsatra.insta360.R;

public class StyleFilterSketch extends StyleFilter {

    private static StyleFilterSketch instance;

    private StyleFilterSketch() {
    }

    public static StyleFilterSketch getInstance() {
        // Built on the first call and reused on every later one; the private constructor leaves
        // this the only way to get one.
        if (instance == null) {
            instance = new StyleFilterSketch();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_10sketch;
    }

    @Override
    public String getText() {
        return "sketch";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new GPUImageSketchFilter();
    }

    @Override
    public String getSaveName() {
        return "SKETCH";
    }

}
