/*
 * Shows a preview of a bullet-time edit of the cached AirWork and exports it as a new work. A
 * caller starts it through launchActivityForResult, which packs the duration, trim positions,
 * sections, gesture rotation and a result code into the intent. onCreate reads the AirWork cache
 * from AirFileManager and builds the presenter. initData then builds the player view, wires its
 * listeners, fills the seek bar and asks the presenter to play. Saving exports through the
 * presenter, which reports back through updateExportProgress and updateExportStatus. A successful
 * export hands the result code back, registers the output file and opens it in PlayerActivity,
 * while lifecycle calls are forwarded to the player view.
 */
package com.melsatra.insta360one.mvp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360one.mvp.presenter.BulletTimePreviewPresenter;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360one.ui.player.PlayerActivity;
import com.melsatra.insta360one.ui.view.FCSeekBar;
import com.melsatra.insta360one.ui.view.dialog.AirFreeCaptureExportDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.BulletTimePreviewPlayerView;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;

import org.rajawali3d.math.Quaternion;

@LayoutId(R.layout.activity_bullet_time_preview)
public class BulletTimePreviewActivity extends BaseActivity implements IBulletTimePreviewContract.View {
    private static final String KEY_VDIEO_DURATION = "key_video_duration";
    private static final String KEY_SECTION_LIST = "key_section_list";
    private static final String KEY_TRIM_START_POS = "key_trim_start_pos";
    private static final String KEY_TRIM_STOP_POS = "key_trim_stop_pos";
    private static final String KEY_GESTURE_QUATERNION = "key_gesture_quaternion";
    /**
     * Carries the code this activity passes to setResult after a successful export; it is not the
     * request code.
     */
    private static final String KEY_RESULT_CODE = "resultCode";

    private static final String EXPORT_DIALOG_TAG = "bullet_time_export_dialog";

    @Bind(R.id.bullet_time_preview_player_container)
    FrameLayout mPlayerContainer;
    @Bind(R.id.bullet_time_preview_seek_bar)
    FCSeekBar mSeekBar;
    @Bind(R.id.bullet_time_play_btn)
    ImageView mPlayBtn;
    @Bind(R.id.bullet_time_progress_time)
    TextView mTimeView;

    private IBulletTimePreviewContract.Presenter mPresenter;
    private BulletTimePreviewPlayerView mPlayerView;
    private AirFreeCaptureExportDialog mExportDialog;
    private AirWork mAirWork;
    /**
     * The original video length from the intent, passed both to the player view and to every
     * export call.
     */
    private long mOrigVideoDuration;
    private int mResultCode = 0;

    private Quaternion mGestureQuaternion;

    /**
     * Always uses request code 1. The resultCode argument is only stored in the intent so this
     * activity can return it later.
     */
    public static void launchActivityForResult(Activity activity, long origVideoDuration, float trimStartPos, float trimStopPos, ArrayList<Section> sectionList,
                                               Quaternion gestureQuaternion, int resultCode) {
        Intent starter = new Intent();
        starter.setClass(activity, BulletTimePreviewActivity.class);
        starter.putExtra(KEY_VDIEO_DURATION, origVideoDuration);
        starter.putExtra(KEY_SECTION_LIST, sectionList);
        starter.putExtra(KEY_TRIM_START_POS, trimStartPos);
        starter.putExtra(KEY_TRIM_STOP_POS, trimStopPos);
        starter.putExtra(KEY_RESULT_CODE, resultCode);
        starter.putExtra(KEY_GESTURE_QUATERNION, gestureQuaternion);
        activity.startActivityForResult(starter, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // Without a cached work the activity finishes before the presenter and player view exist,
        // which is why the later lifecycle methods check them for null.
        if (mAirWork == null) {
            finish();
            return;
        }
        mResultCode = getIntent().getIntExtra(KEY_RESULT_CODE, 0);
        mGestureQuaternion = (Quaternion) getIntent().getSerializableExtra(KEY_GESTURE_QUATERNION);
        mPresenter = new BulletTimePreviewPresenter(this, mAirWork);
        mPresenter.start();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when the export dialog is not showing, so it stays paused during
        // an export; exportCancel resumes it instead.
        if ((mExportDialog == null
                || mExportDialog.getDialog() == null
                || !mExportDialog.getDialog().isShowing())
                && mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        if(mPlayerView != null){
            // Player resources are released before the default handling finishes the activity.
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
        // The player view is torn down before super.onDestroy, and the presenter after it.
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    private void initData() {

        // Missing numeric extras default to 0, and the section list is null if it is absent.
        mOrigVideoDuration = getIntent().getLongExtra(KEY_VDIEO_DURATION, 0);
        ArrayList<Section> sectionList = (ArrayList<Section>) getIntent().getSerializableExtra(KEY_SECTION_LIST);
        float trimStartPos = getIntent().getFloatExtra(KEY_TRIM_START_POS, 0);
        float trimStopPos = getIntent().getFloatExtra(KEY_TRIM_STOP_POS, 0);

        mPlayerView = new BulletTimePreviewPlayerView(this, mOrigVideoDuration, sectionList);
        mPlayerView.setGestureQuaternion(mGestureQuaternion);
        mPlayerView.setAVPlayerListener(new BulletTimePreviewPlayerView.AVPlayerListener() {
            @Override
            public void startChanged(AVFramePlayer.OperationMode previous) {
            }

            @Override
            public void stopChanged(AVFramePlayer.OperationMode previous, boolean restart) {
            }

            @Override
            public void onNewItem(AVFramePlayer.OperationMode previous, int index) {
            }

            @Override
            public void positionChanged(AVFramePlayer.OperationMode previous, long value, long max) {
                // Maps the position onto the seek bar and the clock. For example, value 2500 with
                // max 10000 puts the thumb at 0.25, and after dividing by 1000 and rounding, the
                // text is formatted from 3 and 10.
                mSeekBar.setThumbValue(value * 1f / (float) max);
                updateTimeText(value, max);
            }

        });
        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {

            @Override
            public void onLoadExtraDataStatusChanged() {
                // This callback only ever shows the loading view. Hiding it is left to
                // onSourceLoadStatusChanged, which passes isLoadingSource and so hides the view
                // once the source is no longer loading.
                if (mPlayerView.isLoadingExtraData()) {
                    // Posted with runOnUiThread so the loading view changes on the main thread,
                    // whichever thread calls back.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadingView(mPlayerView.isLoadingSource());
                    }
                });
            }

            @Override
            public void onVideoPlaying() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button can be null here because the binder's unbind clears it, and
                        // the posted runnable may run after that.
                        if(mPlayBtn != null) {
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
                        if(mPlayBtn != null) {
                            mPlayBtn.setImageResource(R.drawable.btn_play);
                        }
                    }
                });
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onVideoProgressChanged(long position, long length) {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {

            }

            @Override
            public void onSourceLoadError() {
            }

        });
        mSeekBar.setThumbDrawableState(android.R.attr.state_selected);
        // The presenter turns the sections and the trim start and stop positions into what the
        // seek bar shows.
        mSeekBar.setSections(mPresenter.getPreviweSectionForSeekBar(sectionList, trimStartPos, trimStopPos));
        mPlayerContainer.addView(mPlayerView);
        mPresenter.play(mAirWork);
    }

    /**
     * The presenter is created directly in onCreate, so this callback keeps nothing.
     */
    @Override
    public void setPresenter(IBulletTimePreviewContract.Presenter presenter) {
        
    }

    @Override
    public void play(AirWork airWork) {
        if (mPlayerView != null) {
            mPlayerView.playAirWork(airWork);
        }
    }

    @Override
    public void showExportDialog() {
        // The dialog and its button listener are built once and reused on later calls.
        if(mExportDialog == null){
            mExportDialog = new AirFreeCaptureExportDialog();
            mExportDialog.setAirExportDialogButtonClickListener(new AirFreeCaptureExportDialog.AirExportDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    // The confirm path exports with a null animation state, unlike save, which
                    // passes the player's state without gyro.
                    mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
                    mExportDialog.setTitle(getString(R.string.free_capture_export_title) + "0%");
                    mPresenter.export(mOrigVideoDuration, mAirWork.getUrl(), null);
                }

                @Override
                public void onCancelClicked() {
                    mPresenter.exportCancel();
                }
            });
        }
        // Skips show while the fragment is already added, so a repeated call doesn't add it a
        // second time.
        if(!mExportDialog.isAdded()){
            mExportDialog.show(getSupportFragmentManager(), EXPORT_DIALOG_TAG);
        }
    }

    @Override
    public void updateExportProgress(float progressPercent) {
        // The title is the export title followed by the raw float, so 42.5 shows as the title,
        // then 42.5%.
        mExportDialog.setTitle(getString(R.string.free_capture_export_title) + progressPercent + "%");
        mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORTING);
    }

    @Override
    public void updateExportStatus(boolean isExportSuccess, String outputPath) {
        // On failure, outputPath carries the error text shown in the dialog rather than a path.
        if(isExportSuccess){
            mExportDialog.dismiss();
            setResult(mResultCode);
            // finish only schedules teardown, so the activity still serves as the Context for
            // starting PlayerActivity below.
            finish();
            AirWork airWork = new AirWork();
            LocalWork localWork = new LocalWork(outputPath);
            airWork.setLocalWork(localWork);
            AirFileManager.getInstance().addAirWorkToCategory(airWork);
            // The new work becomes the AirWork cache as well as entering the category list.
            AirFileManager.getInstance().setAirWorkCache(airWork);
            Intent starter = new Intent(this, PlayerActivity.class);
            // PlayerActivity is told to list the UNPANORAMA category and to open the exported
            // file.
            starter.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name(),});
            starter.putExtra("pano_fragment_source_file_path", outputPath);
            startActivity(starter);
        }else {
            mExportDialog.setErrorInfo(outputPath);
            mExportDialog.setStatus(AirFreeCaptureExportDialog.Status.EXPORT_FAIL);
        }
    }

    @Override
    public void exportCancel() {
        if(mExportDialog != null){
            mExportDialog.dismiss();
        }
        // Restores the playback that onResume held back while the dialog was showing.
        if(mPlayerView != null){
            mPlayerView.onResume();
        }
    }

    @Override
    public void finishActivity() {
        mPlayerView.destroyResources();
        finish();
    }

    @OnClick(R.id.bullet_time_preview_goback)
    public void pressBackBtn() {
        onBackPressed();
    }

    @OnClick(R.id.bullet_time_save)
    public void save() {
        // The animation state is read before destroyResources releases the player, then passed to
        // the export.
        AnimationState animationState = mPlayerView.getAnimationStateWithoutGyro();

        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        mPresenter.export(mOrigVideoDuration, mAirWork.getUrl(), animationState);
    }

    @OnClick(R.id.bullet_time_play_btn)
    public void clickPlayBtn() {
        // Only the player is toggled here; the icon changes when onVideoPlaying or onVideoPaused
        // reports the new state.
        if (mPlayerView != null && mPlayerView.getAVFramePlayer() != null) {
            if (mPlayerView.getAVFramePlayer().isPlaying()) {
                mPlayerView.getAVFramePlayer().pause();
            } else {
                mPlayerView.getAVFramePlayer().resume();
            }
        }
    }

    private void updateTimeText(long value, long max) {
        // Both values are divided by 1000 and rounded to whole units before formatting.
        mTimeView.setText(SystemUtils.getFormattedTime(Math.round(value / 1000f), Math.round(max / 1000f)));
    }

    private void updateLoadingView(final boolean visible) {
        if (visible) {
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
}
