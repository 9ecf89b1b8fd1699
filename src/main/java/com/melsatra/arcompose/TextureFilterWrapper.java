/*
 * Adapts a DirectTextureFilter to integer arguments: integer texture-type codes become TextureType
 * values, and filtering draws into the currently bound framebuffer.
 */
package com.melsatra.arcompose;

import java.util.Locale;

public class TextureFilterWrapper {


    private BaseTextureFilter mFilterObject;

    public TextureFilterWrapper(DirectTextureFilter filterObject) {
        mFilterObject = filterObject;
    }

    private static final int GL2_OES_TEXTURE = 0;
    private static final int GL2_2D_TEXTURE = 1;


    /**
     * Code 0 maps to GL2_OES and 1 to GL2_2D. Any other code throws IllegalArgumentException
     * naming the value.
     */
    private static TextureType jniTextureTypeToEnum(int type) {
        TextureType t;
        if (type == GL2_OES_TEXTURE) {
            t = TextureType.GL2_OES;
        } else if (type == GL2_2D_TEXTURE) {
            t = TextureType.GL2_2D;
        } else {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "native texture type: %d", type));
        }
        return t;
    }

    private int filter(int srcTexture, long timeStampNs) {
        // The cast holds because the constructor accepts only a DirectTextureFilter.
        return ((DirectTextureFilter)mFilterObject).filterToCurrentFb(srcTexture, timeStampNs);
    }
    private int init(int targetWidth, int targetHeight, int targetTextureType, int targetFb, boolean isListener) {
        return mFilterObject.init(targetWidth, targetHeight, jniTextureTypeToEnum(targetTextureType), targetFb, isListener);
    }
    private void deInit() {
        mFilterObject.deInit();
    }

}
