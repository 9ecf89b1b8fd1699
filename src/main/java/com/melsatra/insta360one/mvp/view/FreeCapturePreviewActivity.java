/*
 * Previews a free-capture video built from the cached AirWork and lets the user export it.
 * onCreate binds the views and reads the AirWork from AirFileManager's cache. It then lets
 * initData create the presenter, add its player view to the container and wire the listeners, and
 * finally starts playback. The presenter drives the UI through the contract methods here (seekbar
 * sections, thumb, time text, audio volume, export progress, success and failure), while clicks
 * and lifecycle events are passed back to it and to its player view. On a successful export the
 * new file is registered with AirFileManager and opened in PlayerActivity.
 */
package com.melsatra.insta360one.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.mvp.contract.IFreeCapturePreviewContract;
import com.melsatra.insta360one.mvp.presenter.FreeCapturePreviewPresenter;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.base.NoOrientationControl;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360one.ui.player.PlayerActivity;
import com.melsatra.insta360one.ui.view.FCSeekBar;
import com.melsatra.insta360one.ui.view.dialog.AirFreeCaptureExportDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;

/**
 * 自由视角预览
 */
@LayoutId(R.layout.activity_free_capture_preview)
@NoOrientationControl
public class FreeCapturePreviewActivity extends BaseActivity implements IFreeCapturePreviewContract.PreviewView {

    @Bind(R.id.free_capture_preview_loader_container)
    FrameLayout mFragmentContainer;
    @Bind(R.id.free_capture_preview_goback)
    ImageView mPreviewGoback;
    @Bind(R.id.free_capture_preview_tv_save)
    TextView mPreviewTvSave;
    @Bind(R.id.free_capture_preview_title_bar)
    LinearLayout mPreviewTitleBar;
    @Bind(R.id.free_capture_preview_fc_seekbar)
    FCSeekBar mPreviewFcSeekbar;
    @Bind(R.id.video_edit_audio_seekbar)
    DiscreteSeekBar mAudioSeekbar;
    @Bind(R.id.free_capture_preview_audio_mixture)
    LinearLayout mAudioMixture;
    @Bind(R.id.free_capture_progress_time)
    TextView mProgressText;
    @Bind(R.id.free_capture_play_btn)
    ImageView mPlayBtn;

    private static final Logger sLogger = Logger.getLogger(FreeCapturePreviewActivity.class);

    /**
     * Taken from AirFileManager's cache in onCreate and handed to the presenter.
     */
    private AirWork mAirWork;
    /**
     * Assigned only through setPresenter, and most methods here dereference it without a check.
     */
    private IFreeCapturePreviewContract.PreviewPresenter mPresenter;
    /**
     * Stays null until the first save click creates the dialog, which is why onResume and
     * setExportSucess check it before use.
     */
    private AirFreeCaptureExportDialog mDialog;
    private static final String DIALOG_EXPORT_FREECAPTURE = "dialog_export_freecapture";

    @Override
    public void setPresenter(IFreeCapturePreviewContract.PreviewPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Frees the player's resources before the default back handling finishes the activity. The
     * go-back button also comes through here.
     */
    @Override
    public void onBackPressed() {
        if (mPresenter != null) {
            if (mPresenter.getPlayerView() != null) {
                mPresenter.getPlayerView().destroyResources();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback resumes only when no export dialog is showing, so returning to the app during
        // an export does not restart the video behind the dialog.
        if ((mDialog == null || mDialog.getDialog() == null || !mDialog.getDialog().isShowing())
                && mPresenter != null && mPresenter.getPlayerView() != null) {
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

    /**
     * The player is destroyed before the activity's own teardown. The unregister call pairs with
     * exportManagerRegister at the end of initData.
     */
    @Override
    protected void onDestroy() {
        mPresenter.getPlayerView().onDestroy();
        super.onDestroy();
        mPresenter.exportManagerUnregister();
    }

    @OnClick(R.id.free_capture_preview_goback)
    public void onGobackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.free_capture_preview_tv_save)
    public void onSaveClicked() {
        // Starts the export through the presenter, shows the progress dialog and frees the
        // player's resources. The dialog's confirm button calls export on the presenter again.
        mPresenter.export();
        showExportDialog();
        mPresenter.getPlayerView().destroyResources();
    }

    @OnClick(R.id.free_capture_play_btn)
    public void onClickPlayPauseBtn() {
        // Returns silently when there is no player yet, for example while the source is still
        // loading.
        if (mPresenter.getPlayerView() == null || mPresenter.getPlayerView().getAVFramePlayer() == null) {
            return;
        }
        // Toggles based on the player's current state. The button icon is switched later, by the
        // onVideoPlaying and onVideoPaused callbacks.
        if (mPresenter.getPlayerView().getAVFramePlayer().isPlaying()) {
            mPresenter.getPlayerView().getAVFramePlayer().pause();
        } else {
            mPresenter.getPlayerView().getAVFramePlayer().resume();
        }
    }

    @Override
    public Bundle getBundleData() {
        return getIntent().getExtras();
    }

    @Override
    public void setAudioMixtureVisiable(int visiable) {
        mAudioMixture.setVisibility(visiable);
    }

    @Override
    public void setFcSeekbar(ArrayList<Section> sections) {
        // Disabled, so the seekbar only displays the sections and the thumb position set through
        // setThumbValue; the user cannot drag it.
        mPreviewFcSeekbar.setEnabled(false);
        mPreviewFcSeekbar.setSections(sections);

    }

    @Override
    public float onProgressChange(DiscreteSeekBar seekBar, int value) {
        // Converts the audio seekbar position to a fraction of its maximum, for example 30 of 100
        // gives 0.3. Float division means a maximum of 0 gives infinity or NaN rather than an
        // exception.
        float weight = value / 1.0f / seekBar.getMax();
        return weight;
    }

    @Override
    public void export() {
        mPresenter.getPlayerView().pause(false);
    }

    @Override
    public void exportCancel() {

        // Closes the dialog and restarts the player that onSaveClicked and export() stopped.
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
        // Restores the stored volume fraction. For example, 0.456 with a maximum of 100 becomes
        // (int) 45.6 = 45, so the cast truncates.
        float weight = MusicChooseLocalConfig.getVolumeFromLocal();
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * weight));
    }

    @Override
    public void setThumbValue(float value) {
        mPreviewFcSeekbar.setThumbValue(value);
    }


    /**
     * Replaces any earlier dialog object; the tag identifies it in the fragment manager.
     */
    private void showExportDialog() {
        mDialog = new AirFreeCaptureExportDialog();
        mDialog.setAirExportDialogButtonClickListener(new AirFreeCaptureExportDialog.AirExportDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                // Switches the dialog to its exporting state and starts the title at 0% before the
                // first progress update arrives.
                mDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
                mDialog.setTitle(getString(R.string.free_capture_export_title) + "0%");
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
    public void setDialogProgressValue(float value) {
        // Appends the float as Java prints it, so a value of 42 shows as "42.0%".
        mDialog.setTitle(getString(R.string.free_capture_export_title) + value + "%");
        mDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
    }

    @Override
    public void setExportSucess(String path) {
        // dismissAllowingStateLoss lets the dialog close even if the activity's state has already
        // been saved. The guard skips this when the dialog was never created or is no longer
        // showing.
        if (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            mDialog.dismissAllowingStateLoss();
        }
        finish();
        // Wraps the exported path in a new AirWork, adds it to its category and puts it in the
        // cache used by the local list.
        AirWork airWork = new AirWork();
        LocalWork localWork = new LocalWork(path);
        airWork.setLocalWork(localWork);
        AirFileManager.getInstance().addAirWorkToCategory(airWork);
        //更新本地列表的缓存
        AirFileManager.getInstance().setAirWorkCache(airWork);
        //跳转到预览界面
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name()});
        intent.putExtra("pano_fragment_source_file_path", path);
        // CLEAR_TOP reuses an existing PlayerActivity in the task, dropping the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void setExportFail(int errorCode) {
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
        // Views must be bound before initData, which adds the player view to mFragmentContainer.
        ButterKnife.bind(this);
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        initData();
        // Runs after initData because it needs the presenter and its player view.
        mPresenter.getPlayerView().playAirWork(mAirWork);
    }

    private void updateTimeText(long currentPosition, long duration) {
        // Both values are integer-divided by 1000 before formatting, so 61999 becomes 61 and the
        // remainder is dropped.
        mProgressText.setText(SystemUtils.getFormattedTime(currentPosition / 1000, duration / 1000));
    }

    private void updateLoadingView(boolean isLoading) {
        if (isLoading) {
            // Cancelling the loading dialog closes the whole preview.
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
        // The new object is not kept here. The lines below read mPresenter, which only
        // setPresenter assigns, so they depend on setPresenter having been called by this point.
        new FreeCapturePreviewPresenter(this, mAirWork);
        mPresenter.start();
        mFragmentContainer.addView(mPresenter.getPlayerView());
        mPresenter.getPlayerView().setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                // Reacts only when extra data starts loading. The flag is read again on the UI
                // thread, since it may have changed by the time the runnable runs.
                if (mPresenter.getPlayerView().isLoadingExtraData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPresenter != null && mPresenter.getPlayerView() != null) {
                                updateLoadingView(mPresenter.getPlayerView().isLoadingExtraData());
                            }

                        }
                    });
                }
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Shows or hides the loading view to match the source-loading flag, switching to
                // the UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPresenter != null && mPresenter.getPlayerView() != null) {
                            updateLoadingView(mPresenter.getPlayerView().isLoadingSource());
                        }
                    }
                });
            }

            @Override
            public void onVideoPlaying() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button may be null if the views were unbound before the posted
                        // runnable ran.
                        if (mPlayBtn != null) {
                            mPlayBtn.setImageResource(R.drawable.btn_pause);
                        }
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long currentPosition, long duration) {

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

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }


        });
        mPresenter.setFcSeekbar();
        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                // Forwards every change, whether or not the user made it, so setAudioProgress's
                // initial value also reaches the presenter.
                mPresenter.onProgressChange(discreteSeekBar, value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

        });
        mPresenter.setAudioMixtureVisiable();
        // Paired with exportManagerUnregister in onDestroy.
        mPresenter.exportManagerRegister();

    }
}
