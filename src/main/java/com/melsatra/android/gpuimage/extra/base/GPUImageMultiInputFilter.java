/*
 * Adds a list of extra image inputs to a GPU filter. Each input is a TextureInput holding a
 * bitmap, its texture id, shader locations and a texture-coordinate buffer. The constructor
 * creates the inputs with unrotated coordinates, and onInit finds each input's shader attribute
 * and sampler and uploads any bitmap already set. The setBitmapByIndex overloads hand decoding and
 * upload to runOnDraw instead of doing them at once. onDrawArraysPre2 binds every input before
 * drawing, and onDestroy frees bitmaps and GL objects and then empties the list.
 */
package com.melsatra.android.gpuimage.extra.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.OpenGlUtils;
import com.melsatra.android.gpuimage.Rotation;
import com.melsatra.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class GPUImageMultiInputFilter extends GPUImageFilter {

    /**
     * An input's position in this list fixes its wiring: index i uses shader names ending in i+2
     * and texture unit GL_TEXTURE3+i.
     */
    protected List<TextureInput> textureInputs;

    public GPUImageMultiInputFilter(String vertexShader, String fragmentShader, int textureCount) {
        super(vertexShader, fragmentShader);
        textureInputs = new ArrayList<>();
        // Every input gets a coordinate buffer here, so onDrawArraysPre never meets a null buffer
        // even if setRotation is never called again.
        for (int i = 0; i < textureCount; i++) {
            TextureInput textureInput = new TextureInput();
            textureInputs.add(textureInput);
            setRotation(textureInput, Rotation.NORMAL, false, false);
        }
    }

    /**
     * Returns the live list, so changes made through it change the inputs this filter binds.
     */
    public List<TextureInput> getTextureInputList() {
        return textureInputs;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int index = 0; index < textureInputs.size(); index++) {
            TextureInput input = textureInputs.get(index);
            // Example: index 0 looks up inputTextureCoordinate2 and inputImageTexture2, and index
            // 1 looks up the names ending in 3.
            int textureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(),
                    "inputTextureCoordinate" + (index + 2));
            input.setTextureCoordinateAttribute(textureCoordinateAttribute);
            int textureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (index + 2));
            input.setTextureUniform(textureUniform);
            // Only a positive location is enabled; a name the shader lacks (-1) and location 0
            // both take the log branch.
            if (textureCoordinateAttribute > 0) {
                GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
            } else {
                Log.d("TextureInput", getClass().getSimpleName() + " mTextureCoordinateAttribute" + (index + 1) + " in fragment shader has not be used！！");
            }
            // This uploads bitmaps that were assigned before the program existed.
            loadBitmapTexture(index, input);
        }
    }

    /**
     * GL_TEXTURE3+index is made active before the upload, the same unit onDrawArraysPre binds. A
     * null or recycled bitmap leaves the input's texture id unchanged. With needRecycle true,
     * which is the default, the bitmap is recycled right after upload, so the texture holds the
     * only copy.
     */
    private void loadBitmapTexture(int index, TextureInput input) {
        if (input.getBitmap() != null && !input.getBitmap().isRecycled()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + index);
            input.setSourceTexture(OpenGlUtils.loadTexture(input.getBitmap(), OpenGlUtils.NO_TEXTURE, false));
            if (input.needRecycle()) {
                input.getBitmap().recycle();
            }
        }
    }

    public void setBitmapByIndex(final Bitmap bitmap, final int index) {
        // The bitmap swap and upload wait for runOnDraw, so an out-of-range index throws only when
        // the task runs, not here.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureInputs.get(index).setBitmap(bitmap);
                loadBitmapTexture(index, textureInputs.get(index));
            }
        });
    }

    public void setBitmapByIndex(final Resources resources, final int resId, final int index) {
        // The source label changes at once, before the queued decode replaces the bitmap; resource
        // id 42 is recorded as "res_42".
        textureInputs.get(index).setSource("res_" + resId);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureInputs.get(index).setBitmap(resources, resId);
                loadBitmapTexture(index, textureInputs.get(index));
            }
        });
    }

    public void setBitmapByIndex(final Resources resources, final int[] resIds) {
        Log.i("GIMultiInputFilter", "setBitmapByIndex: aiDraw.len " + resIds.length);

        // Ids fill inputs 0 to length-1 in order, and inputs past the end of the array keep their
        // bitmaps. More ids than inputs throws when the task runs. No source labels are set.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < resIds.length; i++) {
                    textureInputs.get(i).setBitmap(resources, resIds[i]);
                    loadBitmapTexture(i, textureInputs.get(i));
                }
            }
        });
    }

    public void setBitmapByIndex(final String path, final int index) {
        // Unlike the array form, this records the path as the source before decoding.
        textureInputs.get(index).setSource(path);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureInputs.get(index).setBitmap(path);
                loadBitmapTexture(index, textureInputs.get(index));
            }
        });
    }

    public void setBitmapByIndex(final String[] paths) {
        Log.i("GIMultiInputFilter", "setBitmapByIndex: aiDraw.len " + paths.length);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Paths fill inputs in array order, as the resource-id form does, and the source
                // labels stay unchanged.
                for (int i = 0; i < paths.length; i++) {
                    textureInputs.get(i).setBitmap(paths[i]);
                    loadBitmapTexture(i, textureInputs.get(i));
                }
            }
        });
    }

    public void recycleBitmap() {
        // One task is queued per input, and each captures the input itself, so the bitmaps are
        // freed when the queued tasks run, not on return.
        for (final TextureInput input : textureInputs) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    input.recycle();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Log.i("GIMultiInputFilter", "onDestroy");
        super.onDestroy();
        // The recycle tasks capture the inputs, not the list, so clearing the list below does not
        // drop them. After the clear, onInit and onDrawArraysPre2 loop over nothing.
        recycleBitmap();
        for (TextureInput input : textureInputs) {
            input.destroy();
        }
        textureInputs.clear();
    }

    @Override
    protected void onDrawArraysPre2() {
        for (int index = 0; index < textureInputs.size(); index++) {
            // The list index doubles as the texture-unit offset, matching onInit.
            textureInputs.get(index).onDrawArraysPre(index);
        }
    }

    /**
     * Sets the TextureInput rotation angle, with additional settings for horizontal and vertical flipping.
     *
     * @param textureInput the 2D texture
     * @param rotation     Rotation to display the input image in
     * @param flipHorizontal   Mirror the image along the horizontal axis
     * @param flipVertical     Mirror the image along the vertical axis
     */
    public void setRotation(TextureInput textureInput, Rotation rotation,
                            boolean flipHorizontal, boolean flipVertical) {
        float[] rotatedTex = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes is room for 8 floats, four 2D coordinates. flip acts only on the float view, so
        // the byte buffer keeps position 0 and limit 32, and onDrawArraysPre uploads all of it.
        // That upload happens once per vertex buffer, so a rotation set after the first draw shows
        // only after destroy resets the buffer.
        ByteBuffer textureCoordinatesBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = textureCoordinatesBuffer.asFloatBuffer();
        floatBuffer.put(rotatedTex);
        floatBuffer.flip();
        textureInput.setTextureCoordinatesBuffer(textureCoordinatesBuffer);
    }
}
