/*
 * Runs one synchronous capture per call: render into a temporary FBO, read the pixels back, encode
 * them to JPEG, then notify. Every GL object is created and freed within the same call. The call
 * must run on a thread with a current GL context. Errors surface as RuntimeException before any
 * callback.
 */
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Saves a frame as a JPEG: the texture is drawn into an FBO of the requested size on the calling
 * GL thread, read back and written to path; Callbacks runs on the handler (or inline without one).
 */
public class ImageCapture {
    public interface Callbacks {
        void onImageCaptured(int width, int height, int quality, String path);
    }

    private final Callbacks mCallbacks;
    private final Handler mHandler;

    public ImageCapture(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    public void capture(ARTexture texture, final int width, final int height, final int quality, final String path) {
        // Only GLES2_OES maps to an external texture; every other ARTexture type is drawn as 2D.
        TextureType type = texture.type == ARTexture.Type.GLES2_OES ? TextureType.GL2_OES : TextureType.GL2_2D;
        DefaultTexRenderer renderer = new DefaultTexRenderer(type, width, height, true);
        FboTarget fbo = new FboTarget(width, height);
        // Four bytes per pixel, so a 1920x1080 capture needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        try {
            if (renderer.init() < 0) {
                throw new RuntimeException("failed to init capture renderer: " + path);
            }
            renderer.setTargetFb(fbo.getFramebuffer());
            renderer.render(texture.textureId, texture.matrix, null);
            // glReadPixels reads whatever framebuffer is bound, so the FBO is bound again after
            // rendering.
            fbo.bind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            fbo.unbind();
        } finally {
            // This runs even when init or render throws, so neither the renderer nor the FBO
            // outlives the call.
            renderer.deInit();
            fbo.release();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer starts at the buffer's position. The RGBA bytes already match
        // ARGB_8888's memory order, so no conversion is needed.
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            throw new RuntimeException("failed to save capture: " + path, e);
        } finally {
            // The bitmap is recycled whether compression succeeded or threw.
            bitmap.recycle();
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                mCallbacks.onImageCaptured(width, height, quality, path);
            }
        };
        // Without a handler, the callback runs on this GL thread before capture returns.
        if (mHandler != null) {
            mHandler.post(notify);
        } else {
            notify.run();
        }
    }

    public void release() {
        if (mHandler != null) {
            // This removes every pending post on the handler, including posts that did not come
            // from this class.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
