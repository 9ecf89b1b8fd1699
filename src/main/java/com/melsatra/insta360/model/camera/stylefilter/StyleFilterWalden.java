/*
 * Supplies the walden style filter as one shared object; every newGPUImageFilter call builds a new
 * FWWaldenFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterWalden.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWWaldenFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterWalden extends StyleFilter {

    private static StyleFilterWalden instance;

    private StyleFilterWalden() {
    }

    public static StyleFilterWalden getInstance() {
        // Created lazily on the first call and returned unchanged afterwards; the constructor is
        // private, so nothing else makes one.
        if (instance == null) {
            instance = new StyleFilterWalden();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_05walden;
    }

    @Override
    public String getText() {
        return "walden";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWWaldenFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "WALDEN";
    }

}
