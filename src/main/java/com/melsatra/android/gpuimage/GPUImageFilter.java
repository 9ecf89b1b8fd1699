/*
 * Wraps one GL program that draws a textured quad. init compiles the shaders and looks up the
 * position, texture-coordinate and sampler locations. onDraw binds the target frame buffer and the
 * program, runs queued uniform updates, feeds the two vertex buffers and draws a four-vertex
 * triangle strip. Uniform setters may be called from any thread: they only enqueue a task, which
 * runs on the GL thread at the next onDraw once the program is current. The expected call order is
 * init, onOutputSizeChanged, repeated onDraw, then destroy.
 */
package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Map;

/**
 * A GL filter: draws an input texture through its shader program into the target frame buffer
 * (setTargetFb), optionally with the texture rows flipped (setRotated). The built-in shader sources
 * are not part of this tree: the default shaders are empty placeholders, the filters that matter
 * load theirs from raw resources.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "";
    public static final String NO_FILTER_FRAGMENT_SHADER = "";

    /**
     * Deferred GL calls, filled from any thread under this list's own lock and drained on the GL
     * thread in onDraw, in the order they were added.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * 0 selects the default frame buffer; onDraw binds this value before doing anything else.
     */
    protected int targetFb;
    protected boolean rotated;
    /**
     * Set only between onInit and onInitialized, and cleared by destroy. While it is false, onDraw
     * draws nothing.
     */
    private boolean isInitialized;
    /**
     * Scratch buffer reused by flipRows, grown only when an input has a larger capacity.
     */
    private FloatBuffer rotatedTextureBuffer;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * onInit runs before the flag is set and onInitialized runs after it. Setters called from
     * onInitialized therefore find the program and uniform locations already in place.
     */
    public final void init() {
        onInit();
        isInitialized = true;
        onInitialized();
    }

    public void onInit() {
        // loadProgram returns 0 when compiling or linking fails, and the lookups below then give
        // -1.
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // Clears the flag first, so later onDraw calls stop before any drawing.
        isInitialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    /**
     * Only records the size; subclasses read outputWidth and outputHeight when they draw.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** The frame buffer this filter draws into (0: the default one). */
    public void setTargetFb(int targetFb) {
        this.targetFb = targetFb;
    }

    /** Draws with the texture rows flipped, for targets whose rows run the other way. */
    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean isRotated() {
        return rotated;
    }

    /** Writes this filter's own settings into extras (an export request carries them); none here. */
    public void putExtras(Map<String, Object> extras) {
    }

    /** Takes this filter's own settings back from extras; none here. */
    public void getExtras(Map<String, Object> extras) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The frame buffer and program are bound, and pending tasks run, even before init, so
        // queued uniform values go to this program. Only the drawing below waits for
        // isInitialized.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFb);
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        if (rotated) {
            // Replaces only the local reference; the caller's buffer is left unchanged.
            textureBuffer = flipRows(textureBuffer);
        }
        // Positions are reset because glVertexAttribPointer reads from the buffer's current
        // position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE nothing is bound here, so the draw samples whatever texture unit 0
        // already holds.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        // Subclass hooks run after the attributes and main texture are set and before the draw,
        // with Pre always before Pre2.
        onDrawArraysPre();
        onDrawArraysPre2();
        // Four vertices, two floats each in both buffers, make the full quad as a strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Copies the coordinates with every odd index, the t of each s,t pair, mirrored as 1 - t. For
     * example, (0,1),(1,1),(0,0),(1,0) becomes (0,0),(1,0),(0,1),(1,1). It reads by absolute index
     * over the whole capacity, ignoring position and limit. It returns the shared scratch buffer,
     * so the result is overwritten on the next flipped draw.
     */
    private FloatBuffer flipRows(FloatBuffer textureBuffer) {
        if (rotatedTextureBuffer == null || rotatedTextureBuffer.capacity() < textureBuffer.capacity()) {
            // Four bytes per float, in native byte order as GL reads direct buffers.
            rotatedTextureBuffer = ByteBuffer.allocateDirect(textureBuffer.capacity() * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        rotatedTextureBuffer.clear();
        for (int i = 0; i < textureBuffer.capacity(); i++) {
            float v = textureBuffer.get(i);
            rotatedTextureBuffer.put(i % 2 == 1 ? 1.0f - v : v);
        }
        rotatedTextureBuffer.position(0);
        return rotatedTextureBuffer;
    }

    protected void onDrawArraysPre() {
    }

    /** Second hook before drawing, for the extra inputs of multi-input filters. */
    protected void onDrawArraysPre2() {
    }

    /**
     * Polls one task at a time and runs it outside the lock. A task may therefore enqueue more
     * tasks, which run in this same drain, and threads adding tasks are never blocked while GL
     * work runs.
     */
    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getProgram() {
        return glProgId;
    }

    public int getAttribPosition() {
        return glAttribPosition;
    }

    public int getAttribTextureCoordinate() {
        return glAttribTextureCoordinate;
    }

    public int getUniformTexture() {
        return glUniformTexture;
    }

    /**
     * The value is captured now and sent to the current program when the next onDraw drains the
     * queue.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * The array is read when the task runs, not when it is queued, so changes made to it before
     * the next draw are what get sent.
     */
    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /**
     * Sends one 3x3 matrix, not transposed, taken from the first nine floats of the array as they
     * stand when the task runs.
     */
    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }
}
