package com.melsatra.arcompose;

/**
 * Texture filter lifecycle: init and deInit both run on the GL thread.
 */
public interface BaseTextureFilter {

    /**
     * Init filter in GL thread
     *
     * @param textureWidth           width
     * @param textureHeight          height
     * @param pixelFormat            pixel format of sample, such as y, rgba8888 and so on.
     * @param filterRenderFBO        filter can render to FBO which is an input param
     * @param renderResultNeedMirror true if render result filter renders is not what we expected
     * @return 0 means success
     */
    int init(int textureWidth, int textureHeight, TextureType pixelFormat, int filterRenderFBO, boolean renderResultNeedMirror);
    /**
     * Frees what init created; runs on the GL thread.
     */
    void deInit();
}
