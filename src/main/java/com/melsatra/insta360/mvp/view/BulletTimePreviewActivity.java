/*
 * Previews a trimmed bullet-time clip of the AirWork cached in AirFileManager and exports it
 * through a BulletTimePreviewPresenter. launchActivityForResult packs the duration, trim range,
 * sections, gesture rotation and result code into the intent. onCreate reads the cache and result
 * code and starts the presenter; initData then builds a BulletTimePreviewPlayerView whose
 * callbacks drive the seek bar, time label, play button and loading dialog. Saving calls the
 * presenter's export, and the View contract methods showExportDialog, updateExportProgress,
 * updateExportStatus and exportCancel bring export state back to a single reused dialog. A
 * successful export returns the result code, registers the output file as a new AirWork and opens
 * the player screen on it.
 */
package com.melsatra.insta360.mvp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360.mvp.presenter.BulletTimePreviewPresenter;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.melsatra.insta360.ui.view.dialog.AirFreeCaptureExportDialog;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.BulletTimePreviewPlayerView;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;

import org.rajawali3d.math.Quaternion;

public class BulletTimePreviewActivity extends FrameworksActivity implements IBulletTimePreviewContract.View {
    private IBulletTimePreviewContract.Presenter mPresenter;

    /**
     * Extra keys shared by launchActivityForResult and the reads in onCreate and initData.
     */
    private static final String KEY_VDIEO_DURATION = "key_video_duration";
    private static final String KEY_SECTION_LIST = "key_section_list";
    private static final String KEY_TRIM_START_POS = "key_trim_start_pos";
    private static final String KEY_TRIM_STOP_POS = "key_trim_stop_pos";
    private static final String KEY_GESTURE_QUATERNION = "key_gesture_quaternion";
    private static final String KEY_RESULT_CODE = "resultCode";

    private static final String EXPORT_DIALOG_TAG = "bullet_time_export_dialog";

    private BulletTimePreviewPlayerView mPlayerView;

    private Quaternion mGestureQuaternion;
    private long mOrigVideoDuration;
    /**
     * Result code handed in by the launcher; it is returned through setResult only after a
     * successful export, and is 0 if the extra is missing.
     */
    private int mResultCode = 0;

    /**
     * Packs the trim range, sections, video duration, gesture rotation and result code as extras,
     * then starts this screen with request code 1. The sections list and the quaternion travel as
     * Serializable extras.
     */
    public static void launchActivityForResult(Activity activity, long videoDuration,
            float startPos, float stopPos, ArrayList<Section> sections, Quaternion gestureQuaternion, int resultCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BulletTimePreviewActivity.class);
        intent.putExtra(KEY_VDIEO_DURATION, videoDuration);
        intent.putExtra(KEY_SECTION_LIST, sections);
        intent.putExtra(KEY_TRIM_START_POS, startPos);
        intent.putExtra(KEY_TRIM_STOP_POS, stopPos);
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        intent.putExtra(KEY_GESTURE_QUATERNION, gestureQuaternion);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bullet_time_preview);
        ((TextView) findViewById(R.id.activity_bullet_time_preview_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.freecapture_preview));
        ((TextView) findViewById(R.id.bullet_time_save)).setText(FrameworksStringUtils.getInstance().getString(R.string.save));

        mPlayerContainer = (FrameLayout) findViewById(R.id.bullet_time_preview_player_container);
        mSeekBar = (FCSeekBar) findViewById(R.id.bullet_time_preview_seek_bar);
        mTimeView = (TextView) findViewById(R.id.bullet_time_progress_time);
        mPlayBtn = (ImageView) findViewById(R.id.bullet_time_play_btn);

        findViewById(R.id.bullet_time_preview_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBackBtn();
            }
        });
        findViewById(R.id.bullet_time_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });

        // The clip comes from the AirWork cached in AirFileManager, not from the intent. Without
        // one, the screen finishes before a presenter or player view exists, which is why the
        // lifecycle methods null-check them.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        if (mAirWork == null) {
            finish();
        } else {
            mResultCode = getIntent().getIntExtra(KEY_RESULT_CODE, 0);
            mGestureQuaternion = (Quaternion) getIntent().getSerializableExtra(KEY_GESTURE_QUATERNION);
            mPresenter = new BulletTimePreviewPresenter(this, mAirWork);
            mPresenter.start();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume播放
        if (mExportDialog == null || mExportDialog.getDialog() == null || !mExportDialog.getDialog().isShowing()) {
            if (mPlayerView != null) {
                mPlayerView.onResume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Player resources are released before the default back handling finishes the activity.
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player view is torn down before the activity and the presenter after it; mPresenter
        // is null when onCreate finished early.
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }


    /**
     * Reads the remaining extras and builds the player view from the duration and sections. It
     * wires the view's callbacks to the seek bar, time label, loading dialog and play button, adds
     * the view to the container, and hands the AirWork to the presenter to start playback.
     */
    private void initData() {
        mOrigVideoDuration = getIntent().getLongExtra(KEY_VDIEO_DURATION, 0);
        ArrayList<Section> sections = (ArrayList<Section>) getIntent().getSerializableExtra(KEY_SECTION_LIST);
        float startPos = getIntent().getFloatExtra(KEY_TRIM_START_POS, 0);
        float stopPos = getIntent().getFloatExtra(KEY_TRIM_STOP_POS, 0);

        // video container
        mPlayerView = new BulletTimePreviewPlayerView(this, mOrigVideoDuration, sections);
        mPlayerView.setGestureQuaternion(mGestureQuaternion);
        mPlayerView.setAVPlayerListener(new BulletTimePreviewPlayerView.AVPlayerListener() {
            @Override
            public void startChanged(AVFramePlayer.OperationMode mode) {

            }

            @Override
            public void stopChanged(AVFramePlayer.OperationMode mode, boolean userDragging) {

            }

            @Override
            public void positionChanged(AVFramePlayer.OperationMode mode, long timeMs, long durationMs) {
                // The thumb takes the played fraction, e.g. 3000 ms of 12000 ms gives 0.25. Since
                // this is float division, a zero duration yields NaN or infinity rather than an
                // exception.
                mSeekBar.setThumbValue(timeMs * 1.0F / durationMs);
                updateTimeText(timeMs, durationMs);
            }

            @Override
            public void onNewItem(AVFramePlayer.OperationMode mode, int position) {

            }
        });
        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Player callbacks are posted with runOnUiThread so view changes happen on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadingView(mPlayerView.isLoadingSource());
                    }
                });
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // Only the start of extra-data loading is posted here; when loading ends, this
                // callback posts nothing.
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
            public void onVideoPlaying() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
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

            @Override
            public void onVideoProgressChanged(long timeMs, long durationMs) {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
        // sections for seekbar
        mSeekBar.setThumbDrawableState(android.R.attr.state_selected);
        // The presenter turns the sections and the trim start and stop positions into the segments
        // drawn on the seek bar.
        mSeekBar.setSections(mPresenter.getPreviweSectionForSeekBar(sections, startPos, stopPos));
        mPlayerContainer.addView(mPlayerView);
        // 开始播放
        mPresenter.play(mAirWork);
    }

    @Override
    public void setPresenter(IBulletTimePreviewContract.Presenter presenter) {

    }

    private void pressBackBtn() {
        onBackPressed();
    }

    /**
     * The animation state is captured before the player resources are released. It is then passed,
     * with the original duration and the source URL, to the presenter's export.
     */
    private void save() {
        AnimationState state = mPlayerView.getAnimationStateWithoutGyro();
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        mPresenter.export(mOrigVideoDuration, mAirWork.getUrl(), state);
    }

    /**
     * Toggles the frame player. The button icon is not changed here but in the onVideoPlaying and
     * onVideoPaused callbacks.
     */
    private void clickPlayBtn() {
        if (mPlayerView != null && mPlayerView.getAVFramePlayer() != null) {
            if (mPlayerView.getAVFramePlayer().isPlaying()) {
                mPlayerView.getAVFramePlayer().pause();
            } else {
                mPlayerView.getAVFramePlayer().resume();
            }
        }
    }

    @Override
    public void play(AirWork airWork) {
        if (mPlayerView != null) {
            mPlayerView.playAirWork(airWork);
        }
    }

    private AirWork mAirWork;

    ImageView mPlayBtn;
    FrameLayout mPlayerContainer;
    FCSeekBar mSeekBar;

    TextView mTimeView;

    /**
     * Created on the first showExportDialog and reused afterwards; onResume, exportCancel and the
     * export callbacks all read it.
     */
    private AirFreeCaptureExportDialog mExportDialog;

    @Override
    public void showExportDialog() {
        // The dialog and its listener are built once, and isAdded keeps a second call from showing
        // the same fragment twice.
        if ((mExportDialog == null)) {
            mExportDialog = new AirFreeCaptureExportDialog();
            mExportDialog.setAirExportDialogButtonClickListener(new AirFreeCaptureExportDialog.AirExportDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    // 点击确认按钮的回调
                    mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
                    mExportDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_title, 0));
                    // Confirming from the dialog sets the title to 0 percent, then starts an
                    // export with a null animation state, unlike save, which passes the captured
                    // state.
                    mPresenter.export(mOrigVideoDuration, mAirWork.getUrl(), null);
                }

                @Override
                public void onCancelClicked() {
                    mPresenter.exportCancel();
                }
            });
        }
        if (!mExportDialog.isAdded()) {
            mExportDialog.show(getSupportFragmentManager(), EXPORT_DIALOG_TAG);
        }
    }

    @Override
    public void updateExportProgress(float percent) {
        // The percent is filled in as a raw float, e.g. 42.5 shows as "42.5%".
        mExportDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_title, percent));
        mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
    }

    @Override
    public void updateExportStatus(boolean success, String outPutPath) {
        // On success the caller receives mResultCode and this screen finishes. The code below
        // still runs, because finish only schedules teardown.
        if (success) {
            mExportDialog.dismiss();
            setResult(mResultCode);
            finish();

            // 添加出去的work到未全景分类中, 并添加当前airwork
            AirWork airWork = new AirWork();
            LocalWork localWork = new LocalWork(outPutPath);
            airWork.setLocalWork(localWork);
            AirFileManager.getInstance().addAirWorkToCategory(airWork);
            AirFileManager.getInstance().setAirWorkCache(airWork);


            // 打开播放页
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name()});
            intent.putExtra("pano_fragment_source_file_path", outPutPath);
            startActivity(intent);
        } else {
            // On failure the second argument is passed to the dialog as its error info, and the
            // dialog switches to the failed state.
            mExportDialog.setErrorInfo(outPutPath);
            mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORT_FAIL);
        }
    }

    @Override
    public void exportCancel() {
        if (mExportDialog != null) {
            mExportDialog.dismiss();
        }
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void finishActivity() {
        // Releases player resources before finishing, as onBackPressed does.
        mPlayerView.destroyResources();
        finish();
    }

    private void updateTimeText(long timeMs, long durationMs) {
        // Times are rounded to whole seconds before formatting, e.g. 1499 ms gives 1 and 1500 ms
        // gives 2.
        mTimeView.setText(SystemUtils.getFormattedTime(Math.round(timeMs / 1000.0F), Math.round(durationMs / 1000.0F)));
    }

    private void updateLoadingView(boolean loading) {
        if (loading) {
            // Cancelling the loading dialog leaves the screen.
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
}
