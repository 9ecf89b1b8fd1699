/*
 * Runs the bullet-time editing screen for one AirWork. launch puts the work into the
 * AirFileManager cache and starts the activity. onCreate reads it back and creates a
 * BulletTimePresenter, and only then runs initView and initData, because both use the presenter.
 * From then on the presenter drives the screen through the IBulletTimeContract.View callbacks
 * below, and clicks and touches are passed back to it. The player counts time in milliseconds,
 * while the FCSeekBar uses fractions of the total duration from 0 to 1, so several methods convert
 * between the two. Player listener callbacks touch views only inside runOnUiThread.
 */
package com.melsatra.insta360.mvp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengBulletTimeAnalytics;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.mvp.contract.IBulletTimeContract;
import com.melsatra.insta360.mvp.presenter.BulletTimePresenter;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.BulletTimePlayerView;
import com.melsatra.insta360.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子弹时间编辑器页面
 */
public class BulletTimeActivity extends FrameworksActivity implements IBulletTimeContract.View {

    private static final String TAG = "BulletTimeActivity";
    /**
     * Given to the presenter's export call. onActivityResult closes this screen when any started
     * activity returns this code.
     */
    private static final int RESULT_CODE_FINISH = 100;
    /**
     * Fragment tag under which the download dialog is shown.
     */
    private static final String TAG_DOWNLOAD_DIALOG = "BulletTimeDownload";

    @Bind(R.id.bullet_time_back_btn)
    ImageView mBackBtn;

    @Bind(R.id.bullet_time_title_text)
    TextView mTitleView;

    @Bind(R.id.bullet_time_player_container)
    FrameLayout mPlayerContainer;

    @Bind(R.id.bullet_time_progress_text)
    TextView mProgressText;

    @Bind(R.id.bullet_time_seek_bar)
    FCSeekBar mSeekBar;

    @Bind(R.id.bullet_time_smoother_prompt_view)
    TextView mSmootherPromptView;

    @Bind(R.id.bullet_time_speed_group)
    RadioGroup mSpeedGroupView;

    @Bind(R.id.bullet_time_speed_fasted)
    RadioButton mSpeedFastedBtn;

    @Bind(R.id.bullet_time_speed_fast)
    RadioButton mSpeedFastBtn;

    @Bind(R.id.bullet_time_speed_normal)
    RadioButton mSpeedNormalBtn;

    @Bind(R.id.bullet_time_speed_slow)
    RadioButton mSpeedSlowBtn;

    @Bind(R.id.bullet_time_filter)
    LinearLayout mFilterBtn;

    @Bind(R.id.bullet_time_edit)
    LinearLayout mEditBtn;

    @Bind(R.id.bullet_time_cut_screen)
    LinearLayout mScreenShotBtn;

    @Bind(R.id.bullet_time_delete)
    LinearLayout mDeleteBtn;

    @Bind(R.id.bullet_time_download)
    ImageView mDownloadBtn;

    @Bind(R.id.bullet_time_export)
    TextView mExportBtn;

    @Bind(R.id.guide_video_image)
    ImageView mGudieImage;

    @Bind(R.id.bullet_time_guide)
    View mGuideView;

    @Bind(R.id.guide_check_box)
    CheckBox mGuideCheckBox;

    @Bind(R.id.bullet_time_play_btn)
    ImageView mPlayBtn;

    /**
     * Built in code in initView, not bound from the layout, and then added to mPlayerContainer.
     */
    private BulletTimePlayerView mPlayerView;
    /**
     * Created on the first updateFilterWindowVisible call and reused after that.
     */
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private IBulletTimeContract.Presenter mPresenter;
    /**
     * Taken from the AirFileManager cache in onCreate. Later code assumes it is non-null, because
     * onCreate finishes early when it is null.
     */
    private AirWork mAirWork;
    /**
     * Created on the first download start and then reused for progress and failure updates.
     */
    private AirConfirmDialog mDownloadDialog;

    /**
     * Passes the work through the AirFileManager cache rather than Intent extras. A null context
     * or work is logged and nothing is started.
     */
    public static void launch(Context context, AirWork airWork) {

        if (context == null || airWork == null) {
            Insta360Log.e(TAG, "launch failed : param is null");
            return;
        }

        AirFileManager.getInstance().setAirWorkCache(airWork);
        Intent intent = new Intent();
        intent.setClass(context, BulletTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setPresenter(IBulletTimeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bullet_time);
        ButterKnife.bind(this);
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // When the cache is empty the activity finishes and returns, so no presenter, player view
        // or seek-bar setup exists.
        if (mAirWork == null) {
            Insta360Log.e(TAG, "player bullet time resource failed: Cache AirWork is null");
            finish();
            return;
        }
        UmengBulletTimeAnalytics.openBulletTimePage(mAirWork.getDuration());
        // Order matters: initView casts the presenter into the player and asks it to restore
        // state, and initData tells it to play.
        mPresenter = new BulletTimePresenter(this, mAirWork);
        mPresenter.start();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on while this screen is in front.
        setScreenAlwaysWaked(true);
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover an activity that finished early in onCreate and never built a
        // player view.
        if (mPlayerView != null && mAirWork != null && mPlayerView.getStyleFilter() != null) {
            saveStyleFilter();
        }
    }

    /**
     * Compares the filters by reference, so the work is saved only when the player holds a
     * different StyleFilter instance. The setter returns the work, which lets save() be chained on
     * it.
     */
    public void saveStyleFilter() {
        StyleFilter oldStyleFilter = mAirWork.getStyleFilter();
        StyleFilter newStyleFilter = mPlayerView.getStyleFilter();
        if (newStyleFilter != oldStyleFilter) {
            mAirWork.setStyleFilter(newStyleFilter).save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only the result code decides whether this screen closes.
        if (resultCode == RESULT_CODE_FINISH) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the editing state and releases player resources before the default back handling
        // finishes the activity.
        if(mPresenter!=null){
            mPresenter.saveActivityStatus();
        }
        if(mPlayerView!=null) {
            mPlayerView.destroyResources();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Saves the state again even if onBackPressed already did, then tears down the player and
        // presenter after super.onDestroy.
        if(mPresenter!=null){
            mPresenter.saveActivityStatus();
        }
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    private void initView() {
        mPlayerView = new BulletTimePlayerView(this);
        // Starts the thumb in the selected state, the same look that updateSeekBar uses for
        // preview.
        mSeekBar.setThumbDrawableState(android.R.attr.state_selected);
        mPlayerContainer.addView(mPlayerView);
        // The player is wired to the presenter only when the presenter also implements the
        // player-presenter interface.
        if (mPresenter instanceof IBulletTimeContract.BulletTimePlayerPresenter) {
            mPlayerView.setBulletTimePlayerPresenter((IBulletTimeContract.BulletTimePlayerPresenter) mPresenter);
        }
        mSeekBar.setOnThumbChangedListener(new FCSeekBar.OnThumbChangedListener() {
            @Override
            public void onThumbChanged(FCSeekBar seekBar, float position, boolean fromUser) {
                if (fromUser) {
                    // Converts the thumb fraction to milliseconds. For example, 0.25 of an 8000 ms
                    // video seeks to 2000 ms, and the text shows rounded seconds, 2 of 8.
                    int toSeek = (int) (mPlayerView.getVideoTotalDuration() * position);
                    mPlayerView.seekTo(toSeek);
                    mProgressText.setText(SystemUtils.getFormattedTime(Math.round(toSeek / 1000f), Math.round(mPlayerView.getVideoTotalDuration() / 1000f)));
                    // While editing, each user drag reports the current sections and thumb
                    // position to the presenter.
                    if (mPresenter.isEditMode()) {
                        mPresenter.onUserChangeThumbPosition(mSeekBar.getSections(), position);
                    }
                } else {
                    if (mPresenter.isEditPreviewMode()) {
                        mPresenter.onUserChangeThumbPosition(mSeekBar.getSections(), position);
                        // When the thumb moves by itself during edit preview, playback takes the
                        // speed of the section under it, or 0.25 where there is no section. The
                        // player is changed only when that speed differs from the current one.
                        float speed = 0.25f;
                        Section section = seekBar.getSection(position);
                        if (section != null) {
                            speed = section.getSpeed();
                        }
                        if (speed != mPlayerView.getPlaySpeed()) {
                            mPlayerView.setPlaySpeed(speed);
                        }
                    }
                }
            }

            @Override
            public void onStartDraggingThumb(FCSeekBar seekBar) {

            }

            @Override
            public void onStopDraggingThumb(FCSeekBar seekBar) {

            }

            @Override
            public void onClickSection(FCSeekBar seekBar, Section section) {

            }

            @Override
            public void onTrimPositionChange(float start, float end) {
                // Converts the trim fractions to milliseconds for the player. For example, 0.1 to
                // 0.9 of a 10000 ms video checks 1000 to 9000 ms.
                mPlayerView.checkRecordItem((long) (getVideoDuration() * start), (long) (getVideoDuration() * end));
            }
        });

        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // Only the start of extra-data loading shows the loading view from here; this
                // callback hides nothing.
                if (mPlayerView.isLoadingExtraData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingView(mPlayerView.isLoadingExtraData());
                        }
                    });
                }
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // View changes are posted to the UI thread whatever thread the player calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadingView(mPlayerView.isLoadingSource());
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long currentPosition, long duration) {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoPlaying() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bound button is null-checked before its icon is swapped.
                        if (mPlayBtn != null) {
                            mPlayBtn.setImageResource(R.drawable.btn_pause);
                        }
                    }
                });
            }

            @Override
            public void onVideoPaused() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayBtn != null) {
                            mPlayBtn.setImageResource(R.drawable.btn_play);
                        }
                    }
                });
            }

            @Override
            public void onVideoStopped() {

            }
        });
        // Runs after the player view and its listeners exist, so any state the presenter pushes
        // back has targets.
        mPresenter.resumeActivityStatus();
    }

    private void initData() {

        mPresenter.play(mAirWork);
        mPresenter.setPageTitle(mAirWork.getName());
        // The work's duration is scaled by 1000 to give the seek bar a value in milliseconds.
        mSeekBar.setVideoDuration(mAirWork.getDuration() * 1000L);
        mPresenter.resetPlaySpeed(1.0f);
        // Download is enabled only when the work has no local copy.
        mDownloadBtn.setEnabled(mAirWork.getLocalWork() == null);
    }

    private void updateViewVisibility(View view, boolean isVisible) {

        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

    }

    private void updateLoadingView(boolean needShowLoading) {
        if (needShowLoading) {
            // The loading dialog can be cancelled, and cancelling it closes the whole screen.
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
    public void updateProgress(long total, long duration) {
        // Both arguments are in milliseconds. The first is the play position and the second is the
        // total length, and their ratio is compared with the trim window.
        float percent = total * 1.0f / duration;
        if (percent < mSeekBar.getTrimStartPosition() || percent >= mSeekBar.getTrimStopPosition()) {
            // Outside edit mode, playback loops inside the trim window. For example, with a trim
            // of 0.2 to 0.8 on a 10000 ms video, position 8000 gives 0.8, which is at or past the
            // stop, so it seeks back to 2000 ms.
            if (!mPresenter.isEditMode()) {
                int startDuration = (int) (duration * mSeekBar.getTrimStartPosition());
                mPlayerView.seekTo(startDuration);
                mSeekBar.setThumbValue(mSeekBar.getTrimStartPosition(), false);
            }
            // In edit preview, reaching the trim boundary pauses playback instead.
            if (mPresenter.isEditPreviewMode()) {
                mPlayerView.pause(false);
            }
        } else {
            mSeekBar.setThumbValue(total * 1.0f / duration);
            mProgressText.setText(SystemUtils.getFormattedTime(Math.round(total / 1000f), Math.round(duration / 1000f)));
        }
    }

    @Override
    public void updateSmootherPromptVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the prompt's space in the layout.
        mSmootherPromptView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPageTitle(String title) {
        // A null or empty title leaves the current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void play(AirWork airWork) {
        mPlayerView.playAirWork(airWork);
    }

    @Override
    public void setPlaySpeed(float speed) {
        // The speed is sent to both the player and the seek bar so that the two stay in step.
        mPlayerView.setPlaySpeed(speed);
        mSeekBar.setSpeed(speed);
    }

    @Override
    public void updateBackBtn(int drawableRes) {
        // A zero resource id is ignored.
        if (drawableRes != 0 && mBackBtn != null) {
            mBackBtn.setImageResource(drawableRes);
        }
    }

    @Override
    public void updateFilterWindowVisible(boolean isVisible) {
        if (mStyleFilterPopupWindow == null) {
            // The item listener reports the filter change to analytics and passes the chosen
            // filter to the presenter. The player is updated only when the presenter calls
            // setStyleFilter.
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(SystemUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter styleFilter) {
                    UmengBulletTimeAnalytics.changeFilter();
                    if (mPresenter != null) {
                        mPresenter.setStyleFilter(styleFilter);
                    }
                }
            });
        }
        if (isVisible) {
            // The player's current filter is preselected. The negative y offset of the button
            // height plus 116dp places the popup over the filter button instead of below it.
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            mStyleFilterPopupWindow.showAsDropDown(mFilterBtn, 0,
                    -mFilterBtn.getMeasuredHeight() - SystemUtils.dp2px(116f),
                    Gravity.BOTTOM | Gravity.LEFT);
        } else {
            mStyleFilterPopupWindow.dismiss();
        }
    }

    @Override
    public void setStyleFilter(StyleFilter styleFilter) {
        if (mPlayerView != null) {
            mPlayerView.setStyleFilter(styleFilter);
        }
    }

    @Override
    public void updateFilterBtn(boolean visible) {
        updateViewVisibility(mFilterBtn, visible);
    }

    @Override
    public void updateEditBtn(boolean visible) {
        updateViewVisibility(mEditBtn, visible);
    }

    @Override
    public void updateScreenShotBtn(boolean visible) {
        updateViewVisibility(mScreenShotBtn, visible);
    }

    @Override
    public void updateDeleteBtn(boolean visible) {
        updateViewVisibility(mDeleteBtn, visible);
    }

    @Override
    public void updateDownloadBtnVisible(boolean visible) {
        updateViewVisibility(mDownloadBtn, visible);
    }

    @Override
    public void updateExportBtnVisible(boolean visible) {
        updateViewVisibility(mExportBtn, visible);
    }

    @Override
    public void updatePlayBtnVisible(boolean isVisible) {

    }

    @Override
    public float updateSeekBar(boolean preview) {
        // Returns where the thumb should start: 0 in preview, where the trim handles are hidden,
        // or the trim start otherwise.
        mSeekBar.setPreviewMode(preview);
        float position;
        if (preview) {
            mSeekBar.setThumbDrawableState(android.R.attr.state_selected);
            mSeekBar.setShowTrim(false);
            position = 0;
        } else {
            mSeekBar.setThumbDrawableState(android.R.attr.state_enabled);
            mSeekBar.setShowTrim(true);
            position = mSeekBar.getTrimStartPosition();
        }
        return position;
    }

    @Override
    public void startRecord() {
        mPlayerView.startRecord();
    }

    @Override
    public void stopRecord() {
        mPlayerView.stopRecord();
    }

    @Override
    public void pause(boolean pauseByUser) {
        mPlayerView.pause(pauseByUser);
    }

    @Override
    public void seekToPosition(long position) {
        mPlayerView.seekTo((int) position);
        // Converts milliseconds to a fraction, using 0 when the duration is 0 and capping at 1.
        // For example, 12000 ms on a 10000 ms video gives 1.2, which becomes 1.
        float pos = 0;
        if(mPlayerView!=null && mPlayerView.getVideoTotalDuration()!=0){
            pos = position*1.0f/mPlayerView.getVideoTotalDuration();
        }
        if (pos > 1) {
            pos = 1;
        }
        mSeekBar.setThumbValue(pos);
    }

    @Override
    public Section onRecordStart() {
        // Adds a zero-length section at the playhead fraction. For example, 3000 of 10000 ms
        // inserts a section from 0.3 to 0.3.
        float positon = mPlayerView.getVideoCurrentPosition()*1.0f/mPlayerView.getVideoTotalDuration();
        return mSeekBar.insertSection(positon, positon);
    }

    @Override
    public void updateRecordingUi(float position) {
        mSeekBar.refreshSections();
        mSeekBar.setThumbValue(position);
    }

    @Override
    public void updateSpeedBtnEnable(boolean enable) {
        // All four buttons change together; onTouch then re-enables the one being held.
        mSpeedFastedBtn.setEnabled(enable);
        mSpeedFastBtn.setEnabled(enable);
        mSpeedNormalBtn.setEnabled(enable);
        mSpeedSlowBtn.setEnabled(enable);
    }

    @Override
    public RecordItem deleteCurrentRecordItem() {
        return mPlayerView.deleteCurrentRecordItem();
    }

    @Override
    public long getVideoDuration() {
        // When the player view or seek bar is missing, these getters return 0 or an empty list.
        return mPlayerView != null ? mPlayerView.getVideoTotalDuration() : 0;
    }

    @Override
    public float getTrimStartPosition() {
        return mSeekBar != null ? mSeekBar.getTrimStartPosition() : 0;
    }

    @Override
    public float getTrimStopPosition() {
        return mSeekBar != null ? mSeekBar.getTrimStopPosition() : 0;
    }

    @Override
    public List<Section> getSectionList() {
        return mSeekBar != null ? mSeekBar.getSections() : new ArrayList<Section>();
    }

    @Override
    public void deleteSection(long startPosition, long endPosition) {
        // Converts milliseconds to seek-bar fractions. For example, 2000 to 4000 ms of a 10000 ms
        // video removes the section from 0.2 to 0.4.
        float totalDurartion = mPlayerView.getVideoTotalDuration() * 1.0f;
        mSeekBar.deleteSection(startPosition/totalDurartion, endPosition/totalDurartion);
    }

    @Override
    public void shotScreen() {
        // The capture config is built from the player view's current width and height.
        mPlayerView.captureScreen(mPresenter.getCaptureConfig(mPlayerView.getWidth(), mPlayerView.getHeight()));
    }

    @Override
    public void updatePlayerViewMode(boolean isInEditMode) {
        if (isInEditMode) {
            mPlayerView.setMode(BulletTimePlayerView.MODE_EDIT);
        } else {
            mPlayerView.setMode(BulletTimePlayerView.MODE_PREVIEW);
        }
    }

    @Override
    public void showDownloadStart(boolean isInProgress) {
        // A repeated in-progress start is ignored while the dialog is already visible.
        if (isInProgress && mDownloadDialog != null && mDownloadDialog.isVisible()) {
            return;
        }
        // Playback is paused only when the player is not in edit mode.
        if (!mPlayerView.isInEditMode()) {
            mPlayerView.pause(false);
        }
        if (mDownloadDialog == null) {
            // The dialog is built only once. The later setButtonConfirm call sets the retry label,
            // which replaces the earlier one.
            mDownloadDialog = new AirConfirmDialog()
                    .setIcon(R.drawable.all_ic_problem)
                    .setTitle(getString(R.string.down_value, 0))
                    .setDescription(R.string.download_description)
                    .setButtonConfirm(R.string.sure)
                    .setButtonCancel(R.string.cancel)
                    .setButtonConfirm(R.string.retry)

                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            mPresenter.download();
                        }

                        @Override
                        public void onCancelClicked() {
                            mPresenter.cancelDownload();
                        }
                    });
        }
        // Each start resets the dialog to 0 percent with the problem icon and no confirm button. A
        // dialog that is already showing is refreshed in place; otherwise it is shown.
        mDownloadDialog.setTitle(getString(R.string.down_value, 0));
        mDownloadDialog.setIcon(R.drawable.all_ic_problem);
        mDownloadDialog.setConfirmBtnVisible(false);

        Dialog dialog = mDownloadDialog.getDialog();

        if (dialog != null && dialog.isShowing()) {
            mDownloadDialog.updateUI();
        } else {
            mDownloadDialog.show(getSupportFragmentManager(), TAG_DOWNLOAD_DIALOG);
        }
    }

    @Override
    public void showDownloadFinish(boolean isSuccess) {
        if (isSuccess) {
            // Success disables the download button. The dialog is dismissed allowing state loss,
            // and only when it is actually showing.
            mDownloadBtn.setEnabled(false);
            if (mDownloadDialog != null && mDownloadDialog.isVisible() && mDownloadDialog.getDialog() != null && mDownloadDialog.getDialog().isShowing()) {
                mDownloadDialog.dismissAllowingStateLoss();
            }
        } else {
            // On failure with no dialog ever created, a toast is shown. Otherwise the dialog turns
            // into an error state with its confirm (retry) button visible, and that button calls
            // download again.
            if (mDownloadDialog == null) {
                showToast(new AirToast().setInfoText(R.string.download_fail));
            } else {
                mDownloadDialog.setTitle(R.string.download_fail);
                mDownloadDialog.setIcon(R.drawable.all_ic_error);
                mDownloadDialog.setConfirmBtnVisible(true);
                mDownloadDialog.updateUI();
            }
        }
    }

    @Override
    public void checkSection() {
        mSeekBar.checkSection();
    }

    @Override
    public void resumeSeekBar(List<Section> sections, float startPostiton, float endPostion) {
        if (mSeekBar != null) {
            mSeekBar.setTrimStartPosition(startPostiton);
            mSeekBar.setTrimStopPosition(endPostion);
            // The list is cast to ArrayList, so callers must pass an ArrayList.
            mSeekBar.setSections((ArrayList<Section>) sections);
        }
    }

    @Override
    public void resumePlayer(List<RecordItem> recordItemList) {
        mPlayerView.setCachedRecordItems(recordItemList);
    }

    @Override
    public void updateBulletTimeGuideVisible(boolean visible) {
        if (visible) {
            mGuideView.setVisibility(View.VISIBLE);
        } else {
            mGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showScreenShotFinish(final boolean isSuccess) {
        // The toast is built and shown on the UI thread; success uses the success icon and failure
        // uses the error type.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AirToast toast = new AirToast();
                if (isSuccess) {
                    toast.setInfoText(R.string.bullet_time_screen_shot_success)
                            .setIconType(AirToast.IconType.Success);
                } else {
                    toast.setInfoText(R.string.bullet_time_screen_shot_failed)
                            .setType(AirToast.Type.Error);
                }

                showToast(toast);
            }
        });
    }

    @Override
    public void checkSpeedBtnStatusWhenEditBegin(float currentPlayPosition) {
        // When editing begins with the playhead inside a section, the speed buttons are disabled.
        updateSpeedBtnEnable(!mSeekBar.isPositionInSection(currentPlayPosition));
    }

    @Override
    public void updateDownloadProgress(int progress) {
        if (mDownloadDialog != null) {
            // Only updates a dialog that already exists; progress before the first start is
            // dropped.
            mDownloadDialog.updateTitle(getString(R.string.down_value, progress));
        }
    }

    @Override
    public void recordToEndClearReleaseSpeedBtn() {
        // Clears the held speed radio button when recording reaches the end.
        mSpeedGroupView.clearCheck();
    }

    @Override
    public void finishActivity() {
        // Player resources are released before the activity finishes.
        mPlayerView.destroyResources();
        finish();
    }

    @Override
    public void handleBack() {
        onBackPressed();
    }

    @OnClick(R.id.bullet_time_back_btn)
    void onBackBtnClick() {
        mPresenter.pressBackBtn();
    }

    @OnClick(R.id.bullet_time_filter)
    void onFilterBtnClick() {
        // Asks for the popup to be shown when it has never been created or is hidden, and
        // dismissed when it is showing.
        mPresenter.setFilterVisible(mStyleFilterPopupWindow == null || !mStyleFilterPopupWindow.isShowing());
    }

    @OnClick(R.id.bullet_time_edit)
    void onEditBtnClick() {
        mPresenter.enterEditMode();
    }

    @OnClick(R.id.bullet_time_cut_screen)
    void onScreenShotBtnClick() {
        mPresenter.shotScreen();
    }

    @OnClick(R.id.bullet_time_delete)
    void onDeleteBtnClick() {
        mPresenter.delete();
    }

    @OnClick(R.id.bullet_time_download)
    void onDownloadBtnClick() {
        mPresenter.download();
    }

    @OnClick(R.id.bullet_time_export)
    void onExportBtnClick() {
        // Export gets the player's gesture orientation and the finish result code. After that the
        // state is saved and the player resources are released.
        mPresenter.export(this, mPlayerView.getGestureQuaternion(), RESULT_CODE_FINISH);
        mPresenter.saveActivityStatus();
        mPlayerView.destroyResources();
    }

    @OnClick(R.id.guide_close)
    void onCloseGuideBtn() {
        // Close always passes true. The confirm button passes true only when the checkbox is
        // unchecked.
        mPresenter.dismissBulletTimeGuide(true);
    }

    @OnClick(R.id.guide_sure)
    void onGuideSureClick() {
        mPresenter.dismissBulletTimeGuide(!mGuideCheckBox.isChecked());
    }

    @OnClick(R.id.bullet_time_guide_video_text)
    void onWatchVideoTextClick() {
        mPresenter.openBulletTimeTeachUrl(this);
    }

    @OnClick(R.id.guide_video_image)
    void onGuideVideoClick() {
        mPresenter.openBulletTimeGuideUrl(this);
    }


    @OnClick(R.id.bullet_time_play_btn)
    void onPlayBtnClick() {
        // To pause, the player stops first and then the presenter is told. To resume, the
        // presenter is told first and then the player restarts.
        if (mPlayerView.isPlaying()) {
            mPlayerView.pause(true);
            mPresenter.clickToPause();
        } else {
            mPresenter.clickToResume();
            mPlayerView.resume();
        }
    }

    @OnTouch({R.id.bullet_time_speed_slow, R.id.bullet_time_speed_fasted, R.id.bullet_time_speed_fast, R.id.bullet_time_speed_normal})
    boolean onTouch(View view, MotionEvent event) {

        if (view != null && view instanceof RadioButton && event != null) {
            // only the pressed button (or none) may react while a speed is held
            if (mSpeedGroupView.getCheckedRadioButtonId() != -1 && mSpeedGroupView.getCheckedRadioButtonId() != view.getId()) {
            } else {
                RadioButton button = (RadioButton) view;
                // On press, the button is checked, every other speed button is disabled, and the
                // pressed speed goes to the presenter. On release or cancel, the check is cleared
                // and the released speed is reported.
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    button.setChecked(true);
                    updateSpeedBtnEnable(false);
                    button.setEnabled(true);
                    mPresenter.pressSpeedBtn(getSpeedBtnSpeed(view));
                } else if (event.getAction() == (MotionEvent.ACTION_UP) || (event.getAction() == (MotionEvent.ACTION_CANCEL))) {
                    mSpeedGroupView.clearCheck();
                    mPresenter.releaseSpeedBtn(getSpeedBtnSpeed(view));
                    if (mPlayerView.isInEditMode()) {
                        // After release in edit mode, the speed buttons stay enabled only when the
                        // playhead is outside every section.
                        updateSpeedBtnEnable(!mSeekBar.isPositionInSection());
                    } else {
                        updateSpeedBtnEnable(true);
                    }
                }
            }
            // Returning true consumes every event on these buttons, so the RadioGroup's own click
            // toggling never runs; checking is handled only here.
            return true;
        }
        return false;
    }

    private float getSpeedBtnSpeed(View view) {
        // Maps the button to a speed: fasted 4x, fast 2x, normal 1x and slow 0.5x. A null view or
        // unknown id gives 1x.
        float speed = 1.0f;
        if (view != null) {
            switch (view.getId()) {
                case R.id.bullet_time_speed_fasted:
                    speed = 4.0f;
                    break;
                case R.id.bullet_time_speed_fast:
                    speed = 2.0f;
                    break;
                case R.id.bullet_time_speed_normal:
                    speed = 1.0f;
                    break;
                case R.id.bullet_time_speed_slow:
                    speed = 0.5f;
                    break;
                default:
                    speed = 1.0f;
                    break;
            }
        }
        return speed;
    }
}
