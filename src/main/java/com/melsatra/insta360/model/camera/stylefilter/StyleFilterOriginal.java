/*
 * Supplies the original, unfiltered entry: newGPUImageFilter returns null, so the inherited
 * getFilterName yields an empty string, and the last-used time is kept under StyleFilterOriginal.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.R;

public class StyleFilterOriginal extends StyleFilter {

    private static StyleFilterOriginal instance;

    private StyleFilterOriginal() {
    }

    public static StyleFilterOriginal getInstance() {
        if (instance == null) {
            instance = new StyleFilterOriginal();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_01original;
    }

    @Override
    public String getText() {
        return "original";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Null means no GPU filter is applied; getFilterName checks for it, and any other caller
        // of this method has to as well.
        return null;
    }

    @Override
    public String getSaveName() {
        return "ORIGINAL";
    }

}
