/*
 * Renderer that copies one texture into a frame buffer. init builds a program whose fragment
 * shader matches the texture type, and setTargetFb picks the destination. render draws a full quad
 * with a fixed viewport of the constructor size, bound to texture unit 0. The texture matrix
 * transforms the coordinates before sampling, and the vertex matrix transforms the quad. Since
 * mProgram starts at 0, init must succeed before render can draw anything.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a whole OES or 2D texture into the target framebuffer at the target size, optionally
 * mirrored vertically. A null vertex matrix means identity.
 */
public class DefaultTexRenderer implements Renderer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * Plain 2D sampler, used for every texture type except GL2_OES.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * External sampler for OES textures; it needs the extension line in order to compile.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * Texture target of the OES external-image extension, used when binding OES input.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * The same corners with t mirrored: the bottom-left vertex samples (0,1) instead of (0,0),
     * flipping the image vertically.
     */
    private static final float[] TEX_COORDS_MIRROR = {0, 1, 1, 1, 0, 0, 1, 0};

    private final TextureType mTextureType;
    private final int mWidth;
    private final int mHeight;
    private final FloatBuffer mVertices;
    private final FloatBuffer mTexCoords;
    /**
     * 0 until init links a program, and 0 again after deInit.
     */
    private int mProgram;
    /**
     * The default 0 draws into the default frame buffer.
     */
    private int mTargetFb;

    public DefaultTexRenderer(TextureType textureType, int width, int height, boolean verticalMirror) {
        mTextureType = textureType;
        mWidth = width;
        mHeight = height;
        mVertices = toBuffer(VERTICES);
        mTexCoords = toBuffer(verticalMirror ? TEX_COORDS_MIRROR : TEX_COORDS);
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted and reported as 0.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    @Override
    public int init() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER,
                mTextureType == TextureType.GL2_OES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        // If either shader fails, the method returns -1 before any program is made.
        if (vertex == 0 || fragment == 0) {
            return -1;
        }
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        // Returns 0 after a good link and -1 otherwise.
        return status[0] == 0 ? -1 : 0;
    }

    @Override
    public void deInit() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    @Override
    public int render(int texture, float[] sampleMatrix, float[] vertexMatrix) {
        // A fresh identity on every call, used in place of a null matrix.
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        int target = mTextureType == TextureType.GL2_OES ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
        // The viewport always covers the constructor size, whatever the real size of the target
        // frame buffer.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // Uniform and attribute locations are looked up on every draw rather than cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, vertexMatrix != null ? vertexMatrix : identity, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, sampleMatrix != null ? sampleMatrix : identity, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex. The buffers start at position 0 from
        // toBuffer and are never moved.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mTexCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
        // Always reports 0; GL errors are not checked.
        return 0;
    }
}
