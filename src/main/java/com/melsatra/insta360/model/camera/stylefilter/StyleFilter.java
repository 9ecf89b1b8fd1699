/*
 * Base for style filters: each subclass builds its GPU filter, and this class keeps a last-used
 * time per subclass in shared preferences, keyed by its simple class name and read as 0 until set,
 * so filters can be sorted most recently used first.
 */
package com.melsatra.insta360.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public abstract class StyleFilter implements Comparable<StyleFilter> {

    public abstract GPUImageFilter newGPUImageFilter();

    public abstract int getImageResId();

    public abstract String getText();

    public abstract String getSaveName();

    public String getFilterName() {
        GPUImageFilter gpuImageFilter = newGPUImageFilter();
        return gpuImageFilter != null ? FilterNameUtils.getFilterName(gpuImageFilter) : "";
    }

    public long getLastUsedTime() {
        return SharedPreferenceUtils.getLong(getClass().getSimpleName(), 0L);
    }

    public void setLastUsedTime(long time) {
        SharedPreferenceUtils.setLong(getClass().getSimpleName(), time);
    }

    @Override
    public int compareTo(StyleFilter o) {
        // For example, this at 100 and o at 200 gives 1, so this sorts after o; equal times also
        // give 1, and 0 is never returned.
        return o.getLastUsedTime() - this.getLastUsedTime() >= 0 ? 1 : -1;
    }

}
