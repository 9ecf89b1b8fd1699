/*
 * Renders each decoded video texture of a capture export through a panorama renderer into a target
 * framebuffer. The constructor builds the source from the request input, and it builds a gyro
 * decoder only for video sources when stabilization is requested. init draws with the EGL context
 * current on the calling thread and must run before filter. It gets the renderer from the
 * Callback, wires up the target framebuffer and viewport offset, and renders once. Each filter
 * call swaps in the frame's texture id, applies the per-frame gyro matrix and the keyframed camera
 * animation, then renders; deinit tears the renderer down once init has succeeded.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.algorithm.Offset;
import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class CaptureTextureProcessor implements TextureFilter {

    private static final String TAG = "FCTextureProcessor";

    private Context mContext;
    private CaptureRequest mCaptureRequest;
    private Insta360PanoRenderer mRenderer;
    private ISource mSource;
    private List<AnimationState> mAnimationStates;
    private FulldataGyroStabilizerDecoder mGyroDecoder;
    /**
     * Starts true but the constructor overwrites it from the request; gyro stabilization is set up
     * only when this is true and the source is a video.
     */
    private boolean mIsApplyGyroStabilizer = true;
    /**
     * Set at the end of init and cleared by deinit; deinit releases the renderer only while this
     * is true.
     */
    private boolean mInited;
    private Callback mCallback;


    /**
     * Supplies the renderer and the viewport geometry. init calls getRenderer once, sizes the
     * render surface from the viewport width and height, and uses the offsets to place the output
     * inside the target framebuffer.
     */
    public interface Callback {
        Insta360PanoRenderer getRenderer(ISource source, boolean applyGyroStabilizer);

        int getFboWidth();

        int getFboHeight();

        int getViewportWidth();

        int getViewportHeight();

        int getViewportOffsetX();

        int getViewportOffsetY();
    }


    public CaptureTextureProcessor(Context context,
                                   CaptureRequest request,
                                   Callback callback) {
        mCaptureRequest = request;
        mContext = context;
        mCallback = callback;
        // Keyframes may be null or empty. In that case filter skips calculate and the camera stays
        // as init left it.
        mAnimationStates = mCaptureRequest.getAnimationStates();
        mSource = SourceFactory.create(mCaptureRequest.getInput());
        mIsApplyGyroStabilizer = request.isApplyGyroStabilizer();
        Log.i(TAG, "CaptureTextureProcessor, source type: " + mSource.getType() + ", apply gyro stabilizer ? " + (mIsApplyGyroStabilizer ? "yes" : "no"));
        // For any other source type mGyroDecoder stays null, so every gyro branch in init, filter
        // and calculate is skipped.
        if (mSource.getType() == SOURCE_TYPE.VIDEO && mIsApplyGyroStabilizer) {
            mGyroDecoder = new FulldataGyroStabilizerDecoder(mCaptureRequest.getInput());
            Log.i(TAG, "apply:" + mGyroDecoder.isDefaultApplyed());
        }
    }


    @Override
    public int init(int textureWidth, int textureHeight, boolean isOESTexture, int targetFb, boolean yRotated) {
        Log.i(TAG, "init");
        EGLContext eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();

        // The renderer is told to stabilize only when the decoder reports its default
        // stabilization as applied, not merely because the request asked for it.
        boolean useGyroVideoFromMeta = false;
        if (mGyroDecoder != null){
            useGyroVideoFromMeta = mGyroDecoder.isDefaultApplyed();
        }

        mRenderer = mCallback.getRenderer(mSource, useGyroVideoFromMeta);
        //设置回填参数FBO
        mRenderer.getPostProcessingManager().setTargetFb(targetFb);
        // The renderer is driven through resume, surface created and surface size changed, in that
        // order, before its first frame is rendered.
        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10)eglContext.getGL(), -1, -1);
        // The surface is sized to the viewport, not the FBO; the offsets set further down place
        // that viewport inside the target framebuffer.
        mRenderer.onRenderSurfaceSizeChanged((GL10)eglContext.getGL(),
                mCallback.getViewportWidth(), mCallback.getViewportHeight());
        com.melsatra.nativeutils.Log.i(TAG, " target:" + targetFb);
        int videoWidth = mSource.getWidth();
        int videoHeight = mSource.getHeight();
        TextureSource textureSource = (TextureSource)SourceFactory.createSourceFromTexture(videoWidth, videoHeight);
        String offset = mSource.getOffset();
        // The offset is converted only when the source is exactly four times as wide as high, e.g.
        // 3840x960; a 3840x1920 source keeps its offset string as it is.
        if (mSource.hasOffset()) {
            if (mSource.getWidth() == mSource.getHeight() * 4) {
                offset = Offset.normal2One120fps(mSource.getOffset());
            }
        }
        textureSource.updateOffset(offset);
        textureSource.setIsOESTexture(isOESTexture);

        mRenderer.setTextureDirty(textureSource);
        // Only the last post-processing component gets the y-rotation flag. When that component is
        // a RenderPass, the model is also drawn back-sided to match.
        List<IPostProcessingComponent> componentList = mRenderer.getPostProcessingManager().getComponents();
        IPostProcessingComponent component = componentList.get(componentList.size() - 1);
        component.setRotated(yRotated);
        if (component instanceof RenderPass){
            RenderModel model = mRenderer.getRenderModel();
            model.setBackSided(yRotated);
        }
        com.melsatra.nativeutils.Log.i(TAG, " yRotated:" + yRotated);

        int dx = mCallback.getViewportOffsetX();
        int dy = mCallback.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(dx);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(dy);
        // Renders once during init, with the texture source just marked dirty, before filter
        // supplies any frame texture id.
        mRenderer.onRenderFrame((GL10)eglContext.getGL());
        mInited = true;
        //禁用面剔除和深度测试
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int filter(Frame frame) {
        EGLContext eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        // Points the renderer's existing texture at this frame's GL texture id; the texture source
        // set up in init stays in place.
        mRenderer.getTextureHolder().getTexture().setTextureId(frame.textureId);

        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()){
            // The gyro lookup takes rawPtsMs multiplied by 1000, so 40 ms becomes 40000. A null
            // result leaves the previous post matrix on the model.
            float[] matrix = mGyroDecoder.getMatrix(frame.rawPtsMs * 1000L, false);
            if (matrix != null){
                Matrix4 stabilizerMatrix = getMatrix(matrix);
                mRenderer.getRenderModel().setPostMatrix(stabilizerMatrix);
            }
        }

        if (mAnimationStates != null && !mAnimationStates.isEmpty()){
            // Keyframe times are compared with ptsUs divided by 1000, so a frame at 2500000 us is
            // matched at 2500.
            calculate(frame.ptsUs / 1000L);
        }
        mRenderer.onRenderFrame((GL10)eglContext.getGL());
        //禁用面剔除和深度测试
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Turns the decoder's float array into the model's post matrix. A 120-frame one-camera source
     * is first rotated to the camera base. The result is then transposed, and a source not
     * reported as a ONE camera is also combined through dotMultiply with a fixed matrix of ones
     * and minus ones.
     */
    private Matrix4 getMatrix(float[] matrix){
        Matrix4 mat;
        if (matrix == null){
            mat = new Matrix4();
        }
        mat = new Matrix4(matrix);
        if (mGyroDecoder.is120FrameOneCameraSource()) {
            mat.setAll(mGyroDecoder.focusedToCameraBaseRotation(mat.getFloatValues()));
        }
        mat.transpose();
        if (!mGyroDecoder.isInsta360OneCameraSource()) {
            //判断是否是ONE相机的视频
            mat.dotMultiply(new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, 1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            }));
        }
        return mat;
    }

    @Override
    public void deinit() {
        // Teardown runs only after a successful init and drops the renderer reference, so a second
        // deinit does nothing.
        if (mInited && mRenderer != null){
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
        mInited = false;
    }

    /**
     * A 120-frame one-camera source always gets the first keyframe unchanged, whatever the time.
     * Any other source, including one without a gyro decoder, gets the keyframes interpolated at
     * curPosition.
     */
    public synchronized void calculate(long curPosition) {
        AnimationState animationState;
        RenderModel renderModel = mRenderer.getRenderModel();
        if (mGyroDecoder != null && mGyroDecoder.is120FrameOneCameraSource()) {
            animationState = generateTransformation();
        } else {
            animationState = applyTransformation(curPosition);
        }
        renderModel.getCamera().setFieldOfView(animationState.getFov());
        renderModel.getCamera().setZ(animationState.getZDistance());
        renderModel.setOrientation(animationState.getOrientation());

        // Layer quaternions exist in the mixed state only when both keyframes had orientations and
        // the first had a layer 0 quaternion.
        renderModel.getLayerAt(0).setOrientation(animationState.getLayer0Quaternion());
        renderModel.getLayerAt(1).setOrientation(animationState.getLayer1Quaternion());
    }

    // 根据时间应用变换动画
    private AnimationState applyTransformation(long curPosition) {
        AnimationState firstState = null;
        AnimationState secondState = null;

        // A position before the first keyframe, or at or after the last, clamps to that keyframe.
        // Both states are then the same, so totTime below is 0.
        if (curPosition < mAnimationStates.get(0).getTime()) {
            firstState = mAnimationStates.get(0);
            secondState = mAnimationStates.get(0);
        } else if (curPosition >= mAnimationStates.get(mAnimationStates.size() - 1).getTime()) {
            firstState = mAnimationStates.get(mAnimationStates.size() - 1);
            secondState = mAnimationStates.get(mAnimationStates.size() - 1);
        } else {
            // The scan expects keyframes sorted by ascending time. If no adjacent pair brackets
            // curPosition, the states stay null and a RuntimeException is thrown.
            for (int i = 0; i < mAnimationStates.size() - 1; i++) {
                if (curPosition >= mAnimationStates.get(i).getTime() && curPosition < mAnimationStates.get(i + 1).getTime()) {
                    firstState = mAnimationStates.get(i);
                    secondState = mAnimationStates.get(i + 1);
                }
            }
        }

        if (firstState == null || secondState == null) {
            throw new RuntimeException();
        }

        AnimationState state;
        // Example: keyframes at 1000 and 3000 with curPosition 2000 give totTime 2000 and percent
        // 0.5. A zero span comes from clamping and uses percent 1.0, which is the second,
        // identical state.
        double totTime = secondState.getTime() - firstState.getTime();
        if (totTime == 0) {
            state = mixAnimationState(firstState, secondState, 1.0);
        } else {
            double percent = (curPosition - firstState.getTime()) / totTime;
            state = mixAnimationState(firstState, secondState, percent);
        }
        return state;
    }

    /**
     * 返回第一个动画状态
     */
    private AnimationState generateTransformation() {
        return mAnimationStates.get(0);
    }

    /**
     * 计算渐变状态，percent取值(0, 1.0)
     */
    public AnimationState mixAnimationState(AnimationState firstState, AnimationState secondState, double percent) {
        AnimationState animationState;
        // Unless both keyframes carry orientations, the state is rebuilt from linearly mixed fov,
        // z distance and x and y axis angles. For example, fov 90 to 120 at percent 0.5 gives 105.
        if (firstState.getOrientation() == null || secondState.getOrientation() == null){
            double fov = firstState.getFov() + (secondState.getFov() - firstState.getFov()) * percent;
            double zoffset = firstState.getZDistance() + (secondState.getZDistance() - firstState.getZDistance()) * percent;
            double xAxisAngle = firstState.getXAxisAngle() + (secondState.getXAxisAngle() - firstState.getXAxisAngle()) * percent;
            double yAxisAngle = firstState.getYAxisAngle() + (secondState.getYAxisAngle() - firstState.getYAxisAngle()) * percent;
            animationState = new AnimationState(fov, zoffset, xAxisAngle, yAxisAngle, 0.0);
        } else {
            double fov = firstState.getFov() + (secondState.getFov() - firstState.getFov()) * percent;
            double zoffset = firstState.getZDistance() + (secondState.getZDistance() - firstState.getZDistance()) * percent;
            // Orientations are spherically interpolated, so the rotation moves at an even angular
            // rate across the span.
            Quaternion quaternion = Quaternion.slerpAndCreate(firstState.getOrientation(), secondState.getOrientation(), percent);
            // Only the first keyframe is checked for layer quaternions; the second keyframe's are
            // passed to slerp as given.
            if (firstState.getLayer0Quaternion() != null) {
                Quaternion layer0Quaternion = Quaternion.slerpAndCreate(firstState.getLayer0Quaternion(), secondState.getLayer0Quaternion(), percent);
                Quaternion layer1Quaternion = Quaternion.slerpAndCreate(firstState.getLayer1Quaternion(), secondState.getLayer1Quaternion(), percent);
                animationState = new AnimationState(fov, zoffset, quaternion, layer0Quaternion, layer1Quaternion, 0.0);
            } else {
                animationState = new AnimationState(fov, zoffset, quaternion, 0.0);
            }
        }
        return animationState;
    }
}
