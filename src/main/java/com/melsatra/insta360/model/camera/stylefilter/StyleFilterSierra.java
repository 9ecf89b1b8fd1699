/*
 * Supplies the sierra style filter as one shared object; every newGPUImageFilter call builds a new
 * FWSierraFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterSierra.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWSierraFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterSierra extends StyleFilter {

    private static StyleFilterSierra instance;

    private StyleFilterSierra() {
    }

    public static StyleFilterSierra getInstance() {
        // Created lazily on the first call and returned unchanged afterwards; the constructor is
        // private, so nothing else makes one.
        if (instance == null) {
            instance = new StyleFilterSierra();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_07sierra;
    }

    @Override
    public String getText() {
        return "sierra";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWSierraFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "SIERRA";
    }

}
