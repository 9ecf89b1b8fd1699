/*
 * Previews a cached AirWork through a player view supplied by the presenter, lets the user play or
 * pause it and set the audio mix volume, and exports it through a progress dialog. onCreate binds
 * the views, reads the cached work from AirFileManager, and then initData builds the presenter,
 * adds its player view to the container and attaches listeners before playback starts. Lifecycle
 * callbacks pass resume, pause and destroy on to the player view. During an export the presenter
 * calls back into export, setDialogProgressValue, setExportFail and setExportSucess. When the
 * export succeeds, the new file is registered as a work and the player screen is opened with
 * CLEAR_TOP.
 */
package com.melsatra.insta360.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.mvp.contract.IFreeCapturePreviewContract;
import com.melsatra.insta360.mvp.presenter.FreeCapturePreviewPresenter;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.melsatra.insta360.ui.view.dialog.AirFreeCaptureExportDialog;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;

@NoOrientationControl
public class FreeCapturePreviewActivity extends FrameworksActivity implements IFreeCapturePreviewContract.PreviewView {
    private static final Logger sLogger = Logger.getLogger(FreeCapturePreviewActivity.class);
    ImageView mPreviewGoback;
    FrameLayout mFragmentContainer;
    TextView mPreviewTvSave;
    LinearLayout mAudioMixture;
    TextView mProgressText;
    FCSeekBar mPreviewFcSeekbar;
    DiscreteSeekBar mAudioSeekbar;
    LinearLayout mPreviewTitleBar;
    ImageView mPlayBtn;

    /**
     * Only setPresenter assigns this, so initData relies on the presenter's constructor to call
     * it. Most methods below use it with no null check, so they assume initData has already run.
     */
    private IFreeCapturePreviewContract.PreviewPresenter mPresenter;
    /**
     * The cached work read in onCreate. It is handed to the presenter's constructor and then to
     * playAirWork.
     */
    private AirWork mAirWork;
    private static final String DIALOG_EXPORT_FREECAPTURE = "dialog_export_freecapture";
    /**
     * Stays null until the first save, and each save replaces it with a new dialog. exportCancel,
     * setDialogProgressValue and setExportFail dereference it directly, so they assume a save has
     * already happened.
     */
    private AirFreeCaptureExportDialog mDialog;

    @Override
    public void setPresenter(IFreeCapturePreviewContract.PreviewPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // Player resources are released before the default back handling finishes the activity.
        if (mPresenter != null && mPresenter.getPlayerView() != null) {
            mPresenter.getPlayerView().destroyResources();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when no export dialog is showing, so returning to the screen
        // during an export does not restart the video under the dialog.
        if ((mDialog == null || mDialog.getDialog() == null || !mDialog.getDialog().isShowing()) && mPresenter != null && mPresenter.getPlayerView() != null) {
            mPresenter.getPlayerView().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPresenter != null && mPresenter.getPlayerView() != null) {
            mPresenter.getPlayerView().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player view is destroyed before super.onDestroy, and the export listener is
        // unregistered after it.
        mPresenter.getPlayerView().onDestroy();
        super.onDestroy();
        mPresenter.exportManagerUnregister();
    }

    /**
     * 回退按钮点击事件
     */
    private void onGobackClicked() {
        onBackPressed();
    }

    /**
     * 保存按钮点击事件
     */
    private void onSaveClicked() {
        // The order is: start the export, open the dialog, then release player resources.
        // Confirming in the dialog calls mPresenter.export() again.
        mPresenter.export();
        showExportDialog();
        mPresenter.getPlayerView().destroyResources();
    }

    public void onClickPlayPauseBtn() {
        // This returns quietly if the player or its frame player is not ready yet. The button icon
        // is not changed here; onVideoPlaying and onVideoPaused swap it.
        if (mPresenter.getPlayerView() == null ||
                mPresenter.getPlayerView().getAVFramePlayer() == null) {
            return;
        }

        if (mPresenter.getPlayerView().getAVFramePlayer().isPlaying()) {
            // 如果还在播放中
            mPresenter.getPlayerView().getAVFramePlayer().pause();
        }else {
            mPresenter.getPlayerView().getAVFramePlayer().resume();
        }
    }

    @Override
    public Bundle getBundleData() {
        // This is null when the intent carries no extras.
        return getIntent().getExtras();
    }

    @Override
    public void setAudioMixtureVisiable(int visiable) {
        mAudioMixture.setVisibility(visiable);
    }

    @Override
    public void setFcSeekbar(ArrayList<Section> sections) {
        // The bar only displays the sections and the thumb position, so the user cannot drag it.
        mPreviewFcSeekbar.setEnabled(false);
        mPreviewFcSeekbar.setSections(sections);
    }

    @Override
    public float onProgressChange(DiscreteSeekBar seekBar, int value) {
        // The ratio is maps the bar position to a 0..1 volume. For example, value 30 on a bar with
        // max 100 gives 0.3. Multiplying by 1.0f forces float division; integer division would
        // give 0 for every value below max.
        float volume = (value * 1.0f / seekBar.getMax());
        return volume;
    }

    @Override
    public void export() {
        mPresenter.getPlayerView().pause(false);
    }

    @Override
    public void exportCancel() {
        // Cancelling closes the dialog and resumes the playback that export() paused.
        mDialog.dismiss();
        mPresenter.getPlayerView().onResume();
    }

    @Override
    public void finishActivity() {
        mPresenter.getPlayerView().destroyResources();
        finish();
    }

    @Override
    public void setAudioProgress() {
        float weight = MusicChooseLocalConfig.getVolumeFromLocal();
        // This is the reverse of onProgressChange. A stored weight of 0.3 with max 100 sets
        // progress 30, and the int cast truncates, so 0.335 gives 33.
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * weight));
    }

    @Override
    public void setThumbValue(float fps) {
        mPreviewFcSeekbar.setThumbValue(fps);
    }

    private void showExportDialog() {
        // Each call builds a fresh dialog and drops the reference to any earlier one.
        mDialog = new AirFreeCaptureExportDialog();
        mDialog.setAirExportDialogButtonClickListener(new AirFreeCaptureExportDialog.AirExportDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                // The dialog switches to the exporting state with a title showing 0 progress
                // before the export is requested.
                mDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
                mDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_title, 0));
                mPresenter.export();
            }

            @Override
            public void onCancelClicked() {
                mPresenter.exportCancel();
            }
        });
        mDialog.show(getSupportFragmentManager(), DIALOG_EXPORT_FREECAPTURE);
    }

    @Override
    public void setDialogProgressValue(float progress) {
        // progress is filled in as a float, so 42.5 shows as "...42.5%" and a whole number as
        // "...42.0%".
        mDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_title, progress));
        // The exporting status is set again on every progress update, not only once.
        mDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
    }

    @Override
    public void setExportSucess(String file) {
        // The dialog is dismissed only if it is actually showing. Allowing state loss keeps the
        // dismissal from throwing if the activity's state has already been saved.
        if (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            mDialog.dismissAllowingStateLoss();
        }
        // finish() runs before PlayerActivity is launched; startActivity still works from a
        // finishing activity.
        finish();
        // The exported path is wrapped in a new AirWork through a LocalWork, so the player screen
        // can find it in the category and the cache.
        AirWork airWork = new AirWork();
        LocalWork localWork = new LocalWork(file);
        airWork.setLocalWork(localWork);

        // 将作品添加到分类
        AirFileManager.getInstance().addAirWorkToCategory(airWork);
        // 设置缓存的作品
        AirFileManager.getInstance().setAirWorkCache(airWork);

        // 开启播放器
        Intent intent = new Intent(FreeCapturePreviewActivity.this, PlayerActivity.class);
        // Only the UNPANORAMA category is listed, and the exported file is passed as the source
        // path.
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name()});
        intent.putExtra("pano_fragment_source_file_path", file);
        // 直接将播放器启动在第一个 Activity 处（前面的都关闭）
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void setExportFail(int errorCode) {
        // String concatenation turns the code into text, so -3 becomes "-3".
        mDialog.setErrorInfo("" + errorCode);
        mDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORT_FAIL);
    }

    @Override
    public void setTimeProgress(long currentPosition, long duration) {
        updateTimeText(currentPosition, duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_capture_preview);
        ((TextView) findViewById(R.id.activity_free_capture_preview_tv1)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.freecapture_preview)
        );
        ((TextView) findViewById(R.id.free_capture_preview_tv_save)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.save)
        );
        mPreviewTitleBar = (LinearLayout) findViewById(R.id.free_capture_preview_title_bar);
        mAudioSeekbar = (DiscreteSeekBar) findViewById(R.id.video_edit_audio_seekbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.free_capture_preview_loader_container);
        mPreviewTvSave = (TextView) findViewById(R.id.free_capture_preview_tv_save);
        mPreviewGoback = (ImageView) findViewById(R.id.free_capture_preview_goback);
        mAudioMixture = (LinearLayout) findViewById(R.id.free_capture_preview_audio_mixture);
        mProgressText = (TextView) findViewById(R.id.free_capture_progress_time);
        mPreviewFcSeekbar = (FCSeekBar) findViewById(R.id.free_capture_preview_fc_seekbar);
        mPlayBtn = (ImageView) findViewById(R.id.free_capture_play_btn);
        mPreviewGoback.setOnClickListener(v -> onGobackClicked());
        mPreviewTvSave.setOnClickListener(v -> onSaveClicked());
        mPlayBtn.setOnClickListener(v -> onClickPlayPauseBtn());
        // This must be read before initData, because the presenter is constructed with mAirWork.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        initData();
        // Playback starts only after initData has attached the listener, so the first loading and
        // playing callbacks reach this activity.
        mPresenter.getPlayerView().playAirWork(mAirWork);
    }

    private void updateTimeText(long currentPosition, long duration) {
        // Milliseconds are converted to whole seconds before formatting, so 65400 ms becomes 65.
        mProgressText.setText(SystemUtils.getFormattedTime(currentPosition / 1000, duration / 1000));
    }

    private void updateLoadingView(boolean isLoading) {
        if (isLoading) {
            // Cancelling the loading dialog closes the whole screen.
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

    private void initData() {
        // 构造时会通过 setPresenter 回传给本 Activity
        new FreeCapturePreviewPresenter(FreeCapturePreviewActivity.this, mAirWork);
        // The presenter is started before its player view is added to the container and given a
        // listener.
        mPresenter.start();
        mFragmentContainer.addView(mPresenter.getPlayerView());
        mPresenter.getPlayerView().setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // Only the start of extra-data loading is handled here. The runnable reads the
                // flag again on the UI thread because it may have changed by then.
                if (mPresenter.getPlayerView().isLoadingExtraData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The presenter or its player view may be gone by the time the posted
                            // runnable runs.
                            if (mPresenter == null || mPresenter.getPlayerView() == null) {
                                return;
                            }
                            updateLoadingView(mPresenter.getPlayerView().isLoadingExtraData());
                        }
                    });
                }
            }

            @Override
            public void onSourceLoadStatusChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPresenter == null || mPresenter.getPlayerView() == null) {
                            return;
                        }
                        // Unlike the extra-data case, this both shows and hides the loading view,
                        // following isLoadingSource.
                        updateLoadingView(mPresenter.getPlayerView().isLoadingSource());
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long progress, long currLength) {

            }

            @Override
            public void onVideoPlaying() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mPlayBtn) {
                            // The icon follows the player's reported state, so it stays correct
                            // even when playback changes without a button tap.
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
                        if (null != mPlayBtn) {
                            mPlayBtn.setImageResource(R.drawable.btn_play);
                        }
                    }
                });
            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
        // After the listener is attached, the presenter fills the timeline, wires the volume bar,
        // sets the audio panel's visibility and registers for export events.
        mPresenter.setFcSeekbar();
        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The presenter decides what to do with the new volume value; this activity's
                // onProgressChange only computes the ratio.
                mPresenter.onProgressChange(seekBar, value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        mPresenter.setAudioMixtureVisiable();
        mPresenter.exportManagerRegister();
    }
}
