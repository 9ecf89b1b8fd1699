/*
 * Supplies the hefe style filter as one shared object; each newGPUImageFilter call constructs a
 * new FWHefeFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterHefe.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHefeFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterHefe extends StyleFilter {

    private static StyleFilterHefe instance;

    private StyleFilterHefe() {
    }

    public static StyleFilterHefe getInstance() {
        // Created on the first call and reused afterwards; the private constructor leaves this the
        // only way to get one.
        if (instance == null) {
            instance = new StyleFilterHefe();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_03brannan;
    }

    @Override
    public String getText() {
        return "hefe";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWHefeFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "HEFE";
    }

}
