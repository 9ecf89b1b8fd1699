/*
 * Plays a free-capture edit as one continuous preview: each section is a begin/end fraction of a
 * single source video, and the sections are played back to back through an AVFramePlayer at their
 * own speeds, with optional background music. setPlayerData must run first, because creating
 * resources, building the player factory and sizing the layout all read the sections, full
 * duration, resolution and sampling manager it stores. After the source loads, the player switches
 * to export preview, and each position change updates the host's progress callback and applies the
 * remapped animation state for that moment. getSaveData packs the same state, plus music settings,
 * back into a Bundle for export.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melsatra.arvpreviewer.INSPreviewer;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360.ui.view.popupwindow.MusicChoosePopupWindow;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class FreeCapturePreviewPlayerView extends BasePlayerView {
    private static final Logger sLogger = Logger.getLogger(FreeCapturePreviewPlayerView.class);

    /**
     * Implemented by the host to mirror playback: a 0–1 fraction for a slider thumb, the raw
     * position and duration, and a notice when background audio is about to start.
     */
    public interface OnFreeCapturePreviewCallback {
        public void setThumbValue(float value);

        public void setAudioProgress();

        public void setTimeProgress(long position, long duration);
    }

    /**
     * Created only inside the factory's makePlayer, so it stays null until the renderer asks for a
     * player; the listeners and destroy paths below use it after that.
     */
    private AVFramePlayer mAVFramePlayer;
    private ArrayList<Section> mSections;
    private ScreenResolution mScreenResolution;
    /**
     * Full source length; every section begin/end fraction is multiplied by it to get
     * source-timeline positions.
     */
    private long mAllVideoDuration;
    private SamplingManager mSamplingManager;
    /**
     * Watermark offsets, recomputed by setPanoramaViewResolution as half the surplus of the
     * panorama surface over the visible frame.
     */
    private int mXOffset;
    private int mYOffset;
    private OnFreeCapturePreviewCallback mPreviewCallback;

    //音乐显示标题字段
    private String mMusicName;


    public FreeCapturePreviewPlayerView(Context context) {
        super(context);
    }

    public FreeCapturePreviewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeCapturePreviewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreviewCallback(OnFreeCapturePreviewCallback previewCallback) {
        this.mPreviewCallback = previewCallback;
    }

    // 传递需要的数据
    public void setPlayerData(Bundle args) {
        // The keys match those getSaveData writes, so its Bundle can be fed back in here.
        mScreenResolution = (ScreenResolution) args.getSerializable("screenResolution");
        mSections = (ArrayList<Section>) args.getSerializable("sections");
        mSamplingManager = (SamplingManager) args.getSerializable("samplingManager");
        mAllVideoDuration = args.getLong("videoDuration");
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Defaults to true when the preference has never been stored.
        mIsWatermarkEnabled = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getContext().getApplicationContext());
        // Passing this view's own factory makes the renderer use the AVFramePlayer built in
        // createPlayerFactory.
        renderer.init(getRenderEffectStrategy(), createPlayerFactory(), getRenderModel(renderer.getId()),
                getRenderScreen(renderer.getId()));
        return renderer;
    }

    @Override
    protected void createResources() {
        super.createResources();
        // Runs after the base resources exist and needs mSections, mAllVideoDuration and
        // mSamplingManager already set by setPlayerData.
        convertSamplingData();
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Camera dragging stays off; single taps are handled by the listener set in
        // createPanoramaOtherSources instead.
        return false;
    }

    @Override
    public boolean isVREnabled() {
        return false;
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer surfacePlayer) {
                // The preview starts as soon as it is prepared and keeps looping until paused or
                // destroyed.
                surfacePlayer.start();
                surfacePlayer.setLooping(true);

                // 获取音乐数据
                MusicChoosePopupWindow.getDataFromLocal(getContext());
                // 设置音乐
                if (MusicChoosePopupWindow.getMusic() != null) {
                    Music music = MusicChoosePopupWindow.getMusic();
                    // Fraction of the track at which playback should start, turned into a time
                    // offset below.
                    float percent = MusicChoosePopupWindow.getOffset();
                    float volume = MusicChooseLocalConfig.getVolumeFromLocal();

                    mMusicName = music.getTitle();

                    String tempFile = music.getTempFile(getContext());
                    if (!TextUtils.isEmpty(tempFile)) {
                        // E.g. a 180000-long track with percent 0.25 starts at 45000.
                        long offset = (long) (music.getDuration() * percent);

                        if (mPreviewCallback != null) {
                            mPreviewCallback.setAudioProgress();
                        }

                        // A stored volume of exactly 0 is replaced by 0.001 before it reaches the
                        // player; getSaveData still exports the raw stored value.
                        if (volume == 0) {
                            volume = 0.001f;
                        }

                        mAVFramePlayer.setBGMItem(tempFile, volume, offset);
                        // The start offset was already handed over in setBGMItem, so playback is
                        // started from 0 here.
                        mAVFramePlayer.getINSBGMControler().startPlay(0);
                    }
                }
            }
        });
    }

    @Override
    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                // The delegate is paused and set to loop, then the AVFramePlayer switches to
                // export preview, the only mode in which positionChanged reports progress and
                // applies animation states.
                mRenderer.getTextureHolder().getPlayerDelegate().pause();
                mRenderer.getTextureHolder().getPlayerDelegate().setLooping(true);

                // 全体预览
                mAVFramePlayer.startExportPreview();
                setLoadingSource(false);
            }

            @Override
            public void loadSourceError(SourceException exception) {
                // On failure only the loading flag is cleared; no preview is started.
                setLoadingSource(false);
            }
        });

        // Sizes the view and installs the tap listener each time this load listener is applied.
        createPanoramaOtherSources();
    }

    @Override
    public void play(ISource source, AirWork airWork, String videoUrl, boolean isUserSaved, RestoreStateParams restoreStateParams) {
        // Restore parameters are dropped by passing null, so any saved playback state is not
        // reapplied.
        super.play(source, airWork, videoUrl, isUserSaved, null);
        if (mSamplingManager != null) {
            // Rebinds sampling to the new player delegate and render model so animation states
            // drive the current render.
            mSamplingManager.reset(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAVFramePlayer != null) {
            // stopPreview is called only while in Preview mode; destroy follows in every case.
            if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                mAVFramePlayer.stopPreview();
            }
            mAVFramePlayer.destroy();
        }
    }

    @Override
    public void destroyResources() {
        if (mAVFramePlayer.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
            mAVFramePlayer.stopPreview();
        }
        mAVFramePlayer.destroy();
        super.destroyResources();
    }

    @Override
    protected int getWatermarkXOffset() {
        return mXOffset;
    }

    @Override
    protected int getWatermarkYOffSet() {
        return mYOffset;
    }

    protected void createPanoramaOtherSources() {
        setSurfaceLayout(mScreenResolution);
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
                // A single tap toggles between pause and resume of the whole preview.
                if (mAVFramePlayer.isPlaying()) {
                    mAVFramePlayer.pause();
                } else {
                    mAVFramePlayer.resume();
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
        // Binds sampling to the current player delegate and render model after layout is set.
        mSamplingManager.reset(mRenderer.getTextureHolder().getPlayerDelegate(), mRenderer.getRenderModel());
    }

    /**
     * Moves each sampled animation state from the source timeline to the concatenated preview
     * timeline, editing the state objects in place, then replaces the manager's list with the
     * result. E.g. full length 10000, first section 0.2–0.5: a sample at 3000 becomes 0 + (3000 −
     * 2000) = 1000; if that section's getDuration is 0.3, the running offset becomes 3000, so in a
     * second section 0.7–0.9 a sample at 8000 becomes 3000 + (8000 − 7000) = 4000.
     */
    private void convertSamplingData() {
        ArrayList<AnimationState> list = new ArrayList<>();
        long preAllTime = 0;

        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            long begin = (long) (mAllVideoDuration * section.getBegin());
            long end = (long) (mAllVideoDuration * section.getEnd());
            List<AnimationState> tempList = mSamplingManager.getAnimationStatesBetweenTime(begin, end);
            for (AnimationState animationState : tempList) {
                // Offset within the current section plus the preview time already used by earlier
                // sections.
                long time = (long) (preAllTime + (animationState.getTime() - begin));
                animationState.setTime(time);
                list.add(animationState);
            }
            preAllTime += section.getDuration() * mAllVideoDuration;
        }
        mSamplingManager.setAnimationStates(list);
    }

    public Bundle getSaveData() {
        Bundle bundle = new Bundle();

        // mUrl is the source path set by the base view during play.
        bundle.putString("pano_fragment_source_file_path", mUrl);
        bundle.putSerializable("animationStates", mSamplingManager.getAnimationStates());

        Music music = MusicChoosePopupWindow.getMusic();
        float percent = MusicChoosePopupWindow.getOffset();
        float volume = MusicChooseLocalConfig.getVolumeFromLocal();

        // Without chosen music (null-checked as in onPrepared) the URL stays empty, which the
        // export takes as no background music.
        String bgmUrl = "";
        long bgmOffset = 0;
        if (music != null) {
            bgmUrl = music.getTempFile(getContext());
            bgmOffset = (long) (music.getDuration() * percent);
        }
        bundle.putString("bgmUrl", bgmUrl);
        bundle.putLong("bgmOffset", bgmOffset);
        // Raw stored volume, without the 0.001 substitution applied in onPrepared.
        bundle.putFloat("bgmWeight", volume);
        bundle.putLong("videoDuration", mAllVideoDuration);
        bundle.putSerializable("sections", mSections);
        bundle.putSerializable("screenResolution", mScreenResolution);
        return bundle;
    }

    public AVFramePlayer getAVFramePlayer() {
        return mAVFramePlayer;
    }

    public String getMusicName() {
        return mMusicName;
    }

    /**
     * 实现内置播放器
     */
    protected IPlayerFactory createPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                // Each call builds a fresh AVFramePlayer and overwrites the field, which the load,
                // tap and destroy paths then use.
                mAVFramePlayer = new AVFramePlayer(playerCallback);
                mAVFramePlayer.setOnModeChangedListener(new AVFramePlayer.OnModeChangedListener() {
                    @Override
                    public void startChanged(AVFramePlayer.OperationMode mode) {

                    }

                    @Override
                    public void positionChanged(AVFramePlayer.OperationMode mode) {
                        if (mode == AVFramePlayer.OperationMode.ExportPreview) {
                            // E.g. position 2500 of duration 10000 gives a thumb value of 0.25.
                            float process = mAVFramePlayer.getCurrentPosition() * 1.0f / mAVFramePlayer.getDuration();
                            if (mPreviewCallback != null) {
                                mPreviewCallback.setThumbValue(process);
                                mPreviewCallback.setTimeProgress(mAVFramePlayer.getCurrentPosition(), mAVFramePlayer.getDuration());
                            }
                            // Applies the remapped sampling state for the current preview
                            // position, so the view follows the timeline built in
                            // convertSamplingData.
                            mSamplingManager.applyAnimationState(mAVFramePlayer.getCurrentPosition());
                        }
                    }

                    @Override
                    public void stopChanged(AVFramePlayer.OperationMode mode, boolean isEnd) {

                    }

                    @Override
                    public void onNewItem(AVFramePlayer.OperationMode mode, int which) {
                        // which indexes mSections in the same order makeMediaItem built the items,
                        // so each section's speed is set as it starts.
                        Section section = mSections.get(which);
                        mAVFramePlayer.getINSPreviewer().setPlaybackSpeed(section.getSpeed());
                    }

                    @Override
                    public void fixRecordEnd(long position) {

                    }
                });
                // One media item per section, in section order.
                mAVFramePlayer.setMediaItem(makeMediaItem());
                return mAVFramePlayer;
            }
        };
    }

    private INSPreviewer.MediaItem[] makeMediaItem() {
        INSPreviewer.MediaItem[] items = new INSPreviewer.MediaItem[mSections.size()];
        for (int i = 0; i < mSections.size(); i++) {
            INSPreviewer.MediaItem item = new INSPreviewer.MediaItem();
            sLogger.d("mVideoDuration:" + mAllVideoDuration + " B:" + mSections.get(i).getBegin() + " E:" + mSections.get(i).getEnd());
            // E.g. full length 10000 with begin 0.2 and end 0.5 gives 2000 to 5000; the casts
            // truncate any fraction.
            item.startTime = (long) (mAllVideoDuration * mSections.get(i).getBegin());
            item.endTime = (long) (mAllVideoDuration * mSections.get(i).getEnd());
            item.align = INSPreviewer.MediaItem.Align.Video;
            items[i] = item;
        }
        return items;
    }

    private void setSurfaceLayout(ScreenResolution resolution) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter screen side, so the frame size is the same in portrait and landscape.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height;
        switch (resolution) {
            case _16X9: {
                // E.g. width 1080 gives 1080 × 9 / 16 = 607.5, truncated to 607.
                height = (int) (width * 9f / 16);
                break;
            }
            case _4X3: {
                height = (int) (width * 3f / 4);
                break;
            }
            case _9X16: {
                // Portrait frames use a fixed 452 dp height and derive the width from it instead
                // of from the screen; e.g. 1356 px gives 1356 × 9 / 16 = 762.
                float realHeight = SystemUtils.dp2px(452);
                width = (int) (realHeight * 9 / 16);
                height = (int) realHeight;
                break;
            }
            default:
                // Any other resolution gets a square frame.
                height = width;
                break;
        }
        setPanoramaViewResolution(width, height);
    }

    private void setPanoramaViewResolution(int width, int height) {
        sLogger.d("width:" + width + " height:" + height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Existing layout params are reused and resized; new ones are made only when none are set.
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);

        FrameLayout.LayoutParams surParams = (FrameLayout.LayoutParams) mPanoramaView.getLayoutParams();

        int panoramaHeight = height;
        // The panorama surface is 16:9 at the frame's height, so it can be wider than this view;
        // e.g. a 1080×810 frame gives a 1440×810 surface.
        int panoramaWidth = height * 16 / 9;
        if (surParams == null) {
            surParams = new FrameLayout.LayoutParams(panoramaWidth, panoramaHeight);
        } else {
            surParams.width = panoramaWidth;
            surParams.height = panoramaHeight;
        }
        surParams.gravity = Gravity.CENTER_HORIZONTAL;
        mPanoramaView.setLayoutParams(surParams);
        // For that 1440×810 surface over a 1080 frame the X offset is (1440 − 1080) / 2 = 180; the
        // Y offset is always 0 because the surface height equals the frame height.
        mXOffset = (panoramaWidth - width) / 2;
        mYOffset = (panoramaHeight - height) / 2;
    }
}
