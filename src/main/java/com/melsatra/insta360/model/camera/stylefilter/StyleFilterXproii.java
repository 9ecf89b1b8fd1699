/*
 * Supplies the xproii style filter as one shared object; each newGPUImageFilter call constructs a
 * new FWXproIIFilter from FrameworksApplication.getInstance(), and the inherited last-used time is
 * stored under the key StyleFilterXproii.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWXproIIFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterXproii extends StyleFilter {

    private static StyleFilterXproii instance;

    private StyleFilterXproii() {
    }

    public static StyleFilterXproii getInstance() {
        // Built on the first call and reused on every later one; the private constructor leaves
        // this the only way to get one.
        if (instance == null) {
            instance = new StyleFilterXproii();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_04xproii;
    }

    @Override
    public String getText() {
        return "xproii";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWXproIIFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "XPROII";
    }
}
