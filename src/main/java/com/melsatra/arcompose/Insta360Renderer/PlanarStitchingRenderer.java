/*
 * Draws an incoming GL texture through the Insta360 pano renderer with a planar stitch shader
 * model, and reorients the view each frame from a gyro matrix. init builds the renderer on
 * whatever EGL context is current and gives it a texture source that carries the stitch offset and
 * the OES flag. It then renders one frame. render swaps in the caller's texture id and transform
 * and draws again, setTargetFb redirects output to a framebuffer, and deInit tears the renderer
 * down. init must run before render and setTargetFb, which use mRenderer without a null check.
 */
package com.melsatra.arcompose.Insta360Renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.GyroType;
import com.melsatra.arcompose.Renderer;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;

public class PlanarStitchingRenderer implements Renderer {
    private final static String TAG = "PlanarStitchingRenderer";
    private boolean mInited;
    private Context mContext;
    private Insta360PanoRenderer mRenderer;
    private int mWidth;
    private int mHeight;
    private String mOffset;
    private boolean mIsOESTexture;
    private boolean mRotated;

    /**
     * Flips the V axis: with the fourth column as translation it maps (u, v) to (u, 1 − v), so
     * (0.25, 0.2) becomes (0.25, 0.8).
     */
    private static final Matrix4 REVERSE_UV = new Matrix4(new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1,
    });
    /**
     * Selects which gyro conversion render applies; any other value leaves the post matrix
     * untouched and only logs an error.
     */
    private GyroType mGyroType;

    public PlanarStitchingRenderer(Context context, String offset, int width, int height, boolean isOESTexture, boolean rotated, GyroType gyroType) {
        mWidth = width;
        mHeight = height;
        mContext = context;
        mIsOESTexture = isOESTexture;
        mOffset = offset;
        mRotated = rotated;
        mGyroType = gyroType;
        Log.i(TAG, "mOffset:" + mOffset + " mWidth:" + mWidth + " mHeight:" + mHeight + " mRotated:" + mRotated+" mGyroType:"+mGyroType);
    }

    @Override
    public int init() {
        // Takes the context current on the calling thread and passes its GL handle to each
        // renderer callback, so a GL context must be bound here.
        EGLContext eglContext = ((EGL10) (EGLContext.getEGL())).eglGetCurrentContext();

        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.init(new FishEyeStrategy(), null, new ShaderPlanarStitchModel(mRenderer.getId()), new SingleScreen());
        mRenderer.onResume();
        // The surface is created with -1 sizes, and the real width and height arrive in the next
        // call.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mWidth, mHeight);
        // The source carries only the stitch offset and the OES flag; render supplies the actual
        // texture id on each frame.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(mWidth, mHeight);
        textureSource.updateOffset(mOffset);
        textureSource.setIsOESTexture(mIsOESTexture);
        mRenderer.setTextureDirty(textureSource);
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        // Turns off culling, depth test and blending after drawing, so these three are off in the
        // context whatever the pano renderer enabled; render does the same.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        mInited = true;
        return 0;
    }

    @Override
    public void deInit() {
        // Skipped when init never ran. The order is pause, destroy, then surface destroyed, and
        // because mInited is cleared a second call does nothing.
        if (mInited) {
            if (mRenderer != null) {
                mRenderer.onPause();
                mRenderer.onDestroy();
                mRenderer.onRenderSurfaceDestroyed(null);
                mRenderer = null;
            }
        }
        mContext = null;
        mInited = false;
    }

    @Override
    public void setTargetFb(int fb) {
        // Sends the pano renderer's output to framebuffer fb instead of its current target.
        mRenderer.getPostProcessingManager().setTargetFb(fb);
        Log.i(TAG, "setTargetFb:" + fb);
    }

    @Override
    public int render(int texId, float[] matrixData, float[] gyro) {

        EGLContext eglContext = ((EGL10) (EGLContext.getEGL())).eglGetCurrentContext();
        // A null gyro leaves the previous post matrix in place, so the orientation holds at its
        // last value while drawing continues.
        if(mGyroType == GyroType.Air) {
            if(gyro != null) {
                Matrix4 mat = getAirMatrix(gyro);
                mRenderer.getRenderModel().setPostMatrix(mat);
            }
        }else if(mGyroType == GyroType.One) {
            if(gyro != null) {
                Matrix4 mat = getOneMatrix(gyro);
                mRenderer.getRenderModel().setPostMatrix(mat);
            }
        }else{
            Log.e(TAG, "unknown gyro type: "+mGyroType);
        }
        // Rebinds the caller's texture on every frame, so texId may change between calls.
        mRenderer.getTextureHolder().getTexture().setTextureId(texId);
        // fix the matrix to draw input texture
        mRenderer.getTextureHolder().getTexture().setTextureMatrix(
                new Matrix4(matrixData).leftMultiply(REVERSE_UV));
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        return 0;
    }

    /**
     * Transposes the gyro values and uses them as the post matrix; gyro must hold the 16 floats
     * that Matrix4 reads.
     */
    private Matrix4 getOneMatrix(float[] gyro) {
        Matrix4 matrix4 = new Matrix4(gyro);
        matrix4.transpose();
        return matrix4;
    }

    /**
     * Applies the same transpose as getOneMatrix, then dotMultiply with a symmetric sign mask. The
     * mask has -1 where the third row and column meet the first two, and 1 on the diagonal and
     * across the fourth row and column.
     */
    private Matrix4 getAirMatrix(float[] gyro) {
        Matrix4 matrix4 = new Matrix4(gyro);
        matrix4.transpose();
        Matrix4 flipYZ = new Matrix4(new float[]{
                1, 1, -1, 1,
                1, 1, -1, 1,
                -1, -1, 1, 1,
                1, 1, 1, 1
        });
        matrix4.dotMultiply(flipYZ);
        return matrix4;
    }
}
