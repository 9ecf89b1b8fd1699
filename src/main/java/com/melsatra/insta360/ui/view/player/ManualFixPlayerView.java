/*
 * Plays a panorama for manual orientation editing, drawing a second planar model in a thumbnail
 * layer along the top of the screen. In trace mode, drags and calls to rotate() copy the gesture
 * controller's trace matrix into the planar model's pre-matrix, so the strip follows the user's
 * rotation. Trace changes are reported to an optional listener. Orientation is reset from the
 * Euler angles of the ARObject built for mUrl, both on reset and after the render model is
 * replaced. Once a source loads, playback seeks to the start and pauses there.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * 展示手动编辑效果
 */

public class ManualFixPlayerView extends BasePlayerView {

    /**
     * Assigned in getRenderModel, so resetEuler, rotate, onScroll and the gyro setters dereference
     * it only after a render model has been built.
     */
    private PlanarRenderModel mPlanarRenderModel;
    private IManualFixPlayerViewListener mManualFixPlayerViewListener;
    /**
     * Last absolute Z angle passed to rotate(); starts at 0 and is written only there.
     */
    private int mAngle;

    public ManualFixPlayerView(Context context) {
        super(context);
    }

    public ManualFixPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualFixPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ManualFixPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Detaches the camera and turns on trace mode and zoom. Gesture rotation then accumulates in a
     * trace matrix that the callbacks below copy into the planar model.
     */
    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setCamera(null);
        gestureController.setTraceMode(true);
        gestureController.setZoomEnabled(true);
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false leaves the scroll unconsumed; the listener only mirrors the
                // current trace matrix into the planar pre-matrix.
                if (mGestureController.getTraceMode()) {
                    Matrix4 traceMatrix = mGestureController.getTraceMatrix();
                    mPlanarRenderModel.setPreMatrix(traceMatrix);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureController.setOnTraceChangeListener(new GestureController.OnTraceChangeListener() {
            @Override
            public void onChange(Vector3.Axis axis, double degree) {
                // onDegreeChanged fires for a change on any axis, while onZDegreeChanged also
                // fires, with the degree, only when the axis is Z.
                if (mManualFixPlayerViewListener != null) {
                    mManualFixPlayerViewListener.onDegreeChanged();
                    if (axis == Vector3.Axis.Z) {
                        mManualFixPlayerViewListener.onZDegreeChanged(degree);
                    }
                }
            }
        });
        return gestureController;
    }

    /**
     * Makes the planar model the content of the thumbnail layer; the cast holds because
     * getRenderScreen returns a ThumbnailScreen.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
    }

    @Override
    protected void applyLoadSourceListener() {
        // After each load, seeks to 0 and pauses once the seek completes, marking the pause as
        // user-made so the view stays on the first frame.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                mRenderer.getTextureHolder().getPlayerDelegate().seekTo(0);
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(ISurfacePlayer player) {
                        mIsUserPaused = true;
                        player.pause();
                    }
                });
            }

            @Override
            public void loadSourceError(SourceException error) {

            }
        });
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new MagicBallStrategy(-1, 1500);
    }

    @Override
    protected RenderModel getRenderModel(String path) {
        // Chooses the stitch variant of the planar model when the source for mUrl reports an
        // offset, and the plain loop model otherwise or when no source is created.
        ISource source = SourceFactory.create(mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new PlanarStitchLoopModel(path, 1.34f, 40, 20);
        } else {
            mPlanarRenderModel = new PlanarLoopModel(path, 1.34f, 40, 20);
        }
        return super.getRenderModel(path);
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        ThumbnailScreen thumbnailScreen = new ThumbnailScreen();
        thumbnailScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int width, int height) {
                // Full-width strip at the top, one third as tall as it is wide: a 1080-pixel-wide
                // view gives a 1080×360 layer.
                return new BaseScreen.RenderLayer(0, 0, width, width / 3);
            }
        });
        return thumbnailScreen;
    }

    @Override
    protected int getPanoramaViewBackgroundColor() {
        // parseColor returns opaque white, 0xFFFFFFFF.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected int getRenderBackgroundColor() {
        return 0xFFFFFF;
    }

    /**
     * Clears both rotations, giving an identity pre-matrix to the planar model and an identity
     * quaternion to the first layer.
     */
    public void resetEuler() {
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
    }

    /**
     * Rotates by the difference from the last angle: from 0, rotate(30) turns 30°, then rotate(45)
     * turns a further 15° and stores 45.
     */
    public void rotate(int angle) {
        mGestureController.rotate(Vector3.Axis.Z, angle - mAngle);
        mAngle = angle;
        if (mGestureController.getTraceMode()) {
            Matrix4 traceMatrix = mGestureController.getTraceMatrix();
            mPlanarRenderModel.setPreMatrix(traceMatrix);
        }
    }

    public double[] getTraceMatrixValues() {
        return mGestureController.getTraceMatrixValues();
    }

    public double[] getOrientationValues() {
        return mGestureController.getOrientationValues();
    }

    /**
     * Passing null to setGyroManualMatrix here reapplies the Euler orientation read from the file.
     */
    @Override
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(null);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        // Reapplies the file's Euler orientation to the newly installed render model.
        setGyroManualMatrix(null);
    }

    @Override
    public void setGyroAutoEnabled(boolean enable) {
        super.setGyroAutoEnabled(enable);
        // After the base handling, the planar model also receives the auto gyro matrix for mUrl.
        ApplyAttributeUtils.setGyroAutoMatrix(mPlanarRenderModel, mUrl, getGyroAutoMatrixDefault());
    }

    /**
     * Sets the first layer's orientation on the GL thread and the planar pre-matrix from the same
     * Euler angles, keeping both views aligned.
     */
    @Override
    public void setGyroManualMatrix(Matrix4 matrix) {
        ARObject arObject = ARObject.create(mUrl);
        Euler euler = arObject.getEuler();
        Matrix4 matrixFromEuler = GestureController.getMatrixFromEuler(euler);
        Quaternion quaternionFromEuler = GestureController.getQuaternionFromEuler(euler);
        mRenderModel.setOrientationOnGLThread(mRenderer, mRenderModel.getLayerAt(0), quaternionFromEuler);
        mPlanarRenderModel.setPreMatrix(matrixFromEuler);
    }

    public void setManualFixPlayerViewListener(IManualFixPlayerViewListener manualFixPlayerViewListener) {
        mManualFixPlayerViewListener = manualFixPlayerViewListener;
    }

    /**
     * Receives trace change notifications while the user rotates the view.
     */
    public interface IManualFixPlayerViewListener {

        public void onDegreeChanged();

        public void onZDegreeChanged(double degree);
    }
}
