/*
 * Keeps the state of one extra texture input: a bitmap with its full decoded size, a source label,
 * the shader locations and coordinate buffer set by the owning filter, the GL texture id, and a
 * vertex buffer created on first draw. Bitmaps come from a resource, a file or the caller, and
 * each setBitmap recycles the one it replaces. Decoding retries at coarser sampling when memory
 * runs out. onDrawArraysPre binds the input for a draw, and destroy frees its GL objects and
 * resets it.
 */
package com.melsatra.android.gpuimage.extra.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.OpenGlUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class TextureInput implements Serializable {

    private Bitmap bitmap;
    /**
     * While true, the owning filter recycles the bitmap right after uploading it to a texture.
     */
    private boolean needRecycle;
    /**
     * Set by the bounds pass of a decode, so width and height give the full image size even when
     * the bitmap was sampled down.
     */
    private float width;
    private float height;
    private String source;

    //init
    private int textureCoordinateAttribute;
    private int textureUniform;
    private ByteBuffer textureCoordinatesBuffer;

    //init texture
    private int sourceTexture;

    //onDrawArraysPre
    private int vertexBuffer;

    private final String tag = TextureInput.class.getSimpleName();

    /**
     * -1 and NO_TEXTURE mark that no vertex buffer or texture exists yet; onDrawArraysPre and
     * destroy test for these markers.
     */
    public TextureInput() {
        bitmap = null;
        needRecycle = true;
        sourceTexture = OpenGlUtils.NO_TEXTURE;
        vertexBuffer = -1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setNeedRecycle(boolean needRecycle) {
        this.needRecycle = needRecycle;
    }

    //decode
    private Bitmap decodeBitmapFromResource(Resources resource, int resId) {
        // Decoding takes two passes. The bounds pass fills width and height without pixels, then
        // up to three real decodes run, raising the sample size only after an OutOfMemoryError.
        // Example: a 4000x3000 image that fails once at full size comes back as 2000x1500 while
        // width stays 4000. Any other exception, or a null result, retries at the same sample
        // size.
        Bitmap decodedBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // 仅读取尺寸
        options.inJustDecodeBounds = true;// 设置inJustDecodeBounds属性为true
        BitmapFactory.decodeResource(resource, resId, options);
        width = options.outWidth;//获取图片的宽
        height = options.outHeight;//获取图片的高度
        // Reset to 1 so that the first real decode runs at full resolution.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 内存不足时逐步加大采样率重试
        for (int i = 1; i < 4; i++) {
            try {
                decodedBitmap = BitmapFactory.decodeResource(resource, resId,
                        options);
                if (decodedBitmap != null) {
                    Log.i("qzt", "decodeResource MB:" + (decodedBitmap.getByteCount() / 1024 / 1024) + " W:" + decodedBitmap.getWidth() + " H:" + decodedBitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                // For i=1 this gives 2, for i=2 gives 4; a failure on the third try leaves
                // decodedBitmap null.
                options.inSampleSize = (int) Math.pow(2, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decodedBitmap;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setmSourceTexture(int sourceTexture) {
        this.sourceTexture = sourceTexture;
    }

    private Bitmap decodeBitmapFromFile(String path) {
        // Uses the same two-pass decode and sampling retries as the resource version, but reads
        // from a file path. A path that cannot be decoded makes every try return null, so the
        // result is null.
        Bitmap decodedBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // 仅读取尺寸
        options.inJustDecodeBounds = true;// 设置inJustDecodeBounds属性为true
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;//获取图片的宽
        height = options.outHeight;//获取图片的高度
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 内存不足时逐步加大采样率重试
        for (int i = 1; i < 4; i++) {
            try {
                decodedBitmap = BitmapFactory.decodeFile(path, options);
                if (decodedBitmap != null) {
                    Log.i("qzt", "decodeResource MB:" + (decodedBitmap.getByteCount() / 1024 / 1024) + " W:" + decodedBitmap.getWidth() + " H:" + decodedBitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decodedBitmap;
    }


    public void setBitmap(Resources resources, int resId) {
        // The old bitmap is recycled before decoding, so a failed decode leaves this input with no
        // bitmap, and the filter's upload step then skips it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = decodeBitmapFromResource(resources, resId);
    }

    public void setBitmap(String path) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = decodeBitmapFromFile(path);
    }

    /**
     * Takes over the given bitmap: it is recycled when it is later replaced and, while needRecycle
     * holds, right after upload, so callers should not keep using it.
     */
    public void setBitmap(Bitmap newBitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = newBitmap;
    }

    public void setTextureCoordinateAttribute(int textureCoordinateAttribute) {
        this.textureCoordinateAttribute = textureCoordinateAttribute;
    }

    public void setTextureUniform(int textureUniform) {
        this.textureUniform = textureUniform;
    }

    public void setSourceTexture(int sourceTexture) {
        this.sourceTexture = sourceTexture;
    }

    public void setTextureCoordinatesBuffer(ByteBuffer textureCoordinatesBuffer) {
        this.textureCoordinatesBuffer = textureCoordinatesBuffer;
    }

    public boolean needRecycle() {
        return needRecycle;
    }

    /**
     * Frees only the bitmap; the texture and vertex buffer stay until destroy.
     */
    public void recycle() {
        Log.d(tag, "5 recycle:");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void onDrawArraysPre(int texUnit) {
        // The vertex buffer is built once from the coordinate buffer; position(0) makes
        // remaining() count all 32 bytes written by setRotation.
        if (vertexBuffer == -1) {
            textureCoordinatesBuffer.position(0);
            int[] vbo = new int[1];
            GLES20.glGenBuffers(1, vbo, 0);
            vertexBuffer = vbo[0];
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureCoordinatesBuffer.remaining(), textureCoordinatesBuffer, GLES20.GL_STATIC_DRAW);
            // Unbinding matters because while a buffer is bound to GL_ARRAY_BUFFER,
            // glVertexAttribPointer takes its last argument as an offset into that buffer rather
            // than as client memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
        if (textureCoordinateAttribute > 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
            // Two floats per vertex give a stride of 2*4 = 8 bytes, read from offset 0 of the
            // vertex buffer.
            GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
            GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }

        // The active unit and the sampler value must agree: texUnit 1 selects GL_TEXTURE4 and sets
        // the uniform to 4, so these inputs start at unit 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + texUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
        GLES20.glUniform1i(textureUniform, texUnit + 3);


    }

    public void destroy() {
        Log.d(tag, "destroy: ");
        // Nothing is deleted unless a texture exists. The fields then return to their constructor
        // values, so the next draw rebuilds the vertex buffer.
        if (sourceTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{
                    sourceTexture
            }, 0);

            GLES20.glDeleteBuffers(1, new int[]{
                    vertexBuffer
            }, 0);
            sourceTexture = OpenGlUtils.NO_TEXTURE;
            vertexBuffer = -1;
            bitmap = null;
            width = 0f;
            height = 0f;
        }
    }
}
