package com.melsatra.android.gpuimage.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melsatra.insta360.arutils.utils.DecShader;

import java.util.HashMap;

public class ShaderLoader {

    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, String> shaderCache = new HashMap<>();

    /**
     * Load shader file from resources with caching.
     *
     * @param context application context.
     * @param rawRes resource id.
     * @return load content of file.
     */
    public static final String fetch(Context context, int rawRes) {
        if (shaderCache.containsKey(rawRes)) {
            return shaderCache.get(rawRes);
        }

        // A decoded result is stored even when it is null. Because the check uses containsKey, a
        // stored null is returned on later calls without retrying.
        shaderCache.put(rawRes, DecShader.decFile(context, rawRes));

        return shaderCache.get(rawRes);
    }
}
