/*
 * Describes a texture of a given width and height rather than a file, so its payload is always -1
 * and its comment, projection and stereo type are null. Its FishEyeMode is parsed lazily from the
 * stored offset on first request. Unlike VideoSource it has no default, so getTextureVO returns
 * null while no offset has been set.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

/**
 * Texture资源
 */
public class TextureSource extends Source {

    /**
     * 表示该类是否为OES纹理，一般相机采集的数据及MediaPlayer输出的纹理为OES纹理，无法直接进行shader读取，需要通过SurfaceTexture转换
     */
    private boolean mIsOESTexture;
    private int mWidth;
    private int mHeight;

    public TextureSource(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public boolean isOESTexture() {
        return mIsOESTexture;
    }

    public void setIsOESTexture(boolean isOESTexture) {
        this.mIsOESTexture = isOESTexture;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.TEXTURE;
    }

    @Override
    public Integer getData() {
        return -1;
    }

    @Override
    public boolean hasOffset() {
        // Calls getTextureVO only for its side effect of parsing a stored offset and setting
        // offsetSet.
        if (textureVo == null) {
            getTextureVO();
        }
        return offsetSet;
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVo == null) {
            if (!TextUtils.isEmpty(offset)) {
                applyOffset(offset);
            }

            // offsetSet becomes true only when parsing actually produced a FishEyeMode.
            if (textureVo != null) {
                offsetSet = true;
            }
        }
        return textureVo;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getProjectionType() {
        return null;
    }

    @Override
    public String getStereoType() {
        return null;
    }

    @Override
    public String toString() {
        return "TextureSource{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + ", mIsOESTexture=" + mIsOESTexture + ", mOffset=" +
                getOffset() + '}';
    }
}
