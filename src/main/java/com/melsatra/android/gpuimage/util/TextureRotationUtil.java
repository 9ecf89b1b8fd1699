/*
 * Fixed coordinate tables for a full quad drawn as a triangle strip. CUBE gives the four corners
 * in clip space, and each texture table gives the matching s,t pairs for one rotation. getRotation
 * picks a table and applies optional mirroring to a copy.
 */
package com.melsatra.android.gpuimage.util;

import com.melsatra.android.gpuimage.Rotation;

/**
 * Texture coordinates of the full-screen quad for each rotation and flip.
 */
public class TextureRotationUtil {
    /**
     * Corners in the order bottom-left, bottom-right, top-left, top-right, which GL_TRIANGLE_STRIP
     * turns into two triangles.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * Works on a copy, so the shared tables are never changed. flipHorizontal mirrors every s and
     * flipVertical every t: ROTATION_90's first pair (1,1) with flipVertical becomes (1,0). NORMAL
     * falls to the unrotated table.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90: rotated = TEXTURE_ROTATED_90; break;
            case ROTATION_180: rotated = TEXTURE_ROTATED_180; break;
            case ROTATION_270: rotated = TEXTURE_ROTATED_270; break;
            default: rotated = TEXTURE_NO_ROTATION; break;
        }
        rotated = rotated.clone();
        for (int i = 0; i < rotated.length; i += 2) {
            if (flipHorizontal) {
                rotated[i] = 1.0f - rotated[i];
            }
            if (flipVertical) {
                rotated[i + 1] = 1.0f - rotated[i + 1];
            }
        }
        return rotated;
    }
}
