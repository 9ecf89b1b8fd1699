/*
 * Runs a sequence of GPU image filters as a single filter. Filters passed to the constructor or to
 * addFilter are kept in order, and updateMergedFilters also flattens them, expanding nested
 * groups, into the list that drawing walks. Lifecycle calls (init, destroy, output size) go to the
 * direct children. onOutputSizeChanged also allocates one texture-backed frame buffer, sized to
 * the output, for each merged filter except the last. onDraw then runs the merged filters in
 * order, each reading the texture the step before rendered into, so a size change must come before
 * the first draw whenever two or more filters are merged.
 */
package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

import com.melsatra.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Chains filters: each one draws into a frame buffer of its own whose texture feeds the next; the
 * last draws into the group's target frame buffer. Nested groups are flattened (getMergedFilters).
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Direct children in the order added; init, destroy and size changes are sent to these, and a
     * nested group passes them on to its own children.
     */
    protected final List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Rebuilt only by updateMergedFilters; its size decides how many frame buffers are made, and
     * onDraw indexes those buffers by position in this list.
     */
    protected final List<GPUImageFilter> mergedFilters = new ArrayList<>();
    /**
     * Entry i receives the output of merged filter i; these stay null until onOutputSizeChanged
     * runs with two or more merged filters.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    /**
     * A full quad with unrotated texture coordinates, built once; every draw step after the first
     * uses it in place of the caller's buffers.
     */
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
            // With no list, updateMergedFilters is skipped because the merged list starts empty
            // anyway.
            updateMergedFilters();
        }
        glCubeBuffer = buffer(TextureRotationUtil.CUBE);
        glTextureBuffer = buffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    private static FloatBuffer buffer(float[] data) {
        // Four bytes per float; GL reads client-side vertex arrays from direct memory in native
        // byte order.
        FloatBuffer b = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // value.
        b.put(data).position(0);
        return b;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    public void updateMergedFilters() {
        // Nested groups are rebuilt first, so a filter added inside a child group only appears
        // here once this runs on the parent.
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).updateMergedFilters();
                mergedFilters.addAll(((GPUImageFilterGroup) filter).getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old buffers are freed on every size change, so none of a stale size survive, even when
        // the early return below allocates no new ones.
        if (frameBuffers != null) {
            destroyFramebuffers();
        }
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // For example, three merged filters need 2 intermediate buffers. With one filter or none
        // the result is 0 or -1 and nothing is allocated, because the only filter draws straight
        // into the target.
        int size = mergedFilters.size() - 1;
        if (size <= 0) {
            return;
        }
        frameBuffers = new int[size];
        frameBufferTextures = new int[size];
        for (int i = 0; i < size; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // A null pixel pointer allocates storage of the output size without uploading any
            // data.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // In OpenGL ES 2.0, non-power-of-two textures need CLAMP_TO_EDGE and a filter without
            // mipmaps, so these settings allow any output size.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinding restores the default framebuffer and texture, so later GL calls are not
            // sent into the last buffer made here.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void setTargetFb(int targetFb) {
        super.setTargetFb(targetFb);
        if (!mergedFilters.isEmpty()) {
            // Only the last merged filter writes to the group's target; onDraw points each earlier
            // filter at its own buffer.
            mergedFilters.get(mergedFilters.size() - 1).setTargetFb(targetFb);
        }
    }

    /** The rows are flipped where the last filter draws into the group's target. */
    @Override
    public void setRotated(boolean rotated) {
        super.setRotated(rotated);
        if (!mergedFilters.isEmpty()) {
            mergedFilters.get(mergedFilters.size() - 1).setRotated(rotated);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run even when the early return below then skips the drawing.
        runPendingOnDrawTasks();
        if (!isInitialized() || mergedFilters.isEmpty()) {
            return;
        }
        int previousTexture = textureId;
        int last = mergedFilters.size() - 1;
        // With three filters: filter 0 draws the input texture into buffer 0, filter 1 reads
        // texture 0 into buffer 1, and filter 2 reads texture 1 into targetFb.
        for (int i = 0; i <= last; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            if (i < last) {
                filter.setTargetFb(frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
                // The caller's coordinates, with any rotation or flip in them, apply once, at the
                // first step; later steps read this group's own textures with the fixed arrays.
                filter.onDraw(previousTexture, i == 0 ? cubeBuffer : glCubeBuffer,
                        i == 0 ? textureBuffer : glTextureBuffer);
                previousTexture = frameBufferTextures[i];
            } else {
                filter.setTargetFb(targetFb);
                filter.onDraw(previousTexture, i == 0 ? cubeBuffer : glCubeBuffer,
                        i == 0 ? textureBuffer : glTextureBuffer);
            }
        }
    }
}
