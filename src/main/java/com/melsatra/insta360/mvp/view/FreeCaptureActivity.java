/*
 * Runs the free-capture editing screen: a panoramic clip taken from AirFileManager's cached
 * AirWork plays back, and the user records camera moves as sections along a seek bar. Widget
 * events go to an IFreeCaptureContract presenter. The presenter calls back into the view methods
 * here to change widget state and to drive the AVFramePlayer, renderer camera and controllers
 * owned by FreeCapturePlayerView. Player events arrive through mFreeCaptureCallback, which adjusts
 * the player and controllers and then calls the view-level startChanged, positionChanged and
 * stopChanged to update the seek bar and buttons. Record mode stretches the current section as
 * playback advances, while Preview mode replays the sampled animation states in a loop.
 */
package com.melsatra.insta360.mvp.view;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.IFreeCaptureContract;
import com.melsatra.insta360.mvp.presenter.FreeCapturePresenter;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360.ui.view.AirSpeedView;
import com.melsatra.insta360.ui.view.CoverView;
import com.melsatra.insta360.ui.view.FCControlBar;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.melsatra.insta360.ui.view.TrackView;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.FreeCapturePlayerView;
import com.melsatra.insta360.ui.view.popupwindow.MusicChoosePopupWindow;

import java.util.ArrayList;
import java.util.List;

@NoOrientationControl
public class FreeCaptureActivity extends FrameworksActivity
        implements IFreeCaptureContract.View, FCSeekBar.OnThumbChangedListener, FCControlBar.OnValueChangedListener, FCControlBar.OnDataProvider,
        TrackView.OnTrackViewCallback, AirSpeedView.OnChangeSpeedListener {

    private static final Logger sLogger = Logger.getLogger(FreeCaptureActivity.class);

    /**
     * Assigned only through setPresenter, never directly in this class, so every call that uses it
     * assumes the presenter constructed in initData has registered itself.
     */
    private IFreeCaptureContract.Presenter mPresenter;

    FCSeekBar mFCSeekBar;
    FrameLayout mFragmentContainer;
    private FreeCapturePlayerView mFreeCapturePlayerView;
    FCControlBar mFcControlBar;
    CheckBox mGuideCheckBox;
    TextView mGuideText;
    View mGuideView;
    /**
     * Clip being edited, read once from AirFileManager's cache in onCreate; when it is null the
     * activity finishes before any player or presenter exists.
     */
    private AirWork mAirWork;
    /**
     * Second reference to the section created when recording starts. Unlike mCurrentSection it is
     * not cleared when recording stops, so fixRecordEnd can still correct that section's end after
     * stopChanged has run.
     */
    private Section mCachedCurrentSection;

    private MusicChoosePopupWindow mMusicChoosePopupWindow;
    /**
     * Only set while the popup is showing at pause time, and read in onResume to decide whether
     * the popup needs its own onResume.
     */
    private boolean mMusicChooseWindowShowing = false;

    /**
     * mBtnMusic always points at whichever of the two music buttons is currently shown; it anchors
     * the music popup and receives the enable and visibility changes applied to "the" music
     * button.
     */
    RadioButton mBtnMusic1, mBtnMusic2, mBtnMusic;
    Button mBtnChangeRate;
    Button mBtnPreview;
    RadioButton mBtnAutoTrack;
    ImageView mBtnGoBack;
    Button mBtnPlay;
    Button mBtnDeleteSection;
    Button mBtnTrackCapture;
    TextView mTvTips;
    LinearLayout mToastView;

    CoverView mCoverView;

    TrackView mTrackView;

    RadioButton mBtnTimeShow, mBtnTimeShow2;

    AirSpeedView mSpeedView;

    RelativeLayout mLayoutToolBar;

    private String mVideoPath;

    /**
     * One-shot flags so each tip toast appears at most once per activity instance.
     */
    private boolean mRecordTipAppeared = false;
    private boolean mChangeVisionTipAppeared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be inflated before any findViewById below; the lookups and listener wiring
        // all assume these ids exist in activity_freecapture.
        setContentView(R.layout.activity_freecapture);

        ((TextView) findViewById(R.id.freeCapture_btn_preview)).setText(FrameworksStringUtils.getInstance().getString(R.string.preview_save));
        ((TextView) findViewById(R.id.freeCapture_tv_tips)).setText(FrameworksStringUtils.getInstance().getString(R.string.tracking_choose_tips));
        ((TextView) findViewById(R.id.freeCapture_btn_auto_track)).setText(FrameworksStringUtils.getInstance().getString(R.string.auto_track));
        mGuideText = (TextView) findViewById(R.id.guide_text);
        mGuideText.setText(FrameworksApplication.getInstance().getText(R.string.free_capture_guide_text));

        mBtnChangeRate = findViewById(R.id.freeCapture_btn_change_rate);
        mBtnMusic2 = findViewById(R.id.freeCapture_btn_voice);
        mGuideCheckBox = findViewById(R.id.guide_check_box);
        mBtnMusic1 = findViewById(R.id.freeCapture_btn_voice_none);
        mBtnDeleteSection = findViewById(R.id.freeCapture_btn_delete_section);
        mFragmentContainer = findViewById(R.id.freeCapture_fragment_container);
        mBtnPlay = findViewById(R.id.freeCapture_btn_play);
        mToastView = findViewById(R.id.freeCapture_layout_toast);
        mCoverView = findViewById(R.id.freeCapture_coverview);
        mSpeedView = findViewById(R.id.freeCapture_speedview);
        mBtnPreview = findViewById(R.id.freeCapture_btn_preview);
        mTvTips = findViewById(R.id.freeCapture_tv_tips);
        mFCSeekBar = findViewById(R.id.freeCapture_fc_seekbar);
        mFcControlBar = (FCControlBar) findViewById(R.id.freeCapture_fc_controlbar);
        mBtnAutoTrack = findViewById(R.id.freeCapture_btn_auto_track);
        mGuideView = findViewById(R.id.free_capture_guide);
        mBtnGoBack = (ImageView) findViewById(R.id.freeCapture_btn_goback);
        mBtnTimeShow = findViewById(R.id.freeCapture_tv_time);
        mTrackView = findViewById(R.id.freeCapture_trackview);
        mBtnTimeShow2 = findViewById(R.id.freeCapture_tv_time2);
        mLayoutToolBar = findViewById(R.id.freeCapture_layout_toolbar);
        mBtnTrackCapture = findViewById(R.id.freeCapture_btn_track_capture);

        ((TextView) findViewById(R.id.free_capture_guide_tv1)).setText(FrameworksApplication.getInstance().getText(R.string.guide_do_not_show_again));
        ((TextView) findViewById(R.id.guide_sure)).setText(FrameworksApplication.getInstance().getText(R.string.guide_got_it));

        mBtnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnGoBackClicked();
            }
        });
        mBtnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnPreviewClicked();
            }
        });
        mBtnMusic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnVoiceClicked();
            }
        });
        mBtnMusic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnVoiceNoneClicked();
            }
        });
        mBtnChangeRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnChangeRateClicked();
            }
        });
        mBtnAutoTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnAutoTrackClicked();
            }
        });
        mBtnTrackCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnTrackCaptureClicked();
            }
        });
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnPlayClicked();
            }
        });
        mBtnDeleteSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDeleteSectionClicked();
            }
        });
        findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGuideCloseBtnClick();
            }
        });
        findViewById(R.id.guide_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicGuideSureBtn();
            }
        });
        findViewById(R.id.guide_video_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGuideVideo();
            }
        });

        // The steps below run in a required order: the AirWork must be loaded before initData
        // builds the presenter with it, the presenter must restore saved status before the clip
        // starts playing, and the fps check needs the AirWork.
        setFullScreen(true);

        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // Nothing else can work without a cached clip, so the activity closes at once; onDestroy's
        // null check on mPresenter covers this early exit.
        if (mAirWork == null) {
            sLogger.e("cacheAirWork is null");
            finish();
            return;
        }

        // For clips at 55 fps or more the speed view's slowest selectable value is set to SLOW.
        if (mAirWork.getFps() >= 55) {
            mSpeedView.setSlowestValue(AirSpeedView.SpeedValue.SLOW);
        }

        mGuideText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // initData creates the player view and presenter, so it must precede the presenter and
        // player calls on the next two lines.
        initData();
        mPresenter.resumeActivityStatus();
        mFreeCapturePlayerView.playAirWork(mAirWork);

        UmengFreeCaptureAnalytics.enterFreeCapturePage(mAirWork.getDuration());
    }

    /**
     * Builds the player view, the presenter and all listener wiring, and shows the recording tip.
     * Called from onCreate only after mAirWork is known to be non-null.
     */
    protected void initData() {
        mFreeCapturePlayerView = new FreeCapturePlayerView(this);
        // The callback is attached before playback starts, so the first player events reach
        // mFreeCaptureCallback.
        mFreeCapturePlayerView.setOnFreeCaptureCallback(mFreeCaptureCallback);
        mVideoPath = getIntent().getStringExtra("videoPath");
        // The returned object is not kept. mPresenter is read on the next line, so the presenter
        // must have reached setPresenter during this construction.
        new FreeCapturePresenter(this, mAirWork);
        mPresenter.start();
        // The player view is added to the layout container only here; until then it is not on
        // screen.
        mFragmentContainer.addView(mFreeCapturePlayerView);
        mFcControlBar.setOnDataProvider(this);
        mFcControlBar.setOnValueChangedListener(this);
        mFCSeekBar.setOnThumbChangedListener(this);
        mSpeedView.setOnChangeSpeedListener(this);
        mTrackView.setOnTrackViewCallback(this);
        mFreeCapturePlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                // Only the change to "loading" is forwarded, so this callback can show the loading
                // view but never hides it; hiding is left to onSourceLoadStatusChanged.
                if (mFreeCapturePlayerView.isLoadingExtraData()) {
                    // Player callbacks may come from another thread, so the view update is posted
                    // to the UI thread and rechecks the fields, since the activity may have
                    // changed state in between.
                    runOnUiThread(new Runnable() {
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
            public void onSourceLoadStatusChanged() {
                // Shows or hides the loading view to match the source-load flag, on the UI thread
                // for the same reason as above.
                runOnUiThread(new Runnable() {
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
            public void onVideoProgressChanged(long position, long length) {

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
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });

        // Starts in the "no music" state: the first music button is the visible one and mBtnMusic
        // is aliased to it, matching the empty-path branch of setBGM.
        mBtnMusic2.setVisibility(View.INVISIBLE);
        mBtnMusic = mBtnMusic1;

        // On the first call this shows the recording tip in the shared toast view and sets the
        // flag, so later calls leave the toast alone.
        if (!mRecordTipAppeared) {
            mTvTips.setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_record_tips));
            mToastView.setVisibility(View.VISIBLE);
            mRecordTipAppeared = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not null-checked, unlike onPause; this assumes onCreate got past the AirWork check and
        // created the player view.
        mFreeCapturePlayerView.onResume();
        if (mMusicChoosePopupWindow != null && mMusicChooseWindowShowing) {
            mMusicChoosePopupWindow.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused on leaving the screen unless the player is in Preview mode; every
        // reference in the chain is null-checked because the activity may have finished early in
        // onCreate.
        if (mFreeCapturePlayerView != null && mFreeCapturePlayerView.getAVFramePlayer() != null
                && mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() !=
                AVFramePlayer.OperationMode.Preview) {
            mFreeCapturePlayerView.pause(true);
        }
        if (mMusicChoosePopupWindow != null && mMusicChoosePopupWindow.isShowing()) {
            // Records that the music popup was open so onResume can resume it; the flag is only
            // written in this branch.
            mMusicChooseWindowShowing = mMusicChoosePopupWindow.isShowing();
            mMusicChoosePopupWindow.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A non-null presenter means initData ran, so the player view also exists. Status is saved
        // before the player and presenter are torn down so the saved state reflects the last
        // edits.
        if (mPresenter != null) {
            mPresenter.saveActivityStatus();
            mFreeCapturePlayerView.onDestroy();
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(IFreeCaptureContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Shows a cancelable loading dialog whose cancel closes the whole screen, or hides it. Used by
     * both player load callbacks.
     */
    private void updateLoadingView(boolean show) {
        if (show) {
            showLoading(true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            hideLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // System back is routed to the presenter instead of finishing directly, the same as the
        // on-screen back button, so the presenter decides whether and how to leave.
        mPresenter.goBack();
    }

    private void onBtnGoBackClicked() {
        mPresenter.goBack();
    }

    private void onBtnPreviewClicked() {
        // Guards against clicks arriving before initData has created the player view and
        // presenter.
        if (mFreeCapturePlayerView == null || mPresenter == null) {
            return;
        }
        // Analytics receive the number of recorded items only when the player has a list; the
        // presenter then gets the real-time recorded duration, the full clip duration and the
        // sampling manager that holds the recorded camera states.
        if (mFreeCapturePlayerView.getAVFramePlayer().getRecordItems() != null) {
            UmengFreeCaptureAnalytics.enterPreviewPage(mFreeCapturePlayerView.getAVFramePlayer().getRecordItems().size());
        }
        mPresenter.startFreeCapturePreviewActivity(mFreeCapturePlayerView.getAVFramePlayer().getRTVideoDuration(), mFreeCapturePlayerView.getVideoTotalDuration(), mFreeCapturePlayerView.getSamplingManager());
    }

    private void onBtnVoiceClicked() {
        // Both music buttons do the same thing: they ask the presenter to open music choice,
        // passing the current operation mode so it can decide whether that is allowed.
        mPresenter.onChooseMusicClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode());
    }

    private void onBtnVoiceNoneClicked() {
        mPresenter.onChooseMusicClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode());
    }

    private void onBtnChangeRateClicked() {
        // Display metrics from the player view let the presenter size the new preview ratio to the
        // screen.
        mPresenter.onPreviewRatioClicked(mFreeCapturePlayerView.getResources().getDisplayMetrics());
    }

    private void onBtnAutoTrackClicked() {
        // Only enters auto-track; leaving it goes through the presenter's own flow, which calls
        // setAutoTrackState(false) on this view.
        mPresenter.setAutoTrackState(true);
    }

    private void onBtnTrackCaptureClicked() {
        mPresenter.onTrackCaptureClicked();
    }

    private void onBtnPlayClicked() {
        // The presenter gets both the current mode and whether recording is still possible, so it
        // can choose between starting playback of sections and other actions.
        mPresenter.onPlayClicked(mFreeCapturePlayerView.getAVFramePlayer().getOperationMode(), mFreeCapturePlayerView.getAVFramePlayer().canRecord());
    }

    private void onBtnDeleteSectionClicked() {
        mPresenter.onDeleteSectionClicked();
    }

    private void onGuideCloseBtnClick() {
        // Closing with the X passes true, while the confirm button passes true only when "do not
        // show again" is unchecked.
        mPresenter.dismissFreeCaptureGuide(true);
    }

    private void onClicGuideSureBtn() {
        mPresenter.dismissFreeCaptureGuide(!mGuideCheckBox.isChecked());
    }

    private void onClickGuideVideo() {
        mPresenter.openFreeCaptureGuideUrl(this);
    }

    @Override
    public void onThumbChanged(FCSeekBar seekBar, float thumbProgress, boolean isPreview) {
        // Seek-bar and control-bar callbacks below are forwarded unchanged to the presenter,
        // except where tip or section handling is added here.
        mPresenter.onThumbChanged(seekBar, thumbProgress, isPreview);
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
    public void onTrimPositionChange(float minTrim, float maxTrim) {

    }

    @Override
    public void onValueChanged(FCControlBar seekBar, float value, boolean fromUser) {
        //no op
    }

    @Override
    public void onStartDraggingButton(FCControlBar progressBar) {
        // On the first drag this shows the change-vision tip, then hands the drag to the
        // presenter.
        if (!mChangeVisionTipAppeared) {
            mTvTips.setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_change_vision_tips));
            mToastView.setVisibility(View.VISIBLE);
            mChangeVisionTipAppeared = true;
        }
        mPresenter.onStartDraggingButton(progressBar);
    }

    @Override
    public void onStopDraggingButton(FCControlBar progressBar) {
        // The tip toast is hidden on release whether or not it was shown by this drag.
        // checkSection runs after the presenter has handled the stop, so the seek bar re-validates
        // its sections against the result.
        mToastView.setVisibility(View.GONE);
        mPresenter.onStopDraggingButton(progressBar);
        mFCSeekBar.checkSection();
    }

    @Override
    public void onDataChanged(FCControlBar progressBar, double value1, double value2, int index, float percent) {
        mPresenter.onDataChanged(progressBar, value1, value2, index, percent);
    }

    @Override
    public void onClickDeleteTrack() {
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
        // Maps the boolean to VISIBLE or GONE for the guide overlay, so a hidden guide takes no
        // layout space.
        if (visible) {
            mGuideView.setVisibility(View.VISIBLE);
        } else {
            mGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resumeSeekBar(ArrayList<Section> sections) {
        // With at least one restored section, preview is enabled and play and delete are shown;
        // with null or empty input they are hidden and preview is disabled. The seek bar then
        // receives the list as passed, including null.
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
        // The popup is created lazily on first use and then reused, so its callback keeps
        // forwarding to this activity's presenter.
        if (mMusicChoosePopupWindow == null) {
            mMusicChoosePopupWindow = new MusicChoosePopupWindow(FreeCaptureActivity.this, new MusicChoosePopupWindow.OnMusicChooseCallback() {
                @Override
                public void clickSure(Music music, float seconds, float volume) {

                    // The volume is sent to analytics as text by concatenating it with an empty
                    // string.
                    UmengFreeCaptureAnalytics.makeSureMusic(music.getTitle(), volume + "");
                    mPresenter.setBGM(FreeCaptureActivity.this, music, seconds, volume);
                }
            });
        }
        // Centered on screen, using the currently visible music button as the anchor view.
        mMusicChoosePopupWindow.showAtLocation(mBtnMusic, Gravity.CENTER, 0, 0);
    }

    @Override
    public ArrayList<Section> getSection() {
        return mFCSeekBar.getSections();
    }

    @Override
    public void deleteSection(RecordItem recordItem) {
        // Both the view and the record item are needed to map the item onto the seek bar; a
        // missing one is logged and nothing changes.
        if (mFreeCapturePlayerView == null || recordItem == null) {
            sLogger.e("Delete Section Failed: illegal param");
            return;
        }
        AVFramePlayer framePlayer = mFreeCapturePlayerView.getAVFramePlayer();
        // A zero duration would make the fractions below divide by zero, so deletion is skipped.
        if (framePlayer == null || framePlayer.getDuration() == 0) {
            return;
        }
        // Millisecond positions become fractions of the clip. Example: begin 2000, middle 5000,
        // duration 10000 give 0.2 and 0.5, the span passed to the seek bar to find the section to
        // remove.
        mFCSeekBar.deleteSection(recordItem.getBegin() * 1.f / framePlayer.getDuration(), recordItem.getMiddle() * 1.f / framePlayer.getDuration());

        // Recomputes the time label from the recorded duration left after the delete, and hides
        // the section buttons once the bar has no sections left.
        calculateDuration(framePlayer.getRecordVideoOriginalDuration());
        if (mFCSeekBar.getSections().size() == 0) {
            mBtnDeleteSection.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mBtnPreview.setEnabled(false);
        }
        // Deleting frees recording capacity again, so the record controls are re-enabled according
        // to the player's current canRecord.
        updateRecordBtnEnable(framePlayer.canRecord());
    }

    @Override
    public void setBGM(Music music, float seconds, float volume) {
        // An empty temp-file path is taken to mean "no music": the first button is shown and
        // aliased. Otherwise the second button is shown. Either way the aliased button is enabled
        // and shows the music title.
        String path = music.getTempFile(this);
        if (TextUtils.isEmpty(path)) {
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
    public void setMusicPoints(long[] musicPoints, long duration, long startIndex, long limit) {
        // Forwards the music beat points with their timing window so the seek bar can draw them.
        mFCSeekBar.setMusicPoints(musicPoints, duration, startIndex, limit);
    }

    @Override
    public void setBGMItem(String path, double volume, long start) {
        mFreeCapturePlayerView.getAVFramePlayer().setBGMItem(path, volume, start);
    }

    @Override
    public void startTrackCapture() {
        mToastView.setVisibility(View.GONE);
        // The capture state is stored as the string "true" or "false" in the button's tag;
        // isCaptureStart and calculateDuration parse it back.
        mBtnTrackCapture.setTag(Boolean.TRUE.toString());
        mBtnTrackCapture.setBackgroundResource(R.drawable.btn_fc_button_track_2);
        // While capturing, the track view is not editable; stopTrackCapture restores editing.
        mTrackView.setEditState(false);
    }

    @Override
    public void stopTrackCapture() {
        mBtnTrackCapture.setTag(Boolean.FALSE.toString());
        mBtnTrackCapture.setBackgroundResource(R.drawable.btn_fc_button_track_1);
        mTrackView.setEditState(true);
    }

    @Override
    public void setAutoTrackState(boolean isAutoTrackState) {
        // Switches between two layouts. Auto-track shows the track view and capture button and
        // hides the FOV control bar, music, ratio, play, preview and speed controls, and swaps the
        // time label to its second form. The other branch restores them, showing play only when
        // sections exist, and disables the toast.
        if (isAutoTrackState) {
            mFCSeekBar.setEnabled(false);
            // The seek bar is disabled and leaves preview mode so scrubbing cannot move playback
            // while a track target is being chosen.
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
            mTvTips.setText(FrameworksStringUtils.getInstance().getString(R.string.tracking_choose_tips));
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
        // Only moves the seek-bar thumb to the start of the first section; with no sections it
        // does nothing.
        if (mFCSeekBar.getSections() == null || mFCSeekBar.getSections().isEmpty()) {
            return;
        }
        Section section = mFCSeekBar.getSections().get(0);
        mFCSeekBar.setThumbValue(section.getBegin());

    }

    @Override
    public int getRange(double fov, double camera) {
        // Range lookups are answered by the control bar, which holds the FOV and camera-distance
        // table.
        return mFcControlBar.getRange(fov, camera);
    }

    @Override
    public double getRangePercent(double fov, double camera) {
        return mFcControlBar.getRangePercent(fov, camera);
    }

    @Override
    public boolean testIsLittleStarMode(double fov, double camera) {
        return mFcControlBar.testIsLittleStarMode(fov, camera);
    }

    @Override
    public void closePage() {
        // Saves status and frees the player's resources before finishing, the same order as
        // onDestroy, so the saved state is written while the player still has it.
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
        // Adds the seek bar's sections and the source video path to the presenter's bundle, then
        // opens the preview activity with it.
        bundle.putSerializable("sections", mFCSeekBar.getSections());
        bundle.putString("pano_fragment_source_file_path", mVideoPath);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, FreeCapturePreviewActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean isCaptureStart() {
        // Boolean.parseBoolean returns false for a null tag, so capture counts as not started
        // until startTrackCapture has set the tag.
        return Boolean.parseBoolean((String) mBtnTrackCapture.getTag());
    }

    @Override
    public void updateRecordBtnEnable(boolean canRecord) {
        // The control bar is un-pressed before it is disabled, so a finger-down visual state does
        // not stay stuck when recording is no longer allowed.
        if (!canRecord) {
            mFcControlBar.setPressed(false);
        }
        mFcControlBar.setEnabled(canRecord);
        mBtnAutoTrack.setEnabled(canRecord);
    }

    @Override
    public void setSpeed(float speed) {
        // The speed goes to both the seek bar and the player so the bar's timing matches actual
        // playback.
        mFCSeekBar.setSpeed(speed);
        mFreeCapturePlayerView.getAVFramePlayer().setSpeed(speed);
    }

    @Override
    public void calculateDuration(double originDuration) {
        // Whichever time label is visible is updated; setAutoTrackState decides which one. In
        // track mode the second label shows the duration plus a capture caption while capture
        // runs, and a hint text otherwise.
        if (mBtnTimeShow.getVisibility() == View.VISIBLE) {
            mBtnTimeShow.setText(formatDuration(originDuration));
        } else {
            Boolean isStart = Boolean.parseBoolean((String) mBtnTrackCapture.getTag());
            if (isStart) {
                mBtnTimeShow2.setText(formatDuration(originDuration) + " " + FrameworksStringUtils.getInstance().getString(R.string.tracking_and_capture));
            } else {
                mBtnTimeShow2.setText(FrameworksStringUtils.getInstance().getString(R.string.tracking_mode_tips));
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
    public void seekTo(int value) {
        mFreeCapturePlayerView.getAVFramePlayer().seekTo(value);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mFreeCapturePlayerView.getAVFramePlayer().setLooping(isLooping);
    }

    @Override
    public void destroyPlayResources() {
        // Unlike closePage this keeps the activity open; status is saved before resources are
        // released.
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
    public void deleteAnimationState(boolean toBefore, RecordItem recordItem) {
        // First applies the camera state found at the item's start, then drops the samples inside
        // the item, so the view reverts to how it looked before the deleted recording.
        SamplingManager samplingManager = mFreeCapturePlayerView.getSamplingManager();
        samplingManager.applyAnimationState(recordItem.getBegin());
        samplingManager.removeDataBetweenRecordItem(recordItem);
    }

    @Override
    public double getCurrentRenderDistance() {
        // Camera distance is read as the render camera's z position; getCurrentRenderFov reads the
        // same camera's field of view.
        Insta360PanoRenderer renderer = mFreeCapturePlayerView.getRenderer();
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
        // "End position" is taken from the player view's finished flag.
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
    public void updateHeadTrackerLockStatus(boolean lock, double pitch, double roll) {
        // Locking fixes the head tracker's pitch and roll to the given values; unlocking releases
        // them.
        if (lock) {
            mFreeCapturePlayerView.getHeadTrackerController().lockPitchRoll(pitch, roll);
        } else {
            mFreeCapturePlayerView.getHeadTrackerController().unlockPitchRoll();
        }
    }

    @Override
    public void setFovAndDistance(double fov, double distance) {
        mFreeCapturePlayerView.getRenderer().getRenderModel().
                getCamera().setFieldOfView(fov);
        mFreeCapturePlayerView.getRenderer().getRenderModel().
                getCamera().setZ(distance);
    }

    @Override
    public void updateTrackState(boolean inTrackState) {
        // In track state the head tracker is off and vertical drag gestures are on. Leaving it
        // clears the pitch and roll held by both the gesture and track-image controllers before
        // swapping back, so no tilt from tracking carries over.
        if (inTrackState) {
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
    public void updateTrackImageControllerEnable(boolean enable) {
        mFreeCapturePlayerView.getTrackImageController().setEnabled(enable);
    }

    @Override
    public void initOrReleaseTrackImageController(boolean isInAutoTrackState) {
        if (isInAutoTrackState) {
            // Starting tracking needs the track view's frame and the chosen crop region; leaving
            // auto-track releases the tracker.
            mFreeCapturePlayerView.getTrackImageController().initTrack(getTrackViewRect(), getTrackViewCropRect());
        } else {
            mFreeCapturePlayerView.getTrackImageController().releaseTrack();
        }
    }

    @Override
    public ArrayList<AnimationState> getAnimationStates() {
        // These sampled states are what onDestroy and closePage let the presenter save, and
        // resumeAnimationStates hands them back.
        return mFreeCapturePlayerView.getSamplingManager().getAnimationStates();
    }

    @Override
    public void resumeRecordItems(List<RecordItem> dataList) {
        // Restored items and states are handed to the player view as caches, which it is expected
        // to apply when playback is ready.
        mFreeCapturePlayerView.setCachedRecordItems(dataList);
    }

    @Override
    public void resumeAnimationStates(ArrayList<AnimationState> animationStates) {
        mFreeCapturePlayerView.setCachedAnimationStates(animationStates);
    }

    @Override
    public long getCurrentRecordDuration() {
        // Returns 0 when the player view, its player or a current record item is missing, so
        // analytics can call it at any time.
        return mFreeCapturePlayerView != null && mFreeCapturePlayerView.getAVFramePlayer() != null && mFreeCapturePlayerView.getAVFramePlayer().getCurrentRecordItem() != null
                ? mFreeCapturePlayerView.getAVFramePlayer().getCurrentRecordItem().getDuration() : 0;
    }

    @Override
    public void changeScreenResolution(ScreenResolution screenResolution, Rect visibleRect) {
        // Shows the resolution name on the ratio button and limits the track and cover views to
        // the new visible area.
        mBtnChangeRate.setText(screenResolution.getName());

        mTrackView.setLimitRect(visibleRect);
        mCoverView.setLimitRect(visibleRect);
    }

    @Override
    public int getTrackViewVisible() {
        return mTrackView.getVisibility();
    }

    @Override
    public void onNewItem(AVFramePlayer.OperationMode mode, int index) {

    }

    @Override
    public void startChanged(AVFramePlayer.OperationMode mode) {
        // Recording locks the UI. If sections exist, delete and play are shown but disabled, with
        // play shown only outside track mode. The ratio, back, music, auto-track, preview,
        // control-bar click, seek bar and speed controls are disabled.
        if (mode == AVFramePlayer.OperationMode.Record) {
            if (mFCSeekBar.getSections().size() > 0) {
                mBtnDeleteSection.setVisibility(View.VISIBLE);
                if (mTrackView.getVisibility() != View.VISIBLE) {
                    mBtnPlay.setVisibility(View.VISIBLE);
                } else {
                    mBtnPlay.setVisibility(View.GONE);
                }
                mBtnDeleteSection.setEnabled(false);
                mBtnPlay.setEnabled(false);
            }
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
        } else if (mode == AVFramePlayer.OperationMode.Preview) {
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
    public void positionChanged(AVFramePlayer.OperationMode mode, float percent) {
        // While recording, the section started by insertCurrentSection is stretched to the current
        // fraction and the bar redrawn; in preview only the thumb moves.
        if (mode == AVFramePlayer.OperationMode.Record) {
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(percent);
            }
            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(percent);
        } else if (mode == AVFramePlayer.OperationMode.Preview) {
            mFCSeekBar.setThumbValue(percent);
        }
    }

    @Override
    public void stopChanged(AVFramePlayer.OperationMode mode, boolean isEnd, float percent) {
        if (mode == AVFramePlayer.OperationMode.Record) {
            // Ends the section at the stop fraction and re-enables what startChanged disabled.
            // mCurrentSection is then cleared so later position updates cannot stretch the
            // finished section.
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(percent);
            }
            mBtnChangeRate.setEnabled(true);
            mBtnDeleteSection.setEnabled(true);
            mBtnPlay.setEnabled(true);
            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(percent);
            mBtnTimeShow.setEnabled(false);
            mBtnGoBack.setEnabled(true);
            mBtnMusic.setEnabled(true);
            mBtnPreview.setEnabled(true);
            mFcControlBar.setClickButtonEnabled(true);
            mFCSeekBar.setEnabled(true);
            mCurrentSection = null;
            mSpeedView.setEnable(true);
        } else if (mode == AVFramePlayer.OperationMode.Preview) {
            mBtnMusic.setEnabled(true);
            // In preview the record controls come back only if the player can still record and has
            // not reached the end, keeping the limit applied by onComplete.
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
        // The speed view is made visible after any stop, whatever the mode.
        mSpeedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChange(double fov, double camera) {
        // Keeps the control bar's range indicator in sync with the current FOV and camera
        // distance.
        mFcControlBar.updateRangePercent(fov, camera);
    }

    /**
     * Receives player events. Each handler adjusts the player and its controllers, then calls the
     * matching view method above.
     */
    private FreeCapturePlayerView.OnFreeCaptureCallback mFreeCaptureCallback = new FreeCapturePlayerView.OnFreeCaptureCallback() {
        @Override
        public void onNewItem(AVFramePlayer.OperationMode mode, int deviation) {
            //no op
        }

        @Override
        public void startChanged(AVFramePlayer.OperationMode mode) {
            if (mode == AVFramePlayer.OperationMode.Record) {
                // The start fraction is position divided by duration; for example 3000 of 12000 ms
                // gives 0.25. The section is inserted before the view-level startChanged runs, so
                // that method already counts it when deciding to show the play and delete buttons.
                float seconds = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition() * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
                insertCurrentSection(seconds);
                // Gestures are off during recording so a touch cannot change the camera path being
                // sampled, and looping is off so recording stops at the clip end.
                mFreeCapturePlayerView.getGestureController().setEnabled(false);
                mFreeCapturePlayerView.getAVFramePlayer().setLooping(false);
            } else if (mode == AVFramePlayer.OperationMode.Preview) {
                // Preview turns off the head tracker and renderer controllers so only the replayed
                // animation states move the camera, and loops playback.
                mFreeCapturePlayerView.getHeadTrackerController().setEnabled(false);
                mFreeCapturePlayerView.getRenderer().getControllerManager().setEnabled(false);
                mFreeCapturePlayerView.getAVFramePlayer().setLooping(true);
            }
            FreeCaptureActivity.this.startChanged(mode);
        }

        @Override
        public void positionChanged(AVFramePlayer.OperationMode mode) {
            long position = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition();
            float percent = position * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
            // The fraction is clamped to 1 once the position reaches the duration. For example
            // 10050 of 10000 gives 1.0, not 1.005.
            percent = position >= mFreeCapturePlayerView.getAVFramePlayer().getDuration() ? 1.f : percent;
            FreeCaptureActivity.this.positionChanged(mode, percent);
            if (mode == AVFramePlayer.OperationMode.Record) {
                // Each record tick refreshes the time label and samples the current camera state;
                // in preview the sampled state for this position is applied back to the camera.
                calculateDuration(mFreeCapturePlayerView.getAVFramePlayer().getRecordVideoOriginalDuration());
                mFreeCapturePlayerView.getSamplingManager().createSampling();
            } else if (mode == AVFramePlayer.OperationMode.Preview) {
                mFreeCapturePlayerView.getSamplingManager().applyAnimationState(mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition());
            }
        }

        @Override
        public void stopChanged(AVFramePlayer.OperationMode mode, boolean isEnd) {
            float percent = mFreeCapturePlayerView.getAVFramePlayer().getCurrentPosition() * 1.0f / mFreeCapturePlayerView.getAVFramePlayer().getDuration();
            FreeCaptureActivity.this.stopChanged(mode, isEnd, percent);
            if (mode == AVFramePlayer.OperationMode.Record) {
                // A record stop before the clip end while the track view is visible also ends
                // track capture, resetting its button and editing state.
                if (!isEnd && getTrackViewVisible() == View.VISIBLE) {
                    stopTrackCapture();
                }
                // Gestures disabled in startChanged are turned back on; preview restores the head
                // tracker, anti-shake and renderer controllers.
                mFreeCapturePlayerView.getGestureController().setEnabled(true);
            } else if (mode == AVFramePlayer.OperationMode.Preview) {
                mFreeCapturePlayerView.getHeadTrackerController().setEnabled(true);
                mFreeCapturePlayerView.setAntishakeEnabled(true);
                mFreeCapturePlayerView.getRenderer().getControllerManager().setEnabled(true);
            }
        }

        @Override
        public void onComplete(AVFramePlayer.OperationMode mode) {
            // Reaching the end while recording ends any track capture and disables further
            // recording, since no clip is left.
            if (mode == AVFramePlayer.OperationMode.Record) {
                mPresenter.stopTrackCapture();
                updateRecordBtnEnable(false);
            }
        }

        @Override
        public void onResolutionChange(ScreenResolution screenResolution) {
            // The display metrics let the presenter fit the new resolution to the screen.
            DisplayMetrics dm = mFreeCapturePlayerView.getResources().getDisplayMetrics();
            mPresenter.changeScreenSize(screenResolution, dm);
        }

        @Override
        public void fixRecordEnd(long position, long duration) {
            sLogger.d("fixRecordEnd position = " + position);
            // Corrects the end of the last recording to the player's final position. It uses
            // mCachedCurrentSection because stopChanged may already have cleared mCurrentSection.
            // Example: position 9800 of duration 10000 sets the end to 0.98.
            calculateDuration(mFreeCapturePlayerView.getAVFramePlayer().getRecordVideoOriginalDuration());
            mFreeCapturePlayerView.getSamplingManager().createSampling();
            float thumb = position * 1.f / duration;
            if (mCachedCurrentSection != null) {
                mCachedCurrentSection.setEnd(thumb);
            }
            mFCSeekBar.refreshSections();
            mFCSeekBar.setThumbValue(thumb);
        }

        @Override
        public void onTrackResult(Rect rectResult) {
            mTrackView.setCropRect(rectResult);
        }

        @Override
        public void onSingleTapUp() {
            // While the track view is visible a tap does nothing here. Otherwise it toggles
            // preview: it starts from None mode and stops from Preview, and has no effect during
            // recording.
            if (getTrackViewVisible() == View.VISIBLE) {

            } else {
                if (mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() == AVFramePlayer.OperationMode.None) {
                    mFreeCapturePlayerView.getAVFramePlayer().startPreview();
                } else if (mFreeCapturePlayerView.getAVFramePlayer().getOperationMode() == AVFramePlayer.OperationMode.Preview) {
                    mFreeCapturePlayerView.getAVFramePlayer().stopPreview();
                }
            }
        }

        @Override
        public void onTrackFailed() {
            // A lost track is reported to analytics with the current record duration and ends
            // track capture through the presenter.
            UmengFreeCaptureAnalytics.stopAutoTrackRecord(false, getCurrentRecordDuration());
            mPresenter.stopTrackCapture();
        }

        @Override
        public void onPrepared() {
            // Once the player is ready the speed is reset to SINGLE, then the stored music choice
            // is loaded and, if one exists, applied with its saved offset and volume.
            mSpeedView.setSpeed(AirSpeedView.SpeedValue.SINGLE);
            MusicChoosePopupWindow.getDataFromLocal(FrameworksApplication.getInstance());
            Music music = MusicChoosePopupWindow.getMusic();
            if (music != null) {
                mPresenter.setBGM(FreeCaptureActivity.this,
                        music,
                        MusicChoosePopupWindow.getOffset(),
                        MusicChoosePopupWindow.getVolume());
            }
        }

        @Override
        public double getMinFov() {
            // The FOV and distance bounds come from the control bar's table. Rows are range
            // boundaries: the minimum uses the next row and the maximum the current row. Column 0
            // is FOV and column 1 distance, shifted to columns 2 and 3 when the range is 0 and not
            // little-star mode. Example: range 1 gives min FOV datas[2][0] and max FOV
            // datas[1][0].
            int currentRange = mFcControlBar.getCurrentRange();
            int beginIndex = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                beginIndex = 2;
            }
            return mFcControlBar.getDatas()[currentRange + 1][beginIndex];
        }

        @Override
        public double getMaxFov() {
            int currentRange = mFcControlBar.getCurrentRange();
            int beginIndex = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                beginIndex = 2;
            }
            return mFcControlBar.getDatas()[currentRange][beginIndex];
        }

        @Override
        public double getMinCameraDistance() {
            // The same row and column choice as the FOV bounds, one column to the right. For range
            // 0 outside little-star mode the minimum distance is datas[1][3].
            int currentRange = mFcControlBar.getCurrentRange();
            int beginIndex = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                beginIndex = 2;
            }
            return mFcControlBar.getDatas()[currentRange + 1][beginIndex + 1];
        }

        @Override
        public double getMaxCameraDistance() {
            int currentRange = mFcControlBar.getCurrentRange();
            int beginIndex = 0;
            if (currentRange == 0 && !mFcControlBar.isLittleStarMode()) {
                beginIndex = 2;
            }
            // The maximum distance is the column just after the FOV column. This needs
            // beginIndex + 1 to exist, so a row needs 4 columns when beginIndex is 2.
            return mFcControlBar.getDatas()[currentRange][beginIndex + 1];
        }

        @Override
        public void onGestureChanged() {
            // Gesture changes are forwarded so the presenter can react to camera moves made by
            // hand.
            mPresenter.onGestureChanged();
        }
    };

    /**
     * Converts milliseconds to an mm:ss label. Negative input becomes 0 and minutes are capped at
     * 99. Example: 125400 ms gives minutes 2 and seconds round(125.4 % 60) = 5, so the label is
     * 02:05.
     */
    private String formatDuration(double originDuration) {
        if (originDuration < 0) {
            originDuration = 0;
        }
        int minutes = (int) (originDuration / 1000 / 60);
        int seconds = (int) Math.round((originDuration / 1000) % 60);
        minutes = minutes > 99 ? 99 : minutes;
        StringBuilder sb = new StringBuilder();
        sb.append(minutes < 10 ? "0" : "").append(minutes);
        sb.append(":");
        sb.append(seconds < 10 ? "0" : "").append(seconds);
        return sb.toString();
    }

    private Rect getTrackViewRect() {
        return mTrackView.getRect();
    }

    private Rect getTrackViewCropRect() {
        return mTrackView.getCropRect();
    }

    /**
     * The section being stretched by the current recording. It is set by insertCurrentSection when
     * recording starts and cleared by the view-level stopChanged.
     */
    private Section mCurrentSection;

    /**
     * Inserts a zero-length section, with start and end both at the given fraction, which
     * positionChanged then stretches. Both section fields are set so fixRecordEnd can still reach
     * it after stop.
     */
    private void insertCurrentSection(float percent) {
        mCurrentSection = mFCSeekBar.insertSection(percent, percent);
        mCachedCurrentSection = mCurrentSection;
    }
}
