/*
 * Supplies the hudson style filter as one shared object; every newGPUImageFilter call builds a new
 * FWHudsonFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterHudsun.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHudsonFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterHudsun extends StyleFilter {

    private static StyleFilterHudsun instance;

    private StyleFilterHudsun() {
    }

    public static StyleFilterHudsun getInstance() {
        // Created lazily on the first call and returned unchanged afterwards; the constructor is
        // private, so nothing else makes one.
        if (instance == null) {
            instance = new StyleFilterHudsun();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_03hudson;
    }

    @Override
    public String getText() {
        return "hudson";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWHudsonFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "HUDSUN";
    }

}
