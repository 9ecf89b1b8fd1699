/*
 * Shows a slow-motion preview of selected sections of a panoramic clip, with playback driven by an
 * AVFramePlayer instead of the base view's default player. The constructor turns each Section's
 * begin/end fractions into MediaItems. The renderer later calls the player factory, which creates
 * the AVFramePlayer, gives it those items and relays its mode events to an AVPlayerListener. When
 * the source finishes loading, the view pauses the underlying delegate, restores any stored
 * gesture orientation and starts the export preview. Single taps toggle pause/resume, and each new
 * item's section speed is applied as it begins.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melsatra.algorithm.Offset;
import com.melsatra.arvpreviewer.INSPreviewer;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;

public class BulletTimePreviewPlayerView extends BasePlayerView {

    private static final String TAG = "BulletTimePreviewPlayerView";

    /**
     * Receives the AVFramePlayer's mode events; positionChanged also carries the view's current
     * position and total duration.
     */
    public static interface AVPlayerListener {
        public void onNewItem(AVFramePlayer.OperationMode operationMode, int index);

        public void startChanged(AVFramePlayer.OperationMode operationMode);

        public void stopChanged(AVFramePlayer.OperationMode operationMode, boolean fromUser);

        public void positionChanged(AVFramePlayer.OperationMode operationMode, long position, long duration);
    }

    /**
     * Assigned only inside the factory's makePlayer, so methods that use it without a null check
     * expect the renderer to have created the player.
     */
    private AVFramePlayer mAVFramePlayer;
    private AVPlayerListener mListener;
    /**
     * Indexed in parallel with mMediaItems: item i plays section i at that section's speed.
     */
    private List<Section> mSections = new ArrayList<>();
    /**
     * Null when no sections were given; handed to the player as it is built.
     */
    private INSPreviewer.MediaItem[] mMediaItems;
    private SamplingManager mSamplingManager;
    /**
     * Orientation applied to layer 0 once the source loads, so the preview keeps the caller's view
     * direction.
     */
    private Quaternion mGestureQuaternion;

    /**
     * mSections must be set before makeMediaItem runs, because that method reads the field rather
     * than its parameter.
     */
    public BulletTimePreviewPlayerView(Context context, long duration, List<Section> sections) {
        super(context);
        mSections = sections;
        mMediaItems = makeMediaItem(duration, sections);
    }

    public BulletTimePreviewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulletTimePreviewPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // 慢动作效果
        return new SlomoStrategy();
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Watermark follows the saved export setting and is on when the setting was never stored.
        mIsWatermarkEnabled = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getContext().getApplicationContext());
        // The factory passed here builds mAVFramePlayer, so the player exists only after the
        // renderer asks for it.
        renderer.init(getRenderInitEffectStrategy(), createPlayerFactory(), getRenderModel(renderer.getId()),
                getRenderScreen(renderer.getId()));
        return renderer;
    }

    public void setGestureQuaternion(Quaternion q) {
        mGestureQuaternion = q;
    }

    public AVFramePlayer getAVFramePlayer() {
        return mAVFramePlayer;
    }

    @Override
    protected void applyLoadSourceListener() {
        // 设置回调
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {

            @Override
            public void loadSourceFinish(ISource source) {
                // The delegate is paused so that the AVFramePlayer, not the delegate, drives
                // playback through startExportPreview below.
                mRenderer.getTextureHolder().getPlayerDelegate().pause();

                mRenderer.getTextureHolder().getPlayerDelegate().setLooping(true);

                // 使用现有姿态
                if (mGestureQuaternion != null) {
                    // Orientation is set before the preview starts, so the first frame already
                    // uses the stored gesture.
                    mRenderModel.getLayerAt(0).setOrientation(mGestureQuaternion);
                }

                // 加载完成后播放
                mAVFramePlayer.startExportPreview();

                // 禁用OST
                mAVFramePlayer.getINSPreviewer().setEnableOST(false);

                setLoadingSource(false);

            }

            @Override
            public void loadSourceError(SourceException e) {
                // On error only the loading flag is cleared; no preview is started.
                setLoadingSource(false);
            }
        });

        // Surface size, tap handling and the sampling manager are set up as soon as the listener
        // is installed, before loading finishes.
        createPanoramaOtherSources();
    }

    @Override
    public void play(ISource source, AirWork airWork, String url, boolean playAsPanorama, RestoreStateParams params) {
        if (source.hasOffset()) {
            // Only sources whose width is exactly four times their height, such as 3840x960, have
            // their offset converted; the base class then gets null instead of the given restore
            // params.
            if (source.getWidth() == source.getHeight() * 4) {
                String originOffset = source.getOffset();
                String offset = Offset.normal2One120fps(originOffset);
                source.updateOffset(offset);
            }
        }
        super.play(source, airWork, url, playAsPanorama, null);
    }

    @Override
    public boolean isAntishakeEnabledDefault() {
        return true;
    }

    @Override
    public boolean isLogoEnabledDefault() {
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    public void destroyResources() {
        // Whichever preview mode is active is stopped before the player is destroyed, then the
        // base class frees its own resources.
        if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
            mAVFramePlayer.stopPreview();
        } else if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.ExportPreview) {
            mAVFramePlayer.stopExportPreview();
        }
        mAVFramePlayer.destroy();

        super.destroyResources();
    }

    /**
     * Snapshots the camera field of view, depth, a clone of layer 0's orientation and the playback
     * position, with identity quaternions in the other two rotation slots. The clone keeps later
     * rotations from altering the snapshot.
     */
    public AnimationState getAnimationStateWithoutGyro() {
        AnimationState animationState = new AnimationState(mRenderModel.getCamera().getFieldOfView(),
                mRenderModel.getCamera().getZ(),
                new Quaternion(),
                mRenderModel.getLayerAt(0).getOrientation().clone(),
                new Quaternion(),
                mPlayerDelegate.getCurrentPosition());
        return animationState;
    }

    @Override
    public void onDestroy() {
        // Unlike destroyResources, this checks for null, because the renderer may never have made
        // a player.
        if (mAVFramePlayer != null) {
            mAVFramePlayer.destroy();
        }
        super.onDestroy();
    }

    /**
     * The speed holds only until the next item starts, since onNewItem replaces it with that
     * section's speed.
     */
    public void setPlaySpeed(float speed) {
        mAVFramePlayer.setSpeed(speed);
    }

    private void createPanoramaOtherSources() {
        // 设置预览区域尺寸
        setSurfaceLayout(ScreenResolution._16X9);

        // 添加点击监听, 控制播放/暂停
        mPanoramaView.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            // Only a single tap acts: it toggles between pause and resume; every other gesture is
            // ignored.
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (mAVFramePlayer.isPlaying()) {
                    mAVFramePlayer.pause();
                } else {
                    mAVFramePlayer.resume();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Created on the first load; later loads reuse it by resetting it against the current
        // delegate and render model.
        if (mSamplingManager == null) {
            mSamplingManager = new SamplingManager(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        } else {
            mSamplingManager.reset(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        }
    }

    /**
     * The width is the screen's smaller side and the height follows the ratio. On a 1080x2340
     * screen, 16:9 gives 1080x607 (607.5 truncated), 4:3 gives 1080x810, and any other value gives
     * a 1080x1080 square.
     */
    private void setSurfaceLayout(ScreenResolution resolution) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int smaller = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int w = 0;
        int h = 0;
        switch (resolution) {
            case _16X9:
                w = smaller;
                h = (int) (w * 9.0f / 16);
                break;
            case _4X3:
                w = smaller;
                h = (int) (w * 3.0f / 4);
                break;
            default:
                w = smaller;
                h = w;
                break;
        }

        setPanoramaViewResolution(w, h);
    }

    private void setPanoramaViewResolution(int w, int h) {
        Insta360Log.d(TAG, "width:" + w + " height:" + h);

        // Changes the existing layout params in place and reapplies them, so the view keeps its
        // other layout settings.
        ViewGroup.LayoutParams params = mPanoramaView.getLayoutParams();
        params.width = w;
        params.height = h;
        mPanoramaView.setLayoutParams(params);
    }

    private IPlayerFactory createPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                // A new player replaces the field each time the renderer asks, so the field always
                // points to the latest one.
                mAVFramePlayer = new AVFramePlayer(playerCallback);
                mAVFramePlayer.setOnModeChangedListener(new AVFramePlayer.OnModeChangedListener() {
                    @Override
                    public void startChanged(AVFramePlayer.OperationMode operationMode) {
                        if (mListener != null) {
                            mListener.startChanged(operationMode);
                        }
                    }

                    @Override
                    public void stopChanged(AVFramePlayer.OperationMode operationMode, boolean fromUser) {
                        if (mListener != null) {
                            mListener.stopChanged(operationMode, fromUser);
                        }
                    }

                    @Override
                    public void positionChanged(AVFramePlayer.OperationMode operationMode) {
                        if (mListener != null) {
                            // Position and duration come from the view, not from the mode event.
                            mListener.positionChanged(operationMode, getVideoCurrentPosition(),  getVideoTotalDuration());
                        }
                    }

                    @Override
                    public void onNewItem(AVFramePlayer.OperationMode operationMode, int item) {
                        // Falls back to normal speed when the index is past the end of mSections
                        // or the section is null.
                        float speed = 1.0f;
                        if (mSections != null && mSections.size() > item && mSections.get(item) != null) {
                            speed = mSections.get(item).getSpeed();
                        }
                        // The speed is set before the listener is told, so listeners see the new
                        // item already at its section speed.
                        mAVFramePlayer.setSpeed(speed);

                        if (mListener != null) {
                            mListener.onNewItem(operationMode, item);
                        }
                    }

                    @Override
                    public void fixRecordEnd(long pausePosition) {

                    }
                });
                mAVFramePlayer.setMediaItem(mMediaItems);
                return mAVFramePlayer;
            }
        };
    }

    /**
     * Each section's begin and end fractions are multiplied by the duration and truncated. With
     * duration 8000, begin 0.25 and end 0.5 give startTime 2000 and endTime 4000. Items are
     * aligned to the video. An empty or null list only logs an error and returns null.
     */
    private INSPreviewer.MediaItem[] makeMediaItem(long duration, List<Section> sections) {
        INSPreviewer.MediaItem[] mediaItems = null;
        if (sections != null && !sections.isEmpty()) {
            mediaItems = new INSPreviewer.MediaItem[mSections.size()];
            for (int i = 0; i < mSections.size(); i++) {
                INSPreviewer.MediaItem mediaItem = new INSPreviewer.MediaItem();
                mediaItem.startTime = (long) (mSections.get(i).getBegin() * duration);
                mediaItem.endTime = (long) (mSections.get(i).getEnd() * duration);
                mediaItem.align = INSPreviewer.MediaItem.Align.Video;
                mediaItems[i] = mediaItem;
            }
        } else {
            Insta360Log.e(TAG, "preview failed : section is null");
        }
        return mediaItems;
    }

    public void setAVPlayerListener(AVPlayerListener l) {
        mListener = l;
    }
}
