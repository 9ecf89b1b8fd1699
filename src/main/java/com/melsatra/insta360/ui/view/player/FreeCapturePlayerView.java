/*
 * Runs panorama playback for free capture through an AVFramePlayer that createPlayerFactory
 * builds. Its mode events, track results, gestures and taps are relayed to one
 * OnFreeCaptureCallback. The view also owns a TrackImageController and a SamplingManager that
 * holds animation states. destroyResources caches the record items, animation states and playback
 * position. They come back when a new player is made, when play or createPanoramaOtherSources
 * creates the sampling manager, and when the next prepare seeks. Camera-distance and FOV limits
 * for non-VR screens are taken from the callback.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.TrackImageController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * 自由取景相机全景播放页
 */
public class FreeCapturePlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(FreeCapturePlayerView.class);

    /**
     * Created in createPanoramaOtherSources and disabled; it is registered with the renderer's
     * controller manager.
     */
    private TrackImageController mTrackImageController;
    /**
     * Null until the player factory makes a player, and replaced on every makePlayer call.
     * isFinish, completion handling and teardown depend on it.
     */
    private AVFramePlayer mAVFramePlayer;
    /**
     * Set in destroyResources and used once by the next onPrepared, which seeks there and resets
     * it. A value of 0 means no seek.
     */
    private int mPositionBeforeDestroy = 0;
    /**
     * Survives destroyResources, and is replayed into each new AVFramePlayer when it is not empty.
     */
    private List<RecordItem> mCachedRecordItems;
    private SamplingManager mSamplingManager;
    /**
     * Survives destroyResources, but is only applied when a new SamplingManager is created or
     * through setCachedAnimationStates.
     */
    private ArrayList<AnimationState> mCachedAnimationStates;

    /**
     * May be null; every call site checks before forwarding.
     */
    private OnFreeCaptureCallback mFreeCaptureCallback;

    /**
     * Track results and failures arrive through mPanoramaView.post, so on the UI thread. The four
     * limit getters are queried by the perspective strategy for non-VR screens.
     */
    public interface OnFreeCaptureCallback {

        void onPrepared();
        void onComplete(AVFramePlayer.OperationMode autoPlay);
        
        void onTrackResult(Rect rect);
        void onTrackFailed();
        void fixRecordEnd(long cutTime, long totalTime);

        void onSingleTapUp();
        void onGestureChanged();

        void onNewItem(AVFramePlayer.OperationMode mode, int index);
        void startChanged(AVFramePlayer.OperationMode mode);
        void positionChanged(AVFramePlayer.OperationMode mode);
        void stopChanged(AVFramePlayer.OperationMode mode, boolean userSeek);

        double getMaxCameraDistance();

        double getMinCameraDistance();

        double getMaxFov();

        double getMinFov();

        void onResolutionChange(ScreenResolution resolution);
    }

    public FreeCapturePlayerView(Context context) {
        super(context);
        mIsHeadTrackerEnabled = true;
    }

    public FreeCapturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsHeadTrackerEnabled = true;
    }

    public FreeCapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsHeadTrackerEnabled = true;
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        // Built on the application context. init receives this view's player factory, so every
        // player the renderer makes is an AVFramePlayer stored in mAVFramePlayer.
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getContext().getApplicationContext());
        renderer.init(getRenderInitEffectStrategy(), createPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        return renderer;
    }

    @Override
    public boolean isHeadTrackerEnabled() {
        return true;
    }

    @Override
    public boolean isVREnabled() {
        return false;
    }

    @Override
    public void destroyResources() {
        // 取景器退出时同步一份 所有帧信息
        if (mSamplingManager != null) {
            mCachedAnimationStates = mSamplingManager.getAnimationStates();
        }
        if (mAVFramePlayer != null) {
            mCachedRecordItems = mAVFramePlayer.getRecordItems();
            mPositionBeforeDestroy = mAVFramePlayer.getCurrentPosition();
        }
        if (mAVFramePlayer != null) {
            // A preview still running is stopped before the player is destroyed.
            if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                mAVFramePlayer.stopPreview();
            }
            mAVFramePlayer.destroy();
        }
        super.destroyResources();
    }

    @Override
    public void play(ISource source, AirWork airWork, String path, boolean is3DPro, RestoreStateParams params) {
        // The restore parameters are dropped and null goes to the base; restoring relies on the
        // cached fields instead.
        super.play(source, airWork, path, is3DPro, null);
        // The sampling manager is created once and reused. reset rebinds it to the current player
        // delegate and render model, and cached animation states are applied only on creation.
        if (mSamplingManager == null) {
            mSamplingManager = new SamplingManager(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
            mSamplingManager.setAnimationStates(mCachedAnimationStates);
        } else {
            mSamplingManager.reset(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        }
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new PerspectiveStrategy(80, 0) {
            @Override
            public double getMaxCameraDistance(int screenType) {
                // For the VR screen type the strategy's own limits apply. Any other screen type
                // takes its limits from the callback, or 0 when no callback is set.
                return screenType == BaseScreen.TYPE_VR
                        ? super.getMaxCameraDistance(screenType)
                        : mFreeCaptureCallback != null ? mFreeCaptureCallback.getMaxCameraDistance() : 0;
            }

            @Override
            public double getMinCameraDistance(int screenType) {
                return screenType == BaseScreen.TYPE_VR
                        ? super.getMinCameraDistance(screenType)
                        : mFreeCaptureCallback != null ?mFreeCaptureCallback.getMinCameraDistance() : 0;
            }

            @Override
            public double getMaxFov(int screenType) {
                return screenType == BaseScreen.TYPE_VR
                        ? super.getMaxFov(screenType)
                        : mFreeCaptureCallback != null ? mFreeCaptureCallback.getMaxFov() : 0;
            }

            @Override
            public double getMinFov(int screenType) {
                return screenType == BaseScreen.TYPE_VR
                        ? super.getMinFov(screenType)
                        : mFreeCaptureCallback != null ? mFreeCaptureCallback.getMinFov() : 0;
            }
        };
    }

    @Override
    protected GestureController createGestureController() {
        // Drives the camera of the main render model with vertical dragging off, and reports each
        // change to the callback.
        GestureController controller = new GestureController(getContext(), mRenderer.getRenderModel().getCamera());
        controller.setEnabled(true);
        controller.setVerticalEnabled(false);
        controller.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                if (mFreeCaptureCallback != null) {
                    mFreeCaptureCallback.onGestureChanged();
                }
            }
        });
        // Only single taps are forwarded; every other gesture returns false.
        mPanoramaView.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mFreeCaptureCallback != null) {
                    mFreeCaptureCallback.onSingleTapUp();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
        // Gestures act on layer 0, the same layer the track controller holds.
        controller.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        return controller;
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                // Playback starts first; a position saved before teardown is then sought once and
                // cleared, so later prepares start normally.
                player.start();
                if (mPositionBeforeDestroy != 0) {
                    player.seekTo(mPositionBeforeDestroy);
                    mPositionBeforeDestroy = 0;
                }
                player.setLooping(true);
                if (mFreeCaptureCallback != null) {
                    mFreeCaptureCallback.onPrepared();
                }
            }
        });
        mPlayerDelegate.setOnCompletionListener(new ISurfacePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ISurfacePlayer player) {
                // Completion is reported with the player's current operation mode only when both a
                // callback and a player exist.
                if (mFreeCaptureCallback != null && mAVFramePlayer != null) {
                    mFreeCaptureCallback.onComplete(mAVFramePlayer.getOperationMode());
                }
            }
        });
    }

    @Override
    public void onResume() {
        // 资源不可用时在界面resume的时候重新加载
        if (mUrl != null && !mIsResourcesAvailable) {
            if (null != mAirWork) {
                playAirWork(mAirWork);
            } else {
                playSource(mUrl, mPlayAsPanorama);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first. A preview still running is then stopped, and the player is
        // destroyed.
        super.onDestroy();
        if (mAVFramePlayer != null) {
            if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                mAVFramePlayer.stopPreview();
            }
            mAVFramePlayer.destroy();
        }
    }

    @Override
    protected void applyLoadSourceListener() {
        // Replaces the base load listener. A finished load leaves playback paused with a forced
        // texture update, and either outcome clears the loading flag.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                mRenderer.getTextureHolder().getPlayerDelegate().pause();
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                setLoadingSource(false);
            }

            @Override
            public void loadSourceError(SourceException e) {
                setLoadingSource(false);
            }
        });
        // Tracking and sampling are set up again each time this listener is applied.
        createPanoramaOtherSources();
    }

    public boolean isFinish() {
        // False without a player. Otherwise true when the remaining time is at most 34. For
        // example, a total of 10000 and a position of 9970 leave 30, so it returns true.
        return this.mAVFramePlayer != null && getVideoTotalDuration() - getVideoCurrentPosition() <= 34;
    }

    public void setCachedRecordItems(List<RecordItem> cachedRecordItems) {
        // Null is ignored and the previous cache is kept. With a live player the items are
        // restored at once; otherwise the next makePlayer restores them.
        if (cachedRecordItems == null) return;
        this.mCachedRecordItems = cachedRecordItems;
        if (mAVFramePlayer != null) {
            this.mAVFramePlayer.resumeRecordItems(this.mCachedRecordItems);
        }
    }

    public void setCachedAnimationStates(ArrayList<AnimationState> cachedAnimationStates) {
        // Null is ignored. The states reach a sampling manager that already exists at once;
        // otherwise they are applied when one is created.
        if (cachedAnimationStates == null) return;
        this.mCachedAnimationStates = cachedAnimationStates;
        if (mSamplingManager !=  null && this.mCachedAnimationStates != null) {
            this.mSamplingManager.setAnimationStates(this.mCachedAnimationStates);
        }
    }

    public void setOnFreeCaptureCallback(FreeCapturePlayerView.OnFreeCaptureCallback freeCaptureCallback) {
        this.mFreeCaptureCallback = freeCaptureCallback;
    }

    /**
     * 创建跟踪控制器与采样管理器
     */
    protected void createPanoramaOtherSources() {
        mTrackImageController = new TrackImageController(mRenderer, new TrackImageController.OnTrackImageCallback() {
            @Override
            public void onTrackResult(final Rect faceRect) {
                // Tracking results are posted to mPanoramaView so the callback runs on the UI
                // thread.
                mPanoramaView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.onTrackResult(faceRect);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                mPanoramaView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.onTrackFailed();
                        }
                    }
                });
            }
        });
        // Starts disabled; callers can enable it through getTrackImageController.
        mTrackImageController.setEnabled(false);
        mTrackImageController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        mRenderer.getControllerManager().addController(TrackImageController.class.getSimpleName(), mTrackImageController);
        // The same create-or-reset rule as in play, so whichever runs first creates the manager.
        if (mSamplingManager == null) {
            mSamplingManager = new SamplingManager(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
            mSamplingManager.setAnimationStates(mCachedAnimationStates);
        } else {
            mSamplingManager.reset(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        }
        if (mFreeCaptureCallback != null) {
            // Every setup reports a 16:9 resolution to the callback.
            mFreeCaptureCallback.onResolutionChange(ScreenResolution._16X9);
        }
    }

    protected IPlayerFactory createPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                // Each player made replaces mAVFramePlayer, so the getter and isFinish always see
                // the newest one.
                mAVFramePlayer = new AVFramePlayer(playerCallback);
                if (mCachedRecordItems != null && !mCachedRecordItems.isEmpty()) {
                    mAVFramePlayer.resumeRecordItems(mCachedRecordItems);
                }
                mAVFramePlayer.setOnModeChangedListener(new AVFramePlayer.OnModeChangedListener() {
                    @Override
                    public void onNewItem(AVFramePlayer.OperationMode mode, int index) {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.onNewItem(mode, index);
                        }
                    }

                    @Override
                    public void startChanged(AVFramePlayer.OperationMode mode) {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.startChanged(mode);
                        }
                    }

                    @Override
                    public void positionChanged(AVFramePlayer.OperationMode mode) {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.positionChanged(mode);
                        }
                    }

                    @Override
                    public void stopChanged(AVFramePlayer.OperationMode mode, boolean userSeek) {
                        if (mFreeCaptureCallback != null) {
                            mFreeCaptureCallback.stopChanged(mode, userSeek);
                        }
                    }

                    @Override
                    public void fixRecordEnd(long cutTime) {
                        if (mFreeCaptureCallback != null) {
                            // The callback also receives the total duration, read when the event
                            // arrives.
                            mFreeCaptureCallback.fixRecordEnd(cutTime, getVideoTotalDuration());
                        }
                    }
                });
                return mAVFramePlayer;
            }
        };
    }

    public AVFramePlayer getAVFramePlayer() {
        return mAVFramePlayer;
    }

    public TrackImageController getTrackImageController() {
        return mTrackImageController;
    }

    public SamplingManager getSamplingManager() {
        return mSamplingManager;
    }

    public HeadTrackerController getHeadTrackerController() {
        return mHeadTrackerController;
    }

    @Override
    public GestureController getGestureController() {
        return mGestureController;
    }

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }
}
