/*
 * Wraps one GLES 2 framebuffer and one texture, with the texture attached as colour target so that
 * drawing into the framebuffer fills the texture. Every call needs the same GL context current on
 * the calling thread. The ids are created in the constructor and freed only by release.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;

/**
 * A framebuffer with an RGBA texture as its colour attachment; needs a current GL context.
 */
public class FboTarget {
    private int mFramebuffer;
    private int mTexture;

    public FboTarget(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        mFramebuffer = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        mTexture = ids[0];
        // The generated ids have no storage yet; resize allocates it and attaches the texture.
        resize(width, height);
    }

    public void resize(int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // Null data allocates uninitialised storage, so the contents are undefined after every
        // resize.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering without mipmaps, plus edge clamping, keeps a non-power-of-two texture
        // complete in GLES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexture, 0);
        // Leaves framebuffer 0 and texture 0 bound, not whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getFramebuffer() {
        return mFramebuffer;
    }

    public int getTexture() {
        return mTexture;
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
        // With the ids zeroed, a later release deletes nothing, since GL ignores id 0.
        mFramebuffer = 0;
        mTexture = 0;
    }
}
