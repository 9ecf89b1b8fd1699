/*
 * Supplies the inkwell style filter as one shared object; each newGPUImageFilter call constructs a
 * new FWInkwellFilter from FrameworksApplication.getInstance(), and the inherited last-used time
 * is stored under the key StyleFilterInkwell.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWInkwellFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterInkwell extends StyleFilter {

    private static StyleFilterInkwell instance;

    private StyleFilterInkwell() {
    }

    public static StyleFilterInkwell getInstance() {
        // Built on the first call and reused on every later one; the private constructor leaves
        // this the only way to get one.
        if (instance == null) {
            instance = new StyleFilterInkwell();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_06inkwell;
    }

    @Override
    public String getText() {
        return "inkwell";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new FWInkwellFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "INKWELL";
    }

}
