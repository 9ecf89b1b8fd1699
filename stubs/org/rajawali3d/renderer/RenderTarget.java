/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): an off-screen target (frame buffer handle + colour texture) of a given size; no GL objects are made. */
package org.rajawali3d.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.rajawali3d.materials.textures.ATexture;

public class RenderTarget {
    private static int sNextHandle = 1;

    protected int mWidth;
    protected int mHeight;
    protected int mFrameBufferHandle;
    protected final TargetTexture mTexture;

    /** The colour texture a render target draws into. */
    public static class TargetTexture extends ATexture {
        TargetTexture(String rendererId, String name) {
            super(rendererId, TextureType.RENDER_TARGET, name);
        }
    }

    public RenderTarget(String rendererId, String name, int width, int height) {
        this(rendererId, name, width, height, 0, 0, false, false, GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888,
                ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
    }

    public RenderTarget(String rendererId, String name, int width, int height, int offsetX, int offsetY,
                        boolean stencilBuffer, boolean mipmaps, int glType, Bitmap.Config bitmapConfig,
                        ATexture.FilterType filterType, ATexture.WrapType wrapType) {
        // Offsets, stencil, mipmaps, GL type and bitmap config are dropped, whereas Rajawali's
        // RenderTarget keeps them for create.
        mWidth = width;
        mHeight = height;
        mTexture = new TargetTexture(rendererId, name + "FBTex");
        mTexture.setWidth(width);
        mTexture.setHeight(height);
        mTexture.setFilterType(filterType);
        mTexture.setWrapType(wrapType);
    }

    public void create() throws ATexture.TextureException {
        synchronized (RenderTarget.class) {
            mFrameBufferHandle = sNextHandle++;
        }
        // The texture id is the frame buffer handle, whereas in Rajawali they are separate GL
        // names.
        mTexture.setTextureId(mFrameBufferHandle);
    }

    public boolean createAndCatchException() {
        try {
            create();
            return true;
        } catch (ATexture.TextureException e) {
            return false;
        }
    }

    public void deinit() {
        mFrameBufferHandle = 0;
    }

    /**
     * Binds nothing, whereas Rajawali's bind makes this frame buffer the draw target.
     */
    public void bind() {
    }

    public void unbind() {
    }

    public int getFrameBufferHandle() {
        return mFrameBufferHandle;
    }

    public ATexture getTexture() {
        return mTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
        mTexture.setWidth(width);
    }

    public void setHeight(int height) {
        mHeight = height;
        mTexture.setHeight(height);
    }
}
