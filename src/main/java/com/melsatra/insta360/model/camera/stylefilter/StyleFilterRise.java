/*
 * Supplies the rise style filter as one shared object; each newGPUImageFilter call constructs a
 * new FWRiseFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterRise.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWRiseFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterRise extends StyleFilter {

    private static StyleFilterRise instance;

    private StyleFilterRise() {
    }

    public static StyleFilterRise getInstance() {
        // Created on the first call and reused afterwards; the private constructor leaves this the
        // only way to get one.
        if (instance == null) {
            instance = new StyleFilterRise();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_02rise;
    }

    @Override
    public String getText() {
        return "rise";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWRiseFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "RISE";
    }

}
