/*
 * A screen for building a free-capture edit of a cached panoramic work: the user records sections
 * by steering the view while the clip plays, previews the result, picks background music and can
 * switch to automatic tracking. onCreate reads the cached work, builds the player view and the
 * presenter, restores saved state and starts playback. Widget callbacks from the seek bar, control
 * bar, speed view and track view go to the presenter, which calls back into the view methods here
 * to drive the frame player and update the controls. Player events arrive through
 * mFreeCaptureCallback, which adjusts sections and sampling and then calls the activity's own
 * startChanged, positionChanged and stopChanged to enable, disable, show or hide controls for the
 * current mode.
 */
package com.melsatra.insta360one.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.mvp.contract.IFreeCaptureContract;
import com.melsatra.insta360one.mvp.presenter.FreeCapturePresenter;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.base.NoOrientationControl;
import com.melsatra.insta360one.ui.freecapture.mode.Music;
import com.melsatra.insta360one.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360one.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360one.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360one.ui.view.AirSpeedView;
import com.melsatra.insta360one.ui.view.CoverView;
import com.melsatra.insta360one.ui.view.FCControlBar;
import com.melsatra.insta360one.ui.view.FCSeekBar;
import com.melsatra.insta360one.ui.view.TrackView;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.FreeCapturePlayerView;
import com.melsatra.insta360one.ui.view.popupwindow.MusicChoosePopupWindow;
import com.melsatra.insta360one.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the contract view together with the listener interfaces of the seek bar, control bar,
 * track view and speed view, so this one object receives every widget callback and passes most of
 * them to the presenter.
 */
@LayoutId(R.layout.activity_freecapture)
@NoOrientationControl
public class FreeCaptureActivity extends BaseActivity
        implements IFreeCaptureContract.View, FCSeekBar.OnThumbChangedListener, FCControlBar.OnValueChangedListener, FCControlBar.OnDataProvider, TrackView.OnTrackViewCallback, AirSpeedView.OnChangeSpeedListener {

    private static final Logger sLogger = Logger.getLogger(FreeCaptureActivity.class);

    /**
     * Read from the file manager's cache in onCreate. When it is null, the activity finishes
     * before anything else is set up.
     */
    private AirWork mAirWork;
    /**
     * Assigned only in setPresenter. initData calls start on it right after constructing the
     * presenter, so it relies on that constructor having handed itself back through setPresenter.
     */
    private IFreeCaptureContract.Presenter mPresenter;

    @Bind(R.id.freeCapture_fragment_container)
    FrameLayout mFragmentContainer;
    @Bind(R.id.freeCapture_coverview)
    CoverView mCoverView;
    @Bind(R.id.freeCapture_trackview)
    TrackView mTrackView;
    @Bind(R.id.freeCapture_btn_goback)
    ImageView mBtnGoBack;
    @Bind(R.id.freeCapture_btn_change_rate)
    Button mBtnChangeRate;
    @Bind(R.id.freeCapture_btn_voice_none)
    RadioButton mBtnMusic1;
    @Bind(R.id.freeCapture_btn_voice)
    RadioButton mBtnMusic2;
    /**
     * Points to whichever of the two music buttons is currently shown. initData and setBGM switch
     * it, and the code that shows, hides or enables the music control goes through this field
     * rather than either button.
     */
    RadioButton mBtnMusic;
    @Bind(R.id.freeCapture_btn_preview)
    Button mBtnPreview;
    @Bind(R.id.freeCapture_btn_auto_track)
    RadioButton mBtnAutoTrack;
    @Bind(R.id.freeCapture_tv_time)
    RadioButton mBtnTimeShow;
    @Bind(R.id.freeCapture_tv_time2)
    RadioButton mBtnTimeShow2;
    @Bind(R.id.freeCapture_layout_toolbar)
    RelativeLayout mLayoutToolBar;
    @Bind(R.id.freeCapture_fc_seekbar)
    FCSeekBar mFCSeekBar;
    @Bind(R.id.freeCapture_fc_controlbar)
    FCControlBar mFcControlBar;
    @Bind(R.id.freeCapture_btn_delete_section)
    Button mBtnDeleteSection;
    @Bind(R.id.freeCapture_btn_play)
    Button mBtnPlay;
    @Bind(R.id.freeCapture_btn_track_capture)
    Button mBtnTrackCapture;
    @Bind(R.id.freeCapture_tv_tips)
    TextView mTvTips;
    @Bind(R.id.freeCapture_layout_toast)
    LinearLayout mToastView;
    @Bind(R.id.freeCapture_speedview)
    AirSpeedView mSpeedView;

    @Bind(R.id.guide_check_box)
    CheckBox mGuideCheckBox;
    @Bind(R.id.free_capture_guide)
    View mGuideView;
    @Bind(R.id.guide_text)
    TextView mGuideText;

    /**
     * Created in initData and added into the fragment container. Almost every view method reaches
     * the frame player, renderer, controllers and sampling manager through it.
     */
    private FreeCapturePlayerView mFreeCapturePlayerView;
    /**
     * Taken from the launching intent's "videoPath" extra. It is returned by getVideoPath and
     * passed on to the preview page.
     */
    private String mVideoPath;

    /**
     * Set in onPause from the popup's showing state, so that onResume resumes the popup only if it
     * was open when the activity paused.
     */
    private boolean mMusicChooseWindowShowing = false;
    private MusicChoosePopupWindow mMusicChoosePopupWindow;

    /**
     * Each tip flag makes its tip show at most once per activity instance. The first is the
     * recording tip shown in initData; the second is the vision tip shown on the first control-bar
     * drag.
     */
    private boolean mTip1Appeared = false;
    private boolean mTip2Appeared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);

        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // Finishing inside onCreate makes the platform go straight to onDestroy without onResume
        // or onPause. mPresenter and the player view are therefore still null, and onDestroy's
        // null check skips teardown.
        if (mAirWork == null) {
            sLogger.e("cacheAirWork is null");
            finish();
            return;
        }
        // if fps >= 55, remove slowest
        if (mAirWork.getFps() >= 55) {
            mSpeedView.setSlowestValue(AirSpeedView.SpeedValue.SLOW);
        }
        // Lets the guide text scroll when it is longer than its box.
        mGuideText.setMovementMethod(ScrollingMovementMethod.getInstance());
        initData();

        // Needs the presenter and the player view created by initData, and runs before playAirWork
        // starts playback.
        mPresenter.resumeActivityStatus();

        mFreeCapturePlayerView.playAirWork(mAirWork);

        UmengFreeCaptureAnalytics.enterFreeCapturePage(mAirWork.getDuration());
    }

    protected void initData() {
        mFreeCapturePlayerView = new FreeCapturePlayerView(this);
        // The callback is attached before the presenter starts, so player events from then on
        // reach this activity.
        mFreeCapturePlayerView.setOnFreeCaptureCallback(mFreeCaptureCallback);
        mVideoPath = getIntent().getStringExtra("videoPath");
        // The constructed presenter is not stored here. The activity keeps it only through the
        // setPresenter call.
        new FreeCapturePresenter(this, mAirWork);
        mPresenter.start();

        mFragmentContainer.addView(mFreeCapturePlayerView);
        mFcControlBar.setOnDataProvider(this);
        mFcControlBar.setOnValueChangedListener(this);
        mFCSeekBar.setOnThumbChangedListener(this);
        mSpeedView.setOnChangeSpeedListener(this);
        mTrackView.setOnTrackViewCallback(this);

        // Of these listener methods, only the two load-status callbacks act. Each posts to the UI
        // thread before touching the loading dialog.
        mFreeCapturePlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                // Only a change to the loading state posts an update, which shows the dialog. A
                // change to not-loading does nothing here.
                if (mFreeCapturePlayerView.isLoadingExtraData()) {
                    FreeCaptureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPresenter != null && mFreeCapturePlayerView != null) {
                                updateLoadingView(mFreeCapturePlayerView.isLoadingExtraData());
                            }
                        }
                    });
                }
            }

            @Override
            public void onVideoProgressChanged(long l, long l1) {

            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Source load changes post an update in both directions, so the dialog is shown
                // while loading and hidden afterwards.
                FreeCaptureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPresenter != null && mFreeCapturePlayerView != null) {
                            updateLoadingView(mFreeCapturePlayerView.isLoadingSource());
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int i, int i1) {

            }
        });
        // The screen starts with the no-music button as the visible music control. setBGM swaps
        // the two buttons once music is chosen.
        mBtnMusic2.setVisibility(View.INVISIBLE);
        mBtnMusic = mBtnMusic1;

        // The first tip goes into the shared toast. It is hidden again when a control-bar drag
        // stops or when auto tracking is switched off.
        if (!mTip1Appeared) {
            mTvTips.setText(R.string.free_capture_record_tips);
            mToastView.setVisibility(View.VISIBLE);
            mTip1Appeared = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFreeCapturePlayerView.onResume();
        // The popup is resumed only if onPause found it showing.
        if (mMusicChoosePopupWindow != null && mMusicChooseWindowShowing) {
            mMusicChoosePopupWindow.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused in every mode except Preview. The player view and its frame player
        // are null-checked because onPause can run after a partial setup.
        if (mFreeCapturePlayerView != null && mFreeCapturePlayerView.getAVFramePlayer() != null
                && mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() != AVFramePlayer.OperationMode.Preview) {
            mFreeCapturePlayerView.pause(true);
        }
        if (mMusicChoosePopupWindow != null) {
            if (mMusicChoosePopupWindow.isShowing()) {
                // The showing state is recorded before the popup is paused, and only while it is
                // showing.
                mMusicChooseWindowShowing = mMusicChoosePopupWindow.isShowing();
                mMusicChoosePopupWindow.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs only when setup got as far as the presenter. Status is saved first, then
        // the player view is destroyed, and the presenter is destroyed last.
        if (mPresenter != null) {
            mPresenter.saveActivityStatus();
            mFreeCapturePlayerView.onDestroy();
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(IFreeCaptureContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Cancelling the loading dialog closes the whole activity, not just the dialog.
     */
    private void updateLoadingView(boolean isLoading) {
        if (isLoading) {
            showLoading(true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FreeCaptureActivity.this.finish();
                }
            });
        } else {
            hideLoading();
        }
    }

    /**
     * The back key goes to the presenter, the same as the on-screen back button, instead of
     * finishing directly.
     */
    @Override
    public void onBackPressed() {
        mPresenter.goBack();
    }

    @OnClick({R.id.freeCapture_btn_goback})
    public void onBtnGoBackClicked() {
        mPresenter.goBack();
    }

    @OnClick({R.id.freeCapture_btn_preview})
    public void onBtnPreviewClicked() {
        if (mFreeCapturePlayerView == null || mPresenter == null) {
            return;
        }
        // Analytics receive the record item count only when the frame player has a list. The
        // preview request itself is sent either way.
        if (mFreeCapturePlayerView.getAVFramePlayer().getRecordItems() != null) {
            UmengFreeCaptureAnalytics.enterPreviewPage(mFreeCapturePlayerView.getAVFramePlayer().getRecordItems().size());
        }

        // The presenter receives the real-time video duration, the total duration and the sampling
        // manager, which together describe what was recorded.
        mPresenter.startFreeCapturePreviewActivity(mFreeCapturePlayerView.getAVFramePlayer().getRTVideoDuration(),
                mFreeCapturePlayerView.getVideoTotalDuration(),
                mFreeCapturePlayerView.getSamplingManager());
    }

    @OnClick({R.id.freeCapture_btn_voice})
    public void onBtnVoiceClicked() {
        // Both music buttons send the same request with the current operation mode, so whichever
        // one is visible behaves the same.
        mPresenter.onChooseMusicClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode());
    }

    @OnClick({R.id.freeCapture_btn_voice_none})
    public void onBtnVoiceNoneClicked() {
        mPresenter.onChooseMusicClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode());
    }

    @OnClick({R.id.freeCapture_btn_change_rate})
    public void onBtnChangeRateClicked() {
        // The player view's display metrics go to the presenter, which replies through
        // changeScreenResolution.
        mPresenter.onPreviewRatioClicked(mFreeCapturePlayerView.getResources().getDisplayMetrics());
    }

    @OnClick({R.id.freeCapture_btn_auto_track})
    public void onBtnAutoTrackClicked() {
        // This button only turns tracking on. Leaving tracking mode is handled by other paths
        // through the presenter.
        mPresenter.setAutoTrackState(true);
    }

    @OnClick({R.id.freeCapture_btn_track_capture})
    public void onBtnTrackCaptureClicked() {
        mPresenter.onTrackCaptureClicked();
    }

    @OnClick({R.id.freeCapture_btn_play})
    public void onBtnPlayClicked() {
        // The presenter gets the current mode and whether the frame player can still record, and
        // it decides between starting and stopping.
        mPresenter.onPlayClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode(), mFreeCapturePlayerView.getAVFramePlayer().canRecord());
    }

    @OnClick({R.id.freeCapture_btn_delete_section})
    public void onBtnDeleteSectionClicked() {
        mPresenter.onDeleteSectionClicked();
    }

    @OnClick(R.id.guide_close)
    public void onGuideCloseBtnClick() {
        // Close always passes true, while the confirm button below passes true only when the check
        // box is unchecked.
        mPresenter.dismissFreeCaptureGuide(true);
    }

    @OnClick(R.id.guide_sure)
    public void onClicGuideSureBtn() {
        mPresenter.dismissFreeCaptureGuide(!mGuideCheckBox.isChecked());
    }

    @OnClick(R.id.guide_video_image)
    public void onClickGuideVideo() {
        mPresenter.openFreeCaptureGuideUrl(this);
    }

    private FreeCapturePlayerView.OnFreeCaptureCallback mFreeCaptureCallback = new FreeCapturePlayerView.OnFreeCaptureCallback() {
        @Override
        public void onResolutionChange(ScreenResolution screenResolution) {
            DisplayMetrics metrics = mFreeCapturePlayerView.getResources().getDisplayMetrics();
            mPresenter.changeScreenSize(screenResolution, metrics);
        }

        @Override
        public void onTrackResult(Rect rect) {
            // The tracker's result rectangle is drawn by the track view as its crop area.
            mTrackView.setCropRect(rect);
        }

        @Override
        public void onTrackFailed() {
            // A tracking failure is reported to analytics with the current record item's duration
            // (0 when there is none) before the presenter stops track capture.
            UmengFreeCaptureAnalytics.stopAutoTrackRecord(false, getCurrentRecordDuration());
            mPresenter.stopTrackCapture();
        }

        @Override
        public void onSingleTapUp() {
            // A tap toggles preview only while the track view is hidden: from None it starts
            // preview, and from Preview it stops it. Taps in any other mode, such as Record, do
            // nothing.
            if (getTrackViewVisible() != View.VISIBLE) {
                if (mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() == AVFramePlayer.OperationMode.None) {
                    mFreeCapturePlayerView.getAVFramePlayer().startPreview();
                } else if (mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                    mFreeCapturePlayerView.getAVFramePlayer().stopPreview();
                }
            }
        }

        @Override
        public void onPrepared() {
            // On prepare, speed resets to SINGLE and the music choice stored locally is loaded. If
            // one exists, it is reapplied as background music through the presenter.
            mSpeedView.setSpeed(AirSpeedView.SpeedValue.SINGLE);
            MusicChoosePopupWindow.getDataFromLocal(AirApplication.getInstance());
            if (MusicChoosePopupWindow.getMusic() != null) {
                mPresenter.setBGM(FreeCaptureActivity.this, MusicChoosePopupWindow.getMusic(), MusicChoosePopupWindow.getOffset(), MusicChoosePopupWindow.getVolume());
            }
        }

        // The control bar keeps one double[] row per range. A row normally starts at index 0, but
        // range 0 outside little-star mode uses indices 2 and 3 instead. So for distance, the
        // maximum is row[offset + 1] and the minimum is the next row's [offset + 1].
        @Override
        public double getMaxCameraDistance() {
            int currentRange = mFcControlBar.getCurrentRange();
            double[] data = mFcControlBar.getDatas()[currentRange];
            int offset = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                offset += 2;
            }

            // Example: in range 0 outside little-star mode, max distance is datas[0][3] and max
            // fov is datas[0][2]; in range 1 they are datas[1][1] and datas[1][0].
            return data[offset + 1];
        }

        @Override
        public double getMinCameraDistance() {
            int currentRange = mFcControlBar.getCurrentRange();
            // The minimum comes from the next row, so the data table must have a row after the
            // current range. In range 0 outside little-star mode, min distance is datas[1][3].
            double[] data = mFcControlBar.getDatas()[currentRange + 1];
            int offset = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                offset += 2;
            }

            return data[offset + 1];
        }

        @Override
        public double getMaxFov() {
            int currentRange = mFcControlBar.getCurrentRange();
            double[] data = mFcControlBar.getDatas()[currentRange];
            int offset = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                offset += 2;
            }

            return data[offset];
        }

        @Override
        public double getMinFov() {
            int currentRange = mFcControlBar.getCurrentRange();
            // Like min distance, min fov reads the next row, but at offset rather than offset + 1.
            // For example, range 1 gives datas[2][0].
            double[] data = mFcControlBar.getDatas()[currentRange + 1];
            int offset = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                offset += 2;
            }

            return data[offset];
        }

        @Override
        public void onNewItem(AVFramePlayer.OperationMode operationMode, int currentSpeed) {

        }

        @Override
        public void startChanged(AVFramePlayer.OperationMode operationMode) {
            if (operationMode == AVFramePlayer.OperationMode.Record) {
                // Example: position 3000 of a 12000 ms clip gives 0.25, and a zero-length section
                // is inserted at 0.25. Gestures stop steering and looping is turned off, so
                // recording ends at the clip's end.
                float currentPercent = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition() * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
                FreeCaptureActivity.this.insertCurrentSection(currentPercent);
                mFreeCapturePlayerView.getGestureController().setEnabled(false);
                mFreeCapturePlayerView.getAVFramePlayer().setLooping(false);
            } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
                // While previewing, head tracking and the renderer's controllers are off so the
                // recorded path drives the view, and the clip loops until preview stops.
                mFreeCapturePlayerView.getHeadTrackerController().setEnabled(false);
                mFreeCapturePlayerView.getRenderer().getControllerManager().setEnabled(false);
                mFreeCapturePlayerView.getAVFramePlayer().setLooping(true);
            }

            // Player-side setup runs first, then the activity updates its buttons for the new
            // mode.
            FreeCaptureActivity.this.startChanged(operationMode);
        }

        @Override
        public void positionChanged(AVFramePlayer.OperationMode operationMode) {
            long currentPosition = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition();
            float currentPercent = currentPosition * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
            // Clamps to the end. For example, 12050 of 12000 ms gives 1.0 rather than about 1.004,
            // so a section never runs past the seek bar.
            if (currentPosition >= mFreeCapturePlayerView.getAVFramePlayer().getDuration()) {
                currentPercent = 1.0f;
            }
            FreeCaptureActivity.this.positionChanged(operationMode, currentPercent);

            // During recording, each position update refreshes the time display and adds a sample
            // of the current view. During preview, the stored samples are applied at the current
            // position.
            if (operationMode == AVFramePlayer.OperationMode.Record) {
                calculateDuration(mFreeCapturePlayerView.getAVFramePlayer().getRecordVideoOriginalDuration());
                mFreeCapturePlayerView.getSamplingManager().createSampling();
            } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
                mFreeCapturePlayerView.getSamplingManager().applyAnimationState(mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition());
            }
        }

        @Override
        public void stopChanged(AVFramePlayer.OperationMode operationMode, boolean isEndPosition) {
            // The final fraction is computed before the mode's controls are restored, so the
            // recorded section ends where playback actually stopped.
            float currentPercent = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition() * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
            FreeCaptureActivity.this.stopChanged(operationMode, isEndPosition, currentPercent);

            if (operationMode == AVFramePlayer.OperationMode.Record) {
                // Stopping before the end while the track view is shown also resets the
                // track-capture button. Reaching the end is handled by onComplete instead.
                if (!isEndPosition && getTrackViewVisible() == View.VISIBLE) {
                    stopTrackCapture();
                }
                mFreeCapturePlayerView.getGestureController().setEnabled(true);
            } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
                mFreeCapturePlayerView.getHeadTrackerController().setEnabled(true);
                // Preview end restores head tracking, anti-shake and the renderer's controllers
                // that startChanged turned off.
                mFreeCapturePlayerView.setAntishakeEnabled(true);
                mFreeCapturePlayerView.getRenderer().getControllerManager().setEnabled(true);
            }
        }

        @Override
        public void onComplete(AVFramePlayer.OperationMode operationMode) {
            if (operationMode == AVFramePlayer.OperationMode.Record) {
                // Reaching the end while recording stops track capture and disables the record
                // controls, since there is no clip left to record.
                mPresenter.stopTrackCapture();
                FreeCaptureActivity.this.updateRecordBtnEnable(false);
            }
        }

        @Override
        public void fixRecordEnd(long currentPosition, long total) {
            sLogger.d("fixRecordEnd position = " + currentPosition);
            calculateDuration(mFreeCapturePlayerView.getAVFramePlayer().getRecordVideoOriginalDuration());
            mFreeCapturePlayerView.getSamplingManager().createSampling();
            float percent = currentPosition * 1.0f / total;
            if (FreeCaptureActivity.this.mCachedCurrentSection != null) {
                FreeCaptureActivity.this.mCachedCurrentSection.setEnd(percent);
            }
            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(percent);
        }

        @Override
        public void onGestureChanged() {
            mPresenter.onGestureChanged();
        }
    };

    @Override
    public void onThumbChanged(FCSeekBar seekBar, float percent, boolean isFromUser) {
        mPresenter.onThumbChanged(seekBar, percent, isFromUser);
    }

    @Override
    public void onStartDraggingThumb(FCSeekBar seekBar) {
        mPresenter.onStartDraggingThumb(seekBar);
    }

    @Override
    public void onStopDraggingThumb(FCSeekBar seekBar) {
        mPresenter.onStopDraggingThumb(seekBar);
    }

    @Override
    public void onClickSection(FCSeekBar seekBar, Section section) {
        mPresenter.onClickSection(seekBar, section);
    }

    @Override
    public void onTrimPositionChange(float v, float v1) {

    }

    @Override
    public void onValueChanged(FCControlBar controlBar, float percent, boolean fromUser) {

    }

    @Override
    public void onStartDraggingButton(FCControlBar controlBar) {
        // The vision tip appears on the first drag only, and the toast is hidden again when the
        // drag stops.
        if (!mTip2Appeared) {
            mTvTips.setText(R.string.free_capture_change_vision_tips);
            mToastView.setVisibility(View.VISIBLE);
            mTip2Appeared = true;
        }
        mPresenter.onStartDraggingButton(controlBar);
    }

    @Override
    public void onStopDraggingButton(FCControlBar controlBar) {
        mToastView.setVisibility(View.GONE);
        mPresenter.onStopDraggingButton(controlBar);
        // After a drag ends, the seek bar re-checks its sections against the new view settings.
        mFCSeekBar.checkSection();
    }

    @Override
    public void onDataChanged(FCControlBar controlBar, double percentFov, double percentDistance, int currentRange, float v) {
        mPresenter.onDataChanged(controlBar, percentFov, percentDistance, currentRange, v);
    }

    @Override
    public void onClickDeleteTrack() {
        // Passes false as the presenter's flag for a delete requested from the track view itself.
        mPresenter.onClickDeleteTrack(false);
    }

    @Override
    public void onChangeSpeed(float speed) {
        mPresenter.onChangeSpeed(speed);
    }

    @Override
    public String getVideoPath() {
        return mVideoPath;
    }

    @Override
    public void updateFreeCaptureGuideVisible(boolean visible) {
        if (visible) {
            mGuideView.setVisibility(View.VISIBLE);
        } else {
            mGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resumeSeekBar(ArrayList<Section> sections) {
        // The preview, play and delete controls follow whether any section exists. A null list is
        // still handed to the seek bar.
        if (sections != null && !sections.isEmpty()) {
            mBtnPreview.setEnabled(true);
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnDeleteSection.setVisibility(View.VISIBLE);
        } else {
            mBtnPreview.setEnabled(false);
            mBtnPlay.setVisibility(View.GONE);
            mBtnDeleteSection.setVisibility(View.GONE);
        }

        if (mFCSeekBar != null) {
            mFCSeekBar.setSections(sections);
        }
    }

    @Override
    public void chooseMusic() {
        // The popup is created once and reused. On confirm it reports the title and volume to
        // analytics, then sets the music through the presenter.
        if (mMusicChoosePopupWindow == null) {
            mMusicChoosePopupWindow = new MusicChoosePopupWindow(this, new MusicChoosePopupWindow.OnMusicChooseCallback() {
                @Override
                public void clickSure(Music music, float offset, float volume) {
                    UmengFreeCaptureAnalytics.makeSureMusic(music.getTitle(), volume + "");
                    mPresenter.setBGM(FreeCaptureActivity.this, music, offset, volume);
                }
            });
        }

        // Anchored on whichever music button is current, centred on screen.
        mMusicChoosePopupWindow.showAtLocation(mBtnMusic, Gravity.CENTER, 0, 0);
    }

    @Override
    public ArrayList<Section> getSection() {
        return mFCSeekBar.getSections();
    }

    @Override
    public void deleteSection(RecordItem recordItem) {
        // A null player view or record item is logged and ignored.
        if (mFreeCapturePlayerView == null || recordItem == null) {
            sLogger.e("Delete Section Failed: illegal param");
            return;
        }
        AVFramePlayer player = mFreeCapturePlayerView.getAVFramePlayer();
        // A zero duration skips the update, which would otherwise divide by zero. Otherwise begin
        // and middle in milliseconds become fractions; for example, 2000 and 5000 of 10000 give
        // 0.2 and 0.5.
        if (player != null && player.getDuration() != 0) {
            mFCSeekBar.deleteSection(recordItem.getBegin() * 1.0f / player.getDuration(),
                    recordItem.getMiddle() * 1.0f / player.getDuration());
            calculateDuration(player.getRecordVideoOriginalDuration());
            // Removing the last section hides delete and play and disables preview, as
            // resumeSeekBar does for an empty list.
            if (mFCSeekBar.getSections().size() == 0) {
                mBtnDeleteSection.setVisibility(View.GONE);
                mBtnPlay.setVisibility(View.GONE);
                mBtnPreview.setEnabled(false);
            }

            // Record controls follow whether the frame player can still record after the deletion.
            updateRecordBtnEnable(player.canRecord());
        }
    }

    @Override
    public void setBGM(Music music, float offset, float volume) {
        String musicPath = music.getTempFile(this);
        // An empty temp file path means no playable music, so the no-music button is shown. Either
        // way the chosen title is set on the visible button.
        if (TextUtils.isEmpty(musicPath)) {
            mBtnMusic1.setVisibility(View.VISIBLE);
            mBtnMusic2.setVisibility(View.INVISIBLE);
            mBtnMusic = mBtnMusic1;
        } else {
            mBtnMusic1.setVisibility(View.INVISIBLE);
            mBtnMusic2.setVisibility(View.VISIBLE);
            mBtnMusic = mBtnMusic2;
        }

        mBtnMusic.setEnabled(true);
        mBtnMusic.setText(music.getTitle());
    }

    @Override
    public void setMusicPoints(long[] musicPoints, long videoDuration, long musicDuration, long offset) {
        mFCSeekBar.setMusicPoints(musicPoints, videoDuration, musicDuration, offset);
    }

    @Override
    public void setBGMItem(String musicPath, double volume, long offset) {
        mFreeCapturePlayerView.getAVFramePlayer().setBGMItem(musicPath, volume, offset);
    }

    @Override
    public void startTrackCapture() {
        mToastView.setVisibility(View.GONE);
        // The button's tag holds "true" or "false" as a string. isCaptureStart and
        // calculateDuration read it with Boolean.parseBoolean, which also treats the initial null
        // tag as false.
        mBtnTrackCapture.setTag(Boolean.TRUE.toString());
        mBtnTrackCapture.setBackgroundResource(R.drawable.btn_fc_button_track_2);
        mTrackView.setEditState(false);
    }

    @Override
    public void stopTrackCapture() {
        mBtnTrackCapture.setTag(Boolean.FALSE.toString());
        mBtnTrackCapture.setBackgroundResource(R.drawable.btn_fc_button_track_1);
        mTrackView.setEditState(true);
    }

    @Override
    public void setAutoTrackState(boolean enabled) {
        // Tracking mode hides the view and music controls and shows the track view and second time
        // display. The other branch restores them, showing play only when sections exist.
        if (enabled) {
            mFCSeekBar.setEnabled(false);
            mFCSeekBar.setPreviewMode(false);
            mTrackView.setVisibility(View.VISIBLE);
            mTrackView.reInitPosition();
            mBtnTrackCapture.setVisibility(View.VISIBLE);
            mFcControlBar.setVisibility(View.GONE);
            mBtnMusic.setVisibility(View.INVISIBLE);
            mBtnChangeRate.setVisibility(View.GONE);
            mBtnAutoTrack.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mBtnPreview.setVisibility(View.GONE);
            mBtnTimeShow.setVisibility(View.GONE);
            mBtnTimeShow2.setVisibility(View.VISIBLE);
            mSpeedView.setVisibility(View.GONE);
            mFCSeekBar.setEnabled(false);
            mTvTips.setText(R.string.tracking_choose_tips);
            mToastView.setVisibility(View.VISIBLE);
        } else {
            mFCSeekBar.setEnabled(true);
            mFCSeekBar.setPreviewMode(true);
            mTrackView.setVisibility(View.GONE);
            mBtnTrackCapture.setVisibility(View.GONE);
            mFcControlBar.setVisibility(View.VISIBLE);
            mBtnMusic.setVisibility(View.VISIBLE);
            mBtnChangeRate.setVisibility(View.VISIBLE);
            mBtnAutoTrack.setVisibility(View.VISIBLE);
            if (mFCSeekBar.getSections().size() > 0) {
                mBtnPlay.setVisibility(View.VISIBLE);
            }
            mSpeedView.setVisibility(View.VISIBLE);
            mBtnPreview.setVisibility(View.VISIBLE);
            mBtnTimeShow.setVisibility(View.VISIBLE);
            mBtnTimeShow2.setVisibility(View.GONE);
            mFCSeekBar.setEnabled(true);
            mToastView.setVisibility(View.GONE);
        }
    }

    @Override
    public void playAVFrame() {
        // Moves the thumb to the first section's start, for example 0.2 when that section begins
        // at 0.2. With no sections, nothing moves.
        if (mFCSeekBar.getSections() != null && !mFCSeekBar.getSections().isEmpty()) {
            Section section = mFCSeekBar.getSections().get(0);
            float startTime = section.getBegin();
            mFCSeekBar.setThumbValue(startTime);
        }
    }

    @Override
    public int getRange(double fov, double distance) {
        return mFcControlBar.getRange(fov, distance);
    }

    @Override
    public double getRangePercent(double fov, double distance) {
        return mFcControlBar.getRangePercent(fov, distance);
    }

    @Override
    public boolean testIsLittleStarMode(double fov, double distance) {
        return mFcControlBar.testIsLittleStarMode(fov, distance);
    }

    @Override
    public void closePage() {
        // Saves status before releasing player resources, because the saved state is read from the
        // live player.
        mPresenter.saveActivityStatus();
        mFreeCapturePlayerView.destroyResources();
        finish();
    }

    @Override
    public float getCurrentSpeed() {
        return mSpeedView.getSpeed().getValue();
    }

    @Override
    public void startExportPreviewPage(Bundle bundle) {
        // Adds the seek bar sections and the source path to the presenter's bundle before opening
        // the preview activity.
        bundle.putSerializable("sections", mFCSeekBar.getSections());
        bundle.putString("pano_fragment_source_file_path", mVideoPath);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, FreeCapturePreviewActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean isCaptureStart() {
        return Boolean.parseBoolean((String) mBtnTrackCapture.getTag());
    }

    @Override
    public void updateRecordBtnEnable(boolean enabled) {
        // Disabling also clears the control bar's pressed state, so it does not stay drawn as
        // held.
        if (!enabled) {
            mFcControlBar.setPressed(false);
        }
        mFcControlBar.setEnabled(enabled);
        mBtnAutoTrack.setEnabled(enabled);
    }

    @Override
    public void setSpeed(float speed) {
        // The same speed goes to the seek bar and the frame player so their timing matches.
        mFCSeekBar.setSpeed(speed);
        mFreeCapturePlayerView.getAVFramePlayer().setSpeed(speed);
    }

    @Override
    public void calculateDuration(double duration) {
        // The main time display shows mm:ss while visible. In tracking mode the second display
        // shows the time plus a label only while capture is on, and a hint otherwise.
        if (mBtnTimeShow.getVisibility() == View.VISIBLE) {
            mBtnTimeShow.setText(formatDuration(duration));
        } else {
            Boolean isStart = Boolean.parseBoolean((String) mBtnTrackCapture.getTag());
            if (isStart) {
                mBtnTimeShow2.setText(formatDuration(duration) + " " + getString(R.string.tracking_and_capture));
            } else {
                mBtnTimeShow2.setText(getString(R.string.tracking_mode_tips));
            }
        }
    }

    @Override
    public void startPreview() {
        mFreeCapturePlayerView.getAVFramePlayer().startPreview();
    }

    @Override
    public void stopPreview() {
        mFreeCapturePlayerView.getAVFramePlayer().stopPreview();
    }

    @Override
    public boolean startRecord() {
        return mFreeCapturePlayerView.getAVFramePlayer().startRecord();
    }

    @Override
    public void stopRecord() {
        mFreeCapturePlayerView.getAVFramePlayer().stopRecord();
    }

    @Override
    public void seekTo(int time) {
        mFreeCapturePlayerView.getAVFramePlayer().seekTo(time);
    }

    @Override
    public void setLooping(boolean loose) {
        mFreeCapturePlayerView.getAVFramePlayer().setLooping(loose);
    }

    @Override
    public void destroyPlayResources() {
        mPresenter.saveActivityStatus();
        mFreeCapturePlayerView.destroyResources();
    }

    @Override
    public RecordItem deleteRecordItem() {
        return mFreeCapturePlayerView.getAVFramePlayer().deleteRecordItem();
    }

    @Override
    public AVFramePlayer.OperationMode getOperationMode() {
        return mFreeCapturePlayerView.getAVFramePlayer().getOperationMode();
    }

    @Override
    public void deleteAnimationState(boolean isPolished, RecordItem recordItemToPlayset) {
        // The view first returns to the animation state at the item's start, and then the samples
        // inside that item are removed.
        SamplingManager samplingManager = mFreeCapturePlayerView.getSamplingManager();
        samplingManager.applyAnimationState(recordItemToPlayset.getBegin());
        samplingManager.removeDataBetweenRecordItem(recordItemToPlayset);
    }

    @Override
    public double getCurrentRenderDistance() {
        Insta360PanoRenderer renderer = mFreeCapturePlayerView.getRenderer();
        // The camera's Z position serves as the render distance that the control bar ranges are
        // measured against.
        return renderer.getRenderModel().getCamera().getZ();
    }

    @Override
    public double getCurrentRenderFov() {
        Insta360PanoRenderer renderer = mFreeCapturePlayerView.getRenderer();
        return renderer.getRenderModel().getCamera().getFieldOfView();
    }

    @Override
    public long getTotalDuration() {
        return mFreeCapturePlayerView.getAVFramePlayer().getDuration();
    }

    @Override
    public boolean canRecord() {
        return mFreeCapturePlayerView.getAVFramePlayer().canRecord();
    }

    @Override
    public boolean isEndPosition() {
        return mFreeCapturePlayerView.isFinish();
    }

    @Override
    public double getHeadTrackerPitch() {
        return mFreeCapturePlayerView.getHeadTrackerController().getCurrentPitchOfHeadTrackerOrientation();
    }

    @Override
    public double getHeadTrackerRoll() {
        return mFreeCapturePlayerView.getHeadTrackerController().getCurrentRollOfHeadTrackerOrientation();
    }

    @Override
    public void updateHeadTrackerLockStatus(boolean isLocked, double pitch, double roll) {
        // Locking fixes pitch and roll at the given values, and unlocking releases them.
        if (isLocked) {
            mFreeCapturePlayerView.getHeadTrackerController().lockPitchRoll(pitch, roll);
        } else {
            mFreeCapturePlayerView.getHeadTrackerController().unlockPitchRoll();
        }
    }

    @Override
    public void setFovAndDistance(double fov, double distance) {
        mFreeCapturePlayerView.getRenderer().getRenderModel().getCamera().setFieldOfView(fov);
        mFreeCapturePlayerView.getRenderer().getRenderModel().getCamera().setZ(distance);
    }

    @Override
    public void updateTrackState(boolean isTrackState) {
        // In tracking, head tracking is off and vertical drags are allowed. Leaving it resets the
        // held pitch and roll of both controllers before restoring head tracking.
        if (isTrackState) {
            mFreeCapturePlayerView.getHeadTrackerController().setEnabled(false);
            mFreeCapturePlayerView.getGestureController().setVerticalEnabled(true);
        } else {
            mFreeCapturePlayerView.getGestureController().resetHoldersPitchAndRoll();
            mFreeCapturePlayerView.getTrackImageController().resetHoldersPitchAndRoll();
            mFreeCapturePlayerView.getGestureController().setVerticalEnabled(false);
            mFreeCapturePlayerView.getHeadTrackerController().setEnabled(true);
        }
    }

    @Override
    public void updateTrackImageControllerEnable(boolean enabled) {
        mFreeCapturePlayerView.getTrackImageController().setEnabled(enabled);
    }

    @Override
    public void initOrReleaseTrackImageController(boolean isInit) {
        if (isInit) {
            // The tracker starts from the track view's full rect and the crop rect the user chose.
            mFreeCapturePlayerView.getTrackImageController().initTrack(getTrackViewRect(), getTrackViewCropRect());
        } else {
            mFreeCapturePlayerView.getTrackImageController().releaseTrack();
        }
    }

    @Override
    public ArrayList<AnimationState> getAnimationStates() {
        return mFreeCapturePlayerView.getSamplingManager().getAnimationStates();
    }

    @Override
    public void resumeRecordItems(List<RecordItem> recordItems) {
        mFreeCapturePlayerView.setCachedRecordItems(recordItems);
    }

    @Override
    public void resumeAnimationStates(ArrayList<AnimationState> animationStates) {
        mFreeCapturePlayerView.setCachedAnimationStates(animationStates);
    }

    @Override
    public long getCurrentRecordDuration() {
        // Returns 0 whenever the player view, the frame player or the current record item is
        // missing.
        return mFreeCapturePlayerView != null && mFreeCapturePlayerView.getAVFramePlayer() != null
                && mFreeCapturePlayerView.getAVFramePlayer().getCurrentRecordItem() != null
                ? mFreeCapturePlayerView.getAVFramePlayer().getCurrentRecordItem().getDuration()
                : 0L;
    }

    @Override
    public void changeScreenResolution(ScreenResolution screenResolution, Rect bounds) {
        // The resolution name becomes the button text, and both overlays are limited to the new
        // bounds.
        mBtnChangeRate.setText(screenResolution.getName());
        mTrackView.setLimitRect(bounds);
        mCoverView.setLimitRect(bounds);
    }

    @Override
    public int getTrackViewVisible() {
        return mTrackView.getVisibility();
    }

    @Override
    public void onNewItem(AVFramePlayer.OperationMode operationMode, int currentSpeed) {

    }

    @Override
    public void startChanged(AVFramePlayer.OperationMode operationMode) {
        if (operationMode == AVFramePlayer.OperationMode.Record) {
            // Delete and play are shown only when sections already exist, and play stays hidden
            // while tracking. Both are disabled for the duration of the recording.
            if (mFCSeekBar.getSections().size() > 0) {
                // 隐藏/显示按钮
                mBtnDeleteSection.setVisibility(View.VISIBLE);
                if (mTrackView.getVisibility() != View.VISIBLE) {
                    mBtnPlay.setVisibility(View.VISIBLE);
                } else {
                    mBtnPlay.setVisibility(View.GONE);
                }
                // 禁止点击
                mBtnDeleteSection.setEnabled(false);
                mBtnPlay.setEnabled(false);
            }
            // Recording locks out every control that could change the clip, the view or the music
            // until stopChanged restores them.
            mBtnChangeRate.setEnabled(false);
            mFCSeekBar.refreshSections();
            mBtnTimeShow.setEnabled(true);
            mBtnGoBack.setEnabled(false);
            mBtnMusic.setEnabled(false);
            mBtnAutoTrack.setEnabled(false);
            mBtnPreview.setEnabled(false);
            mFcControlBar.setClickButtonEnabled(false);
            mFCSeekBar.setEnabled(false);
            mSpeedView.setEnable(false);
        } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
            // Preview hides the toolbar, control bar, music points and speed view, and marks the
            // thumb as selected.
            mFcControlBar.setEnabled(false);
            mBtnMusic.setEnabled(false);
            mBtnAutoTrack.setEnabled(false);
            mBtnPreview.setEnabled(false);
            mFcControlBar.setClickButtonEnabled(false);
            mBtnDeleteSection.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mFCSeekBar.setThumbDrawableState(android.R.attr.state_selected);
            mLayoutToolBar.setVisibility(View.GONE);
            mFcControlBar.setVisibility(View.GONE);
            mFCSeekBar.setMusicPointsVisible(false);
            mSpeedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void positionChanged(AVFramePlayer.OperationMode operationMode, float currentPercent) {
        if (operationMode == AVFramePlayer.OperationMode.Record) {
            // Recording extends the current section's end to the play position on each update, so
            // the seek bar grows the section live.
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(currentPercent);
            }

            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(currentPercent);
        } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
            mFCSeekBar.setThumbValue(currentPercent);
        }
    }

    @Override
    public void stopChanged(AVFramePlayer.OperationMode operationMode, boolean isEndPosition, float currentPercent) {
        if (operationMode == AVFramePlayer.OperationMode.Record) {
            // Recording stop fixes the section end and then clears mCurrentSection, so later
            // updates do not move it. The cached copy stays for fixRecordEnd.
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(currentPercent);
            }

            // 可点击
            mBtnChangeRate.setEnabled(true);
            mBtnDeleteSection.setEnabled(true);
            mBtnPlay.setEnabled(true);

            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(currentPercent);
            mBtnTimeShow.setEnabled(false);
            mBtnGoBack.setEnabled(true);
            mBtnMusic.setEnabled(true);
            mBtnPreview.setEnabled(true);
            mFcControlBar.setClickButtonEnabled(true);
            mFCSeekBar.setEnabled(true);
            mCurrentSection = null;
            mSpeedView.setEnable(true);
        } else if (operationMode == AVFramePlayer.OperationMode.Preview) {
            mBtnMusic.setEnabled(true);
            // The control bar and auto-track return after preview only if recording is still
            // possible and playback is not at the end.
            if (mFreeCapturePlayerView.getAVFramePlayer().canRecord() && !mFreeCapturePlayerView.isFinish()) {
                mFcControlBar.setEnabled(true);
                mBtnAutoTrack.setEnabled(true);
            }
            mBtnPreview.setEnabled(true);
            mFcControlBar.setClickButtonEnabled(true);
            mBtnDeleteSection.setVisibility(View.VISIBLE);
            mBtnPlay.setVisibility(View.VISIBLE);
            mFCSeekBar.setThumbDrawableState(android.R.attr.state_enabled);
            mLayoutToolBar.setVisibility(View.VISIBLE);
            mFcControlBar.setVisibility(View.VISIBLE);
            mFCSeekBar.setMusicPointsVisible(true);
            mSpeedView.setVisibility(View.VISIBLE);
        }
        // The speed view is shown after a stop in every mode, not only Record and Preview.
        mSpeedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChange(double percentFov, double percentDistance) {
        mFcControlBar.updateRangePercent(percentFov, percentDistance);
    }

    /**
     * The section being recorded. It is set in startChanged for Record and cleared in stopChanged.
     */
    private Section mCurrentSection;
    /**
     * Kept after stopChanged clears mCurrentSection, so fixRecordEnd can still correct that
     * section's end.
     */
    private Section mCachedCurrentSection;

    private void insertCurrentSection(float currentPercent) {
        // The section starts with equal begin and end at the current fraction. positionChanged
        // then moves its end forward.
        mCurrentSection = mFCSeekBar.insertSection(currentPercent, currentPercent);
        mCachedCurrentSection = mCurrentSection;
    }

    /**
     * Turns milliseconds into mm:ss. Negative input counts as 0, minutes are capped at 99 and
     * seconds are rounded. For example, 125400 gives 02:05, and 6000000 gives 100 minutes, shown
     * as 99:00.
     */
    private String formatDuration(double duration)
    {
        if (duration < 0)
            duration = 0;
        int minute = (int) (duration / 1000 / 60);
        int second = (int) Math.round(duration / 1000 % 60);
        if (minute > 99)
            minute = 99;
        StringBuilder sb = new StringBuilder();
        sb.append(minute < 10 ? "0" + minute : "" + minute)
                .append(":")
                .append(second < 10 ? "0" + second : "" + second);
        return sb.toString();
    }

    private Rect getTrackViewRect() {
        // The track view's full rect, passed with the crop rect when the tracker is initialised.
        return mTrackView.getRect();
    }

    private Rect getTrackViewCropRect() {
        return mTrackView.getCropRect();
    }
}
