/*
 * Draws each incoming frame texture through a panoramic renderer into a framebuffer supplied by
 * the caller, on the caller's current GL context. The constructor builds a source from the asset
 * path and, for video only, a gyro decoder. init must run next on the GL thread: it gets the
 * renderer from the callback, binds it to the target framebuffer and viewport, and renders once.
 * Each filterToCurrentFb call swaps in the frame's texture ID, may apply a per-frame stabilization
 * matrix, and renders. deInit tears the renderer down and clears the shared references.
 */
package com.melsatra.insta360.export.offscreen;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.DirectTextureFilter;
import com.melsatra.arcompose.TextureType;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class ARComposeTextureProcessor implements DirectTextureFilter {

    private static final String TAG = "ARCTextureAdapter";
    private ISource               mSource;
    private Callback              mCallback;
    private Insta360PanoRenderer    mRenderer;
    /**
     * Set only at the end of init; deInit skips renderer teardown unless it is true.
     */
    private boolean mInited;

    /**
     * Created only for video sources and stays null otherwise; filterToCurrentFb checks for null
     * before using it.
     */
    private GyroStabilizerDecoder mGyroDecoder;

    public ARComposeTextureProcessor(String assetPath, Callback callback) {
        mCallback = callback;
        mSource = SourceFactory.create(assetPath);

        if (mSource.getType() == SOURCE_TYPE.VIDEO) {
            mGyroDecoder = new GyroStabilizerDecoder(assetPath);
            Log.i("gyro", "apply:" + mGyroDecoder.isDefaultApplyed());
        }
    }

    @Override
    public int filterToCurrentFb(int inputTextureID, long framePtsUs) {
        // The renderer calls take a GL10 taken from whichever EGL context is current, so this must
        // run on the thread that owns the target framebuffer.
        EGLContext currentEGLContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // Keeps the renderer's existing texture object and only points it at the new texture ID.
        mRenderer.getTextureHolder().getTexture().setTextureId(inputTextureID);

        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            // Looked up by the frame's presentation time in microseconds; a null result leaves the
            // previously set post matrix in place.
            float[] matrix = mGyroDecoder.getMatrix(framePtsUs, true);
            if (matrix != null) {
                Matrix4 matrix4 = getMatrix(matrix);
                Log.i("devlog", "matrix4:" + matrix4 + " framePtsUs:" + framePtsUs);
                mRenderer.getRenderModel().setPostMatrix(matrix4);
            }
        }
        mRenderer.onRenderFrame((GL10) currentEGLContext.getGL());

        // Cull face and depth test are switched off after rendering, so the caller's next drawing
        // runs without them; the return value is always 0.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Builds the post matrix from the decoder's values: first a rotation into the camera base
     * frame for sources the decoder flags, then a transpose, then, for other camera sources, a
     * combination with a fixed matrix of plus and minus ones.
     */
    private Matrix4 getMatrix(float[] values) {
        if (values == null) {
            new Matrix4();
        }
        Matrix4 matrix4 = new Matrix4(values);
        if (mGyroDecoder.is120FrameOneCameraSource()) {
            matrix4.setAll(mGyroDecoder.focusedToCameraBaseRotation(matrix4.getFloatValues()));
        }
        matrix4.transpose();
        if (!mGyroDecoder.isInsta360OneCameraSource()) {
            matrix4.dotMultiply(new Matrix4(new float[]{1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1}));
        }
        return matrix4;
    }

    @Override
    public int init(int outputWidth, int outputHeight, TextureType textureType, int targetFrameBufferID, boolean yDegree180Y) {
        EGLContext currentEGLContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

        // The time-warp flag is true only for video sources whose decoder reports that default
        // stabilization is applied.
        mRenderer = mCallback.getRenderer(mSource, mGyroDecoder != null ? mGyroDecoder.isDefaultApplyed() : false);
        mRenderer.getPostProcessingManager().setTargetFb(targetFrameBufferID);
        mRenderer.onResume();
        // Passes -1 for both sizes here; the next call sets the real viewport size from the
        // callback.
        mRenderer.onRenderSurfaceCreated(null, (GL10) currentEGLContext.getGL(), -1, -1);

        mRenderer.onRenderSurfaceSizeChanged((GL10) currentEGLContext.getGL(), mCallback.getViewportWidth(),
                mCallback.getViewportHeight());

        com.melsatra.nativeutils.Log.i(TAG, " target:" + targetFrameBufferID);

        int width = mSource.getWidth();
        int height = mSource.getHeight();

        // Wraps the incoming frame texture as a source with the asset's width, height and offset,
        // so the projection matches the original media.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(width, height);
        String offset = mSource.getOffset();
        textureSource.updateOffset(offset);

        // Still images also feed the seamless worker; any failure is printed and swallowed, and
        // init continues.
        if (mSource.getType() == SOURCE_TYPE.IMAGE) {
            try {
                width = mSource.getWidth();
                height = mSource.getHeight();
                mRenderer.getSeamlessWorker().init(width, height, offset);
                mRenderer.getSeamlessWorker().setImageSource((ImageSource) mSource);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Marks whether frames arrive as external OES textures or plain 2D ones, so it must match
        // the IDs later passed to filterToCurrentFb.
        textureSource.setIsOESTexture(textureType == TextureType.GL2_OES);
        mRenderer.setTextureDirty(textureSource);

        com.melsatra.nativeutils.Log.i(TAG, " yRotated:" + yDegree180Y);
        List<IPostProcessingComponent> components = mRenderer.getPostProcessingManager().getComponents();
        // Only the last post-processing component gets the rotation flag; an empty component list
        // makes this get throw.
        IPostProcessingComponent iPostProcessingComponent = components.get(components.size() - 1);
        iPostProcessingComponent.setRotated(yDegree180Y);
        // When that component is a render pass, the model's back-sided flag follows the same
        // rotation.
        if (iPostProcessingComponent instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(yDegree180Y);
        }


        // The offsets place the output inside the target framebuffer instead of at its origin.
        int x = mCallback.getViewportOffsetX();
        int y = mCallback.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(x);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(y);

        mRenderer.onRenderFrame((GL10) currentEGLContext.getGL());
        mInited = true;

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deInit() {
        // Teardown runs only if init finished; callback and source are cleared either way, so a
        // later init would have no callback to call.
        if (mInited && mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }

        mCallback = null;
        mSource = null;
        mInited = false;
    }

    /**
     * The owner supplies this to provide the renderer and the viewport size and offsets that init
     * reads.
     */
    public interface Callback {

        Insta360PanoRenderer getRenderer(ISource source, boolean isTimeWarp);

        int getFboWidth();

        int getFboHeight();

        int getViewportWidth();

        int getViewportHeight();

        int getViewportOffsetX();

        int getViewportOffsetY();
    }
}
