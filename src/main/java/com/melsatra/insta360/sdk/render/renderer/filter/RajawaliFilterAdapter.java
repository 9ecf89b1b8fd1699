/*
 * Runs a GPUImage filter, single or grouped, as a Rajawali effect pass. On each render it
 * initialises the filter and the full-screen quad buffers once, then applies any pending size
 * change. It then binds either the pass framebuffer or the given render target, clears it and
 * draws the previous pass texture through the filter. setSize only raises a flag, which the next
 * render applies on the render path. onDestroy queues teardown on the renderer and sets released,
 * so later renders skip every filter call.
 */
package com.melsatra.insta360.sdk.render.renderer.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.postprocessing.IPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * @desc : GPUImage 滤镜与渲染的桥梁
 */
public class RajawaliFilterAdapter extends APass {
    protected GPUImageFilter filter;
    private RajawaliRenderer renderer;
    /**
     * Quad corners in the order bottom-left, bottom-right, top-left, top-right, with texture
     * coordinates mapping the same corners onto 0..1.
     */
    protected FloatBuffer vertexBuffer, textureBuffer;
    // 滤镜是否初始化
    private boolean initialized = false;
    /**
     * Set by setSize and consumed by the next render, which forwards mWidth and mHeight to the
     * filter once.
     */
    private boolean sizeChanged = false;
    /**
     * Set inside the queued destroy task; every filter call in render checks it first.
     */
    protected boolean released = false;
    protected String name;

    /**
     * @param filter A single filter or a filter group
     */
    public RajawaliFilterAdapter(RajawaliRenderer renderer, GPUImageFilter filter) {
        // Effect pass that draws over the whole output, with no clear by the base class;
        // mNeedsSwap asks the chain to swap buffers after this pass.
        mPassType = IPass.PassType.EFFECT;
        mNeedsSwap = true;
        mClear = false;
        mEnabled = true;
        mRenderToScreen = true;
        this.filter = filter;
        this.renderer = renderer;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    private void initBuffers() {
        final float[] vert = {
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f,
        };
        // 8 floats at 4 bytes each give a 32-byte direct buffer in native byte order, the layout
        // GL reads vertex data from.
        vertexBuffer = ByteBuffer.allocateDirect(vert.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vert);
        ((Buffer) vertexBuffer).position(0);

        final float[] tex = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };
        textureBuffer = ByteBuffer.allocateDirect(tex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(tex);
        ((Buffer) textureBuffer).position(0);
    }

    /**
     * @param rtTarget    current render target
     * @param texRead     last render output texture
     */
    @Override
    public void render(RajawaliScene sceneGraph, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget rtTarget, RenderTarget texRead, long ellapsedRealtime, double deltaTime) {
        // Blocks until earlier GL commands finish before the filter reads the previous output.
        GLES20.glFinish();

        // Runs filter.init and buffer setup once; the buffers are built even when released is
        // already true.
        if (!initialized) {
            initialized = true;
            if (!released) {
                filter.init();
            }
            initBuffers();
        }

        // Checked after init so the filter gets its output size only after it has been
        // initialised.
        if (sizeChanged && filter != null) {
            sizeChanged = false;
            if (!released) {
                filter.onOutputSizeChanged(mWidth, mHeight);
            }
        }

        // Once destroy has nulled filter, render draws nothing.
        if (filter != null && initialized) {
            // The constructor sets mRenderToScreen to true, so this branch draws into mTargetFb
            // unless the flag changes later.
            if (mRenderToScreen) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
                clearTarget();
                if (!released) {
                    filter.setTargetFb(mTargetFb);
                }
                if (!released) {
                    filter.onDraw(texRead.getTexture().getTextureId(), vertexBuffer, textureBuffer);
                }
                // Rebinds the default framebuffer so later GL work does not draw into the pass
                // target.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                rtTarget.bind();
                clearTarget();
                if (!released) {
                    filter.setTargetFb(rtTarget.getFrameBufferHandle());
                }
                if (!released) {
                    filter.onDraw(texRead.getTexture().getTextureId(), vertexBuffer, textureBuffer);
                }
                rtTarget.unbind();
            }
        }
    }

    /**
     * Clears colour and depth to opaque white and depth 1, then resets state for the filter. It
     * turns off culling, blending, depth and scissor tests, enables writes to every colour, depth
     * and stencil bit, and clears all three buffers again.
     */
    private void clearTarget() {
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glDepthMask(true);
        GLES20.glClearDepthf(1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // 下面为reset
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        GLES20.glStencilMask(0xFFFFFFFF);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void setRotated(boolean yRotated) {
        super.setRotated(yRotated);
        Log.i("RajawaliFilterAdapter", "yRotated:" + yRotated);
        // For a group with merged filters, rotation goes only to the last merged filter; for a
        // single filter or an empty group, it goes to the filter itself.
        GPUImageFilter mergeFilter = filter;
        if (filter instanceof GPUImageFilterGroup) {
            if (((GPUImageFilterGroup) filter).getMergedFilters().size() > 0) {
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getMergedFilters();
                mergeFilter = filters.get(filters.size() - 1);
            }
        }
        mergeFilter.setRotated(yRotated);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The size is applied later in render rather than here.
        sizeChanged = true;
    }

    @Override
    public void onDestroy() {
        // After the task runs, renderer is null, so a second onDestroy does nothing.
        if (renderer != null) {
            // Teardown runs later on the renderer task queue; released is set before destroy so no
            // draw uses the filter after it.
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    released = true;
                    filter.destroy();
                    filter = null;
                    vertexBuffer = null;
                    textureBuffer = null;
                    renderer = null;
                }
            });
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // Falls back to the base pass name when no name was set.
        return name != null ? name : super.getName();
    }
}
