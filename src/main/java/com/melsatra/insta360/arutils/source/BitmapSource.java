/*
 * Wraps an in-memory Bitmap as a source whose size comes from the bitmap and whose offset, if any,
 * is given by the caller instead of being read from file metadata.
 */
package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class BitmapSource extends Source<Bitmap> {


    public BitmapSource(Bitmap bitmap, String offset) {
        this.data = bitmap;
        this.offset = offset;
    }

    @Override
    public FishEyeMode getTextureVO() {
        // Parses the offset once, on first use; offsetSet is set only when applyOffset left a
        // texture, and a null or empty offset falls back to the default texture.
        if (textureVo == null) {
            if (!TextUtils.isEmpty(offset)) {
                applyOffset(offset);
            }
            if (textureVo == null) {
                textureVo = getDefaultTextureVO();
            } else {
                offsetSet = true;
            }
        }
        return textureVo;
    }

    @Override
    public boolean hasOffset() {
        if (textureVo == null) {
            getTextureVO();
        }
        return offsetSet;
    }

    public BitmapSource(Bitmap data) {
        this.data = data;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.BITMAP;
    }

    /**
     * A bare bitmap carries no comment, stereo or projection data, so these return null.
     */
    @Override
    public String getComment() {
        return null;
    }

    @Override
    public int getWidth() {
        return data.getWidth();
    }

    @Override
    public int getHeight() {
        return data.getHeight();
    }

    @Override
    public String getStereoType() {
        return null;
    }

    @Override
    public String getProjectionType() {
        return null;
    }
}
