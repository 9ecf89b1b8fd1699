/*
 * Maps filter instances to string names and maps names back to new filter instances, so a filter
 * choice can be stored as text and rebuilt later. Both directions index the same filterNames
 * array. As a result, getFilterName followed by getFilterByName gives a fresh filter of the same
 * class, and for BeautifyTypeFilter the same type. For example, index 11 is "Walden" in both
 * chains. Inserting or reordering array entries breaks that pairing unless both ternary chains are
 * updated to match.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;
import com.melsatra.android.gpuimage.GPUImageSobelEdgeDetection;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;

public class FilterNameUtils {
    /**
     * Position matters here. Entries 0 to 4 are BeautifyTypeFilter types 0 to 4, and each later
     * entry pairs with exactly one branch in each method below.
     */
    private static final String[] filterNames = {
            "Beautify1","Beautify2","Beautify3","Beautify4","Beautify5",
            "Earlybird",
            "Hudson",
            "Inkwell",
            "Rise",
            "Sierra",
            "Sutro",
            "Walden",//bitmap
            "XproII",//bitmap
            "1977",
            "Amaro",
            "Brannan",
            "Hefe",
            "Lomofi",
            "LordKel",
            "Nashville",
            "Toaster",
            "Valencia",
            "Sketch",
            "SobelEdge",
    };

    /**
     * Returns null for any class not listed, and throws NullPointerException when given null
     * because getClass() is called directly. GPUImageSourceOverBlendFilter is named by its simple
     * class name, which getFilterByName compares against in the same way.
     */
    public static String getFilterName(GPUImageFilter gpuImageFilter)
    {
        // Classes are compared with equals, not instanceof, so a subclass of a listed filter gets
        // null. A BeautifyTypeFilter's getType() is used directly as the index, so type 2 gives
        // "Beautify3". A type of 5 or more returns a non-Beautify name, and a type past 23 throws
        // ArrayIndexOutOfBoundsException.
        return gpuImageFilter.getClass().equals(BeautifyTypeFilter.class) ?
                filterNames[((BeautifyTypeFilter)gpuImageFilter).getType()] :
                gpuImageFilter.getClass().equals(FWEarlybirdFilter.class) ? filterNames[5] :
                gpuImageFilter.getClass().equals(FWHudsonFilter.class) ? filterNames[6] :
                gpuImageFilter.getClass().equals(FWInkwellFilter.class) ? filterNames[7] :
                gpuImageFilter.getClass().equals(FWRiseFilter.class) ? filterNames[8] :
                gpuImageFilter.getClass().equals(FWSierraFilter.class) ? filterNames[9] :
                gpuImageFilter.getClass().equals(FWSutroFilter.class) ? filterNames[10] :
                gpuImageFilter.getClass().equals(FWWaldenFilter.class) ? filterNames[11] :
                gpuImageFilter.getClass().equals(FWXproIIFilter.class) ? filterNames[12] :
                gpuImageFilter.getClass().equals(FW1977Filter.class) ? filterNames[13] :
                gpuImageFilter.getClass().equals(FWAmaroFilter.class) ? filterNames[14] :
                gpuImageFilter.getClass().equals(FWBrannanFilter.class) ? filterNames[15] :
                gpuImageFilter.getClass().equals(FWHefeFilter.class) ? filterNames[16] :
                gpuImageFilter.getClass().equals(FWLomofiFilter.class) ? filterNames[17] :
                gpuImageFilter.getClass().equals(FWLordKelvinFilter.class) ? filterNames[18] :
                gpuImageFilter.getClass().equals(FWNashvilleFilter.class) ? filterNames[19] :
                gpuImageFilter.getClass().equals(FWToasterFilter.class) ? filterNames[20] :
                gpuImageFilter.getClass().equals(FWValenciaFilter.class) ? filterNames[21] :
                gpuImageFilter.getClass().equals(GPUImageSketchFilter.class) ? filterNames[22] :
                gpuImageFilter.getClass().equals(GPUImageSobelEdgeDetection.class) ? filterNames[23] :
                gpuImageFilter.getClass().equals(GPUImageSourceOverBlendFilter.class) ? GPUImageSourceOverBlendFilter.class.getSimpleName() :
                        null;
    }

    /**
     * Builds a new instance on every call, so the caller owns the returned filter. Matching is
     * case-sensitive, and an unknown or null name gives null.
     */
    public static GPUImageFilter getFilterByName(Context context, String filterName)
    {
        // "Walden" resolves to new FWWaldenFilter(context). The Sketch, SobelEdge and source-over
        // blend branches build their filters without using the context.
        return filterName == null ? null :
                filterName.equals(filterNames[0]) ? new BeautifyTypeFilter(context, 0):
                filterName.equals(filterNames[1]) ? new BeautifyTypeFilter(context, 1):
                filterName.equals(filterNames[2]) ? new BeautifyTypeFilter(context, 2):
                filterName.equals(filterNames[3]) ? new BeautifyTypeFilter(context, 3):
                filterName.equals(filterNames[4]) ? new BeautifyTypeFilter(context, 4):
                filterName.equals(filterNames[5]) ? new FWEarlybirdFilter(context):
                filterName.equals(filterNames[6]) ? new FWHudsonFilter(context):
                filterName.equals(filterNames[7]) ? new FWInkwellFilter(context):
                filterName.equals(filterNames[8]) ? new FWRiseFilter(context):
                filterName.equals(filterNames[9]) ? new FWSierraFilter(context):
                filterName.equals(filterNames[10]) ? new FWSutroFilter(context):
                filterName.equals(filterNames[11]) ? new FWWaldenFilter(context):
                filterName.equals(filterNames[12]) ? new FWXproIIFilter(context):
                filterName.equals(filterNames[13]) ? new FW1977Filter(context):
                filterName.equals(filterNames[14]) ? new FWAmaroFilter(context):
                filterName.equals(filterNames[15]) ? new FWBrannanFilter(context):
                filterName.equals(filterNames[16]) ? new FWHefeFilter(context):
                filterName.equals(filterNames[17]) ? new FWLomofiFilter(context):
                filterName.equals(filterNames[18]) ? new FWLordKelvinFilter(context):
                filterName.equals(filterNames[19]) ? new FWNashvilleFilter(context):
                filterName.equals(filterNames[20]) ? new FWToasterFilter(context):
                filterName.equals(filterNames[21]) ? new FWValenciaFilter(context):
                filterName.equals(filterNames[22]) ? new GPUImageSketchFilter():
                filterName.equals(filterNames[23]) ? new GPUImageSobelEdgeDetection():
                filterName.equals(GPUImageSourceOverBlendFilter.class.getSimpleName()) ? new GPUImageSourceOverBlendFilter():
                        null;
    }
}
