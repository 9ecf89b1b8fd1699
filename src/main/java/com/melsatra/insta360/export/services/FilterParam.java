/*
 * Holds a GPU image filter as serializable data so it can travel inside an export request. On the
 * client side, create() records the filter's name, each texture input's source path by index, and
 * the filter's extras. On the service side, createFilter looks the filter up again by name, loads
 * each recorded bitmap into the same input slot and then restores the extras.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.base.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.extra.base.TextureInput;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterParam implements Serializable {

    /**
     * A fixed id keeps serialized instances readable on both sides even if compiled separately.
     */
    private static final long serialVersionUID = 7675314865395014503L;

    private String mFilterName;

    /**
     * One entry per texture input, holding null where an input has no source; it stays null for
     * filters with a single input.
     */
    private List<String> mBitmapPath;

    /**
     * Filled by the filter's putExtras and read back by getExtras; every value must itself be
     * Serializable or serializing the request fails.
     */
    private Map<String, Object> mExtras = new HashMap<>();

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public List<String> getBitmapPath() {
        return mBitmapPath;
    }

    public void setBitmapPath(List<String> bitmapPath) {
        mBitmapPath = bitmapPath;
    }

    /**
     * Used by client
     */
    public static FilterParam create(GPUImageFilter gpuImageFilter) {
        FilterParam filterParam = new FilterParam();
        filterParam.setFilterName(FilterNameUtils.getFilterName(gpuImageFilter));
        if (gpuImageFilter instanceof GPUImageMultiInputFilter) {
            GPUImageMultiInputFilter gpuImageMultiInputFilter = (GPUImageMultiInputFilter) gpuImageFilter;
            List<String> list = new ArrayList<>();
            for (TextureInput textureInput : gpuImageMultiInputFilter.getTextureInputList()) {
                String path = textureInput.getSource();
                // Null sources are kept as null entries, so indices on rebuild match the inputs.
                if (path != null) {
                    list.add(path);
                } else {
                    list.add(null);
                }
            }
            filterParam.setBitmapPath(list);
        }
        gpuImageFilter.putExtras(filterParam.mExtras);
        return filterParam;
    }

    /**
     * Used by server
     */
    public GPUImageFilter createFilter(Context context) {
        GPUImageFilter gpuImageFilter = FilterNameUtils.getFilterByName(context, mFilterName);
        if (gpuImageFilter != null) {
            if (gpuImageFilter instanceof GPUImageMultiInputFilter) {
                GPUImageMultiInputFilter gpuImageMultiInputFilter = (GPUImageMultiInputFilter) gpuImageFilter;
                // Index i is the input slot, so a null entry leaves that slot unset while later
                // paths still land in their own slots.
                for (int i = 0; i < mBitmapPath.size(); i++) {
                    String path = mBitmapPath.get(i);
                    if (path == null) {
                        continue;
                    }
                    if (path.startsWith("res_")) {
                        // A "res_" prefix means an app resource id follows, for example "res_42"
                        // loads resource 42 into slot i; a suffix that is not a number throws
                        // NumberFormatException.
                        int resId = Integer.parseInt(path.replace("res_", ""));
                        gpuImageMultiInputFilter.setBitmapByIndex(context.getResources(), resId, i);
                    } else {
                        gpuImageMultiInputFilter.setBitmapByIndex(path, i);
                    }
                }
            }
            gpuImageFilter.getExtras(mExtras);
        }
        return gpuImageFilter;
    }

    @Override
    public String toString() {
        return "FilterParam{" +
                "mFilterName='" + mFilterName + '\'' +
                ", mBitmapPath=" + mBitmapPath +
                '}';
    }
}
