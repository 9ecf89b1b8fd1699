/*
 * Plays bullet-time footage in a panoramic view whose rendered player is an AVFramePlayer built
 * through a player factory, and lets callers record, delete and inspect record items on it. The
 * renderer asks the factory for a player, and each new player replays cached record items and
 * reports its events to an optional presenter. When resources are destroyed, the view orientation,
 * record items and playback position are stored in fields. The load-source and prepared callbacks
 * put them back once a new source and player are ready, along with the stored play speed. The mode
 * field decides whether playback starts by itself after loading and whether resume() is honoured.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melsatra.algorithm.Offset;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.IBulletTimeContract;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360.util.SystemUtils;

import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;

public class BulletTimePlayerView extends BasePlayerView {

    public static final int MODE_PREVIEW = 0;
    public static final int MODE_EDIT = 1;

    public @interface Mode {}

    private static final String TAG = "BulletTimePlayerView";

    /**
     * Defaults to 0, which equals MODE_PREVIEW, so a view whose mode is never set behaves as a
     * preview that starts playing on load.
     */
    @Mode
    private int mMode;
    private ScreenResolution mScreenResolution = ScreenResolution._16X9;
    /**
     * Null until the renderer calls the factory's makePlayer, so every public method that uses it
     * checks for null first.
     */
    private AVFramePlayer mAVFramePlayer;
    private List<RecordItem> mCachedRecordItems;
    private Quaternion mCachedGestureQuaternion;
    private SamplingManager mSamplingManager;
    /**
     * Zero means no position is pending; onPrepared seeks only for a non-zero value, so a position
     * saved at exactly 0 is not restored, which still leaves the new player at its start.
     */
    private int mPositionBeforeDestroy;
    /**
     * Kept here and not only on the player, so loadSourceFinish can apply it again to a player
     * created after the speed was set.
     */
    private float mPlaySpeed = 1;

    private IBulletTimeContract.BulletTimePlayerPresenter mPresenter;

    public BulletTimePlayerView(Context context) {
        super(context);
    }

    public BulletTimePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulletTimePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getContext().getApplicationContext());
        // The player factory is handed over here, but mAVFramePlayer is only assigned later, when
        // the renderer actually asks the factory for a player.
        renderer.init(getRenderInitEffectStrategy(), createPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        return renderer;
    }

    @Override
    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                // Pausing first means edit mode stays paused after loading, since only the preview
                // branch below resumes.
                mRenderer.getTextureHolder().getPlayerDelegate().pause();

                mRenderer.getTextureHolder().getPlayerDelegate().setLooping(true);

                // Restores the view direction that destroyResources saved, so the user keeps
                // looking where they were before the player was rebuilt.
                if (mCachedGestureQuaternion != null) {
                    mRenderModel.getLayerAt(0).setOrientation(mCachedGestureQuaternion);
                }

                mAVFramePlayer.getINSPreviewer().setEnableOST(false);

                // Only preview mode starts playback automatically; edit mode stays paused until
                // the user acts. The stored speed is reapplied in both modes because the player
                // may be new.
                if (mMode == MODE_PREVIEW) {
                    mAVFramePlayer.resume();
                }
                mAVFramePlayer.setSpeed(mPlaySpeed);

                setLoadingSource(false);
            }

            @Override
            public void loadSourceError(SourceException e) {
                setLoadingSource(false);
            }
        });
        // Runs once the listener is in place: it sizes the surface and points the sampling manager
        // at the renderer's current player delegate and model.
        createPanoramaOtherSources();
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                // Forces a texture update so the freshly prepared player's first frame is drawn
                // even before new frames arrive.
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                iSurfacePlayer.start();
                // isLooping() is overridden to return false here; recording later turns looping
                // off and back on through the delegate directly.
                iSurfacePlayer.setLooping(isLooping());
                if (mPositionBeforeDestroy != 0) {
                    // Applies the position saved in destroyResources once, then clears it so a
                    // later prepare does not jump back to it.
                    mAVFramePlayer.seekTo(mPositionBeforeDestroy);
                    mPositionBeforeDestroy = 0;
                }
            }
        });
    }

    @Override
    public boolean isLogoEnabledDefault() {
        return false;
    }

    @Override
    public boolean isAntishakeEnabledDefault() {
        return true;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Reads the export watermark setting, treating a missing preference as enabled.
        mIsWatermarkEnabled = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    public void setMode(@Mode int mode) {
        mMode = mode;
    }

    public void setCachedRecordItems(List<RecordItem> items) {
        // A null list is ignored and leaves any earlier cache in place; a non-null list goes to
        // the live player now, or to the next player the factory makes.
        if (items != null) {
            mCachedRecordItems = items;
            if (mAVFramePlayer != null && mCachedRecordItems != null) {
                mAVFramePlayer.resumeRecordItems(mCachedRecordItems);
            }
        }
    }

    public Quaternion getGestureQuaternion() {
        // Assumes the render model and its first layer exist, unlike destroyResources, which
        // checks both.
        return mRenderModel.getLayerAt(0).getOrientation();
    }

    public void checkRecordItem(long start, long end) {
        if (mAVFramePlayer != null) {
            mAVFramePlayer.checkRecordItem(start, end);
        }
    }

    @Override
    public void destroyResources() {

        // State is read before the player is destroyed, because afterwards the orientation, record
        // items and position are gone; the factory, load and prepared callbacks restore them
        // later.
        if (mRenderModel != null && mRenderModel.getLayerAt(0) != null) {
            mCachedGestureQuaternion = mRenderModel.getLayerAt(0).getOrientation();
        }

        if (mAVFramePlayer != null) {
            mCachedRecordItems = mAVFramePlayer.getRecordItems();
        }

        if (mAVFramePlayer != null) {
            mPositionBeforeDestroy = mAVFramePlayer.getCurrentPosition();

            // Preview is stopped before destroy only when the player is in Preview operation mode.
            if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                mAVFramePlayer.stopPreview();
            }
            mAVFramePlayer.destroy();
        }
        super.destroyResources();
    }

    @Override
    public void play(ISource source, AirWork airWork, String videoUrl, boolean isPano, RestoreStateParams rsp) {
        // Converts the offset only for sources that have one and whose width is exactly four times
        // their height, for example 4000 by 1000; a 2000 by 1000 source keeps its offset as is.
        if (source.hasOffset() && source.getWidth() == source.getHeight() * 4) {
            String offset = Offset.normal2One120fps(source.getOffset());
            source.updateOffset(offset);
        }
        // The restore parameters are not forwarded, so any restored state comes from this view's
        // own cached fields.
        super.play(source, airWork, videoUrl, isPano, null);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new SlomoStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gc = super.createGestureController();
        // Turns on gesture control, including vertical dragging, so the user can freely turn the
        // panorama during playback.
        gc.setEnabled(true);
        gc.setVerticalEnabled(true);
        return gc;
    }

    @Override
    public void resume() {
        // In edit mode a pause the user made sticks: external resume calls are ignored until the
        // user plays again.
        if (mMode == MODE_EDIT && mIsUserPaused) {
            return;
        }
        super.resume();
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the player like destroyResources does, but keeps no orientation, items or
        // position for a later rebuild.
        if (mAVFramePlayer != null) {
            if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                mAVFramePlayer.stopPreview();
            }
            mAVFramePlayer.destroy();
        }
    }

    public void setPlaySpeed(float speed) {
        mPlaySpeed = speed;
        if (mAVFramePlayer != null) {
            mAVFramePlayer.setSpeed(speed);
        }
    }

    public float getPlaySpeed() {
        return mPlaySpeed;
    }

    public void startRecord() {
        if (mAVFramePlayer != null) {
            // Looping is off while recording so the recording does not wrap past the end of the
            // video; stopRecord turns it back on.
            mPlayerDelegate.setLooping(false);
            mAVFramePlayer.startRecord();
        }
    }

    public void stopRecord() {
        if (mAVFramePlayer != null) {
            mPlayerDelegate.setLooping(true);
            mAVFramePlayer.stopRecord();
        }
    }

    public RecordItem deleteCurrentRecordItem() {
        // Returns null when no player exists yet, the same result a caller sees when the player
        // has nothing to delete.
        return mAVFramePlayer == null ? null : mAVFramePlayer.deleteRecordItem();
    }

    public void setBGMItem(String bgm, float volum, long duration) {
        if (mAVFramePlayer != null) {
            mAVFramePlayer.setBGMItem(bgm, volum, duration);
        }
    }

    public void captureScreen(CaptureConfig config) {
        mRenderer.captureScreen(config);
    }

    // region Other Sources
    private void createPanoramaOtherSources() {
        setSurfaceLayout(mScreenResolution);

        // Every callback returns false or does nothing, so this listener consumes no gesture and
        // leaves handling to other touch logic.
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

        // One sampling manager lives as long as the view; on later loads it is reset to the
        // current player delegate and render model instead of being rebuilt.
        if (mSamplingManager == null) {
            mSamplingManager = new SamplingManager(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        } else {
            mSamplingManager.reset(
                    mRenderer.getTextureHolder().getPlayerDelegate(),
                    mRenderer.getRenderModel()
            );
        }
    }

    private void setSurfaceLayout(ScreenResolution screenRatio) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The longest side is the screen's shorter dimension minus 32 dp; for a 1080 by 2340
        // screen at density 3 that is 1080 minus 96, or 984 pixels.
        int maxLength = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - SystemUtils.dp2px(32.0f);
        int outPutWidth, outPutHeight;
        switch (screenRatio) {
            case _16X9:
                outPutWidth = maxLength;
                // With maxLength 984 this gives 984 times 9 over 16, or 553.5, cast down to 553;
                // the 4:3 case gives 738, and any other ratio gives a square.
                outPutHeight = (int) (outPutWidth * 9.0f / 16.0f);
                break;
            case _4X3:
                outPutWidth = maxLength;
                outPutHeight = (int) (outPutWidth * 3.0f / 4.0f);
                break;
            default:
                outPutWidth = maxLength;
                outPutHeight = maxLength;
                break;
        }
        setPanoramaViewResolution(outPutWidth, outPutHeight);
    }

    private void setPanoramaViewResolution(int outputWidth, int outputHeight) {
        Insta360Log.d(TAG, "width:" + outputWidth + " height:" + outputHeight);
        // Changes the existing layout params in place, so the panorama view must already have
        // layout params, for example by being attached to a parent.
        ViewGroup.LayoutParams layoutParams = mPanoramaView.getLayoutParams();
        layoutParams.width = outputWidth;
        layoutParams.height = outputHeight;
        mPanoramaView.setLayoutParams(layoutParams);
    }
    // endregion

    private IPlayerFactory createPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback callback) {
                // Each call replaces the field, so the view always controls the newest player, and
                // cached record items are put back before any playback begins.
                mAVFramePlayer = new AVFramePlayer(callback);
                if (mCachedRecordItems != null && !mCachedRecordItems.isEmpty()) {
                    mAVFramePlayer.resumeRecordItems(mCachedRecordItems);
                }
                // Player events are passed on to the presenter only while one is set; events that
                // occur before then are lost.
                mAVFramePlayer.setOnModeChangedListener(new AVFramePlayer.OnModeChangedListener() {
                    @Override
                    public void onNewItem(AVFramePlayer.OperationMode oM, int index) {
                        if (mPresenter != null) {
                            mPresenter.onNewItem(oM, index);
                        }

                    }

                    @Override
                    public void startChanged(AVFramePlayer.OperationMode oM) {
                        if (mPresenter != null) {
                            mPresenter.startChanged(oM);
                        }
                    }

                    @Override
                    public void positionChanged(AVFramePlayer.OperationMode oM) {
                        if (mPresenter != null) {
                            // Adds the view's current position and total duration, so the
                            // presenter can update progress without asking the view for them.
                            mPresenter.positionChanged(oM, getVideoCurrentPosition(), getVideoTotalDuration());
                        }
                    }

                    @Override
                    public void stopChanged(AVFramePlayer.OperationMode oM, boolean finished) {
                        if (mPresenter != null) {
                            mPresenter.stopChanged(oM, finished, getVideoCurrentPosition(), getVideoTotalDuration());
                        }
                    }

                    @Override
                    public void fixRecordEnd(long recordEnd) {
                        if (mPresenter != null) {
                            // Passes the total duration along with the corrected end, so the
                            // presenter can place the end on the video's timeline.
                            mPresenter.fixRecordEnd(recordEnd, getVideoTotalDuration());
                        }
                    }
                });
                return mAVFramePlayer;
            }
        };
    }

    public void setBulletTimePlayerPresenter(IBulletTimeContract.BulletTimePlayerPresenter presenter) {
        // May be set to null, after which player events are no longer passed on.
        mPresenter = presenter;
    }
}
