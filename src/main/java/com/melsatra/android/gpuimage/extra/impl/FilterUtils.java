/*
 * Reads two filter names from the file at path through ARObject and resolves each with
 * FilterNameUtils.getFilterByName, combining the results into one filter group. isBefilter tells
 * beautify names apart by their prefix.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.extradata.ARObject;

public class FilterUtils {

    /**
     * Returns null when ARObject.create gives null or when neither name resolves. Otherwise it
     * returns a GPUImageFilterGroup typed as GPUImageFilter.
     */
    public static GPUImageFilter getFiltersByFile(Context context, String path){
        GPUImageFilterGroup gpuImageFilterGroup = null;
        ARObject arObject = ARObject.create(path);
        if (arObject == null)
        {
            Log.i("xym", "getFilter is null");
        } else
        {
            String strFilter = arObject.getFilter();
            Log.i("xym", "strFilter :"+strFilter);

            String strBeFilter = arObject.getBeFilter();
            Log.i("xym", "strBeFilter :"+strBeFilter);

            GPUImageFilter filter = FilterNameUtils.getFilterByName(context, strFilter);
            Log.i("xym", "filter :"+filter);

            GPUImageFilter beFilter = FilterNameUtils.getFilterByName(context, strBeFilter);
            Log.i("xym", "beFilter :"+beFilter);

            if (filter != null || beFilter != null)
            {
                gpuImageFilterGroup = new GPUImageFilterGroup();
                // beFilter is added before filter, so it takes the earlier slot in the group's
                // list. A group may hold just one of the two.
                if (beFilter != null)
                {
                    gpuImageFilterGroup.addFilter(beFilter);
                }
                if (filter != null)
                {
                    gpuImageFilterGroup.addFilter(filter);
                }

                Log.i("xym", "gpuImageFilterGroup :"+gpuImageFilterGroup);
            }
        }

        return gpuImageFilterGroup;
    }

    /**
     * Returns true for "Beautify1" to "Beautify5"; a null name throws NullPointerException.
     */
    public static boolean isBefilter(String name){
        if (name.startsWith("Beautify")){
            return true;
        }else
        {
            return false;
        }
    }
}
