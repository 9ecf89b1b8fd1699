/*
 * Walks the user through a four-shot camera stitch calibration and lets them apply or discard the
 * result. After the opening dialog is confirmed, the activity registers as the camera's status
 * callback and opens a preview stream; status changes enable the capture button. Each capture
 * grabs the latest keyframe on a worker thread, saves it as a JPEG with gyro data and advances
 * mGuideStep. When the fourth shot moves the step to STITCHING, the saved files go to an
 * AutoStitcher, whose offset is previewed in a player. The stitch folder is cleared on entry and
 * again whenever the screen closes itself.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.arcompose.ImageDecoder;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gyro;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.StitchPlayerView;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.melsatra.onecamera.ByteBuf;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.render.RenderMode;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拼接校正
 */
@LayoutId(R.layout.activity_setting_stitch)
public class SettingStitchActivity extends BaseActivity implements AirCamera.IAirCameraStatusChangeCallback {

    private static final Logger sLogger = Logger.getLogger(SettingStitchActivity.class);

    private static final String DIALOG_TAG_GUIDE = "dialog_tag_guide";

    @Bind(R.id.setting_stitch_player_container)
    FrameLayout mPlayerContainer;
    @Bind(R.id.setting_stitch_guide_image)
    ImageView mGuideImage;
    @Bind(R.id.setting_stitch_guide_text)
    TextView mGuideText;
    @Bind(R.id.setting_stitch_capture)
    Button mCapture;
    @Bind(R.id.setting_stitch_apply_container)
    LinearLayout mApplyContainer;
    @Bind(R.id.setting_stitch_apply_cancel)
    Button mApplyCancel;
    @Bind(R.id.setting_stitch_apply_sure)
    Button mApplySure;
    @Bind(R.id.setting_stitch_switch_offset)
    TextView mSwitchOffset;
    @Bind(R.id.setting_stitch_desc)
    TextView mStitchDesc;

    private StitchPlayerView mPlayer;

    /**
     * mNewOffset holds the stitcher's result and stays null until a stitch succeeds; mOldOffset is
     * the camera's offset read when the intro dialog is confirmed, and calibration starts from it.
     */
    private String mNewOffset;
    private String mOldOffset;

    /**
     * Frame buffer of the last capture, compared by identity to ignore a tap when no new keyframe
     * has arrived since.
     */
    private ByteBuf mByteBuf;

    private AutoStitcher mAutoStitcher;
    /**
     * Absolute paths of the stitch folder's files, filled in startStitch; entries 0 to 3 feed the
     * stitcher and entry 3 is also what the result player shows.
     */
    private ArrayList<String> mPathList = new ArrayList<>();

    /**
     * Only moves forward: onCreate sets ONE, takeCapture advances one step at a time, and the
     * stitcher's success callback sets RESULT.
     */
    private GuideStep mGuideStep;

    /**
     * Tracks whether the preview stream is open; updateUI copies it onto the capture button in
     * every step before RESULT.
     */
    private boolean mIsEnableCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengSettingAnalystic.settingStitchEntered();
        // Clears leftovers in the stitch folder from an earlier session; the delete runs on its
        // own thread.
        delFile();

        mGuideStep = GuideStep.ONE;
        // Draws step ONE with capture disabled, because mIsEnableCapture is still false until the
        // preview reports opened.
        updateUI();

        new AirConfirmDialog()
                .setIcon(R.drawable.alert_ic_stitching_success)
                .setTitle(R.string.stitch_dialog_title)
                .setDescription(R.string.stitch_dialog_description)
                .setButtonConfirm(R.string.redress)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {

                    @Override
                    public void onConfirmClicked() {
                        // Read before the preview opens, so it is the offset in use before
                        // calibration; it feeds the press-and-hold comparison and becomes the
                        // origin offset on apply.
                        mOldOffset = AirCamera.getInstance().getMediaOffset();
                        AirCamera.getInstance().setAirCameraCallback(SettingStitchActivity.this);
                        // From here on, preview status changes arrive through
                        // onAirCameraStatusChange, which enables capture once the stream is
                        // opened.
                        AirCamera.getInstance().openPreviewStream(CameraStreamResolution.CAMERA_STREAM_1920P, 0,
                                RenderMode.directDecoding());
                    }

                    @Override
                    public void onCancelClicked() {
                        finish();
                        delFile();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_TAG_GUIDE);

        // Discarding the result leaves the camera's offset untouched.
        mApplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                delFile();
            }
        });
        mApplySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a stitch has succeeded. The pre-calibration offset is stored
                // as origin only when none is stored yet, so later calibrations keep the first
                // origin instead of replacing it with an already corrected value.
                if (mNewOffset != null) {
                    AirCamera.getInstance().setMediaOffset(mNewOffset, false);
                    if (AirCamera.getInstance().getOriginOffset() == null) {
                        AirCamera.getInstance().setOriginOffset(mOldOffset);
                    }
                    finish();
                    delFile();
                }
            }
        });

        // Press-and-hold comparison: pressing shows the pre-calibration offset and releasing
        // restores the new one. Returning true consumes the touch, so no click fires. mPlayer
        // exists only after RESULT is drawn, and updateUI makes this view visible in that same
        // step.
        mSwitchOffset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sLogger.d("onTouch ACTION_UP, set offset to " + mNewOffset);
                    mSwitchOffset.setBackground(AirApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_n));
                    mPlayer.setOffset(mNewOffset);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sLogger.d("onTouch ACTION_DOWN, set offset to " + mOldOffset);
                    mSwitchOffset.setBackground(AirApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_p));
                    mPlayer.setOffset(mOldOffset);
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {

        if (mPlayer != null) {
            mPlayer.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the preview and clears the callback so no status changes reach this activity
        // after it is gone.
        AirCamera.getInstance().closePreviewStream();
        AirCamera.getInstance().setAirCameraCallback(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the result screen back is ignored, so apply or cancel are the only way out; before
        // that, back asks for confirmation.
        if (mGuideStep == GuideStep.RESULT) {
            return;
        } else {
            showConfirmDialog();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        int eventId = event.getEventId();
        int errorCode = event.getErrorCode();
        // Closes only for event id -100 with error code 0, and only when the camera is no longer
        // ready; every other event is ignored.
        if (eventId == -100) {
            if (errorCode == 0) {
                if (!AirCamera.getInstance().isReady()) {
                    finish();
                    delFile();
                }
            }
        }
    }

    @Override
    public void onAirCameraStatusChange() {
        // Acts only when the preview status actually changed. RESULT is skipped because updateUI
        // there would build a second player.
        if (AirCamera.getInstance().onPreviewStatusChanged()) {
            mIsEnableCapture = AirCamera.getInstance().getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
            if (mGuideStep != GuideStep.RESULT) {
                updateUI();
            }
        }
    }

    public void takeCapture() {

        showLoading();

        new Thread(new Runnable() {

            @Override
            public void run() {

                OneLatestIDR oneLatestIDR = AirCamera.getInstance().getLatestIDRFrame();
                ByteBuf byteBuf = oneLatestIDR.mIDRFrame;

                // No keyframe yet: the tap is dropped and the step does not advance.
                if (byteBuf == null) {
                    hideLoadingOnUiThread();
                    return;
                }

                // The same buffer object as the last capture means no new keyframe arrived, so no
                // duplicate shot is saved and the step stays put.
                if (mByteBuf == byteBuf) {
                    hideLoadingOnUiThread();
                    return;
                }

                mByteBuf = byteBuf;

                // Decodes the H.264 keyframe into raw pixels; rawImg carries the width, height and
                // pixel data.
                ImageDecoder.RawImg rawImg = ImageDecoder.decode(byteBuf.data, byteBuf.offset, byteBuf.size, "h264", 0, 0, 0);

                // The direct buffer is filled and then flipped, so position is 0 and limit is the
                // data length when the compressor reads it.
                ByteBuffer input = ByteBuffer.allocateDirect(rawImg.data.length);
                input.put(rawImg.data);
                ((Buffer) input).flip();
                String path = AirFileManager.getInstance().getStitchFixPath();
                // The row stride is width times four bytes, so a frame 1920 pixels wide gives 7680
                // bytes per row.
                ImageUtils.compressToJpeg(input, rawImg.width, rawImg.height, rawImg.width * 4, path);

                ARObject obj = ARObject.create(path);
                obj.setGyroEnabled(true);

                // The gyro and accelerometer readings that came with this keyframe are attached to
                // the saved image; indices 0, 1 and 2 go to the x, y and z setters.
                double[] gyroData = oneLatestIDR.mOneGyroField.gyros;
                double[] accelData = oneLatestIDR.mOneGyroField.accels;
                long timestampMs = oneLatestIDR.mOneGyroField.timestampMs;
                Gyro gyro = new Gyro();
                gyro.setGx(gyroData[0]);
                gyro.setGy(gyroData[1]);
                gyro.setGz(gyroData[2]);
                gyro.setAax(accelData[0]);
                gyro.setAay(accelData[1]);
                gyro.setAaz(accelData[2]);
                gyro.setTimestamp(timestampMs);
                obj.setGyro(gyro);
                obj.commit(3);
                SystemClock.sleep(1000);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        // Advances by ordinal, so the enum's declaration order is the step order.
                        // A capture in FOUR yields STITCHING, which starts stitching from the
                        // pre-calibration offset instead of asking for another shot.
                        mGuideStep = GuideStep.values()[mGuideStep.ordinal() + 1];
                        if (mGuideStep == GuideStep.STITCHING) {
                            startStitch(mOldOffset);
                        }
                        updateUI();
                    }
                });
            }
        }).start();
    }

    /**
     * Used on the early returns of takeCapture, where the loading indicator must still be removed.
     */
    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private void updateUI() {
        // STITCHING reuses FOUR's look while the stitcher runs. RESULT hides the guide and shows
        // the player and the apply buttons.
        switch (mGuideStep) {

            case ONE:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_01);
                mGuideText.setText(R.string.stitch_guide_text_1);
                mCapture.setText(R.string.stitch_take_photo_start);
                mCapture.setEnabled(mIsEnableCapture);
                break;

            case TWO:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_02);
                mGuideText.setText(R.string.stitch_guide_text_2);
                mCapture.setText(R.string.stitch_take_photo);
                mCapture.setEnabled(mIsEnableCapture);
                break;

            case THREE:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_03);
                mGuideText.setText(R.string.stitch_guide_text_3);
                mCapture.setText(R.string.stitch_take_photo);
                mCapture.setEnabled(mIsEnableCapture);
                break;
            case STITCHING:
            case FOUR:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_04);
                mGuideText.setText(R.string.stitch_guide_text_3);
                mCapture.setText(R.string.stitch_take_photo_calculate);
                mCapture.setEnabled(mIsEnableCapture);
                break;

            case RESULT:
                mGuideImage.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mCapture.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mStitchDesc.setVisibility(View.GONE);
                mApplyContainer.setVisibility(View.VISIBLE);
                mPlayerContainer.setVisibility(View.VISIBLE);
                mSwitchOffset.setVisibility(View.VISIBLE);

                // Reached only once, from the stitcher's success callback, because status changes
                // skip updateUI in this step.
                initPlayer();
                break;
        }
    }

    private void initPlayer() {
        mPlayer = new StitchPlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);
        // Plays the fourth path taken from the stitch folder.
        mPlayer.playSource(mPathList.get(3));
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {

            @Override
            public void onSourceLoadStatusChanged() {
                // Applies the new offset as soon as loading finishes, so the first frame shown
                // uses the corrected stitch.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.setOffset(mNewOffset);
                }
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onVideoProgressChanged(long timeRemaining, long duration) {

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
    }

    @OnClick(R.id.setting_stitch_capture)
    public void onStitchCaptureClicked() {
        // ONE logs the start and then falls through to capture like TWO to FOUR; in STITCHING and
        // RESULT a tap does nothing.
        switch (mGuideStep) {
            case ONE:
                UmengSettingAnalystic.settingDoStitch();
            case TWO:
            case THREE:
            case FOUR:
                takeCapture();
                break;
        }
    }

    private void startStitch(String originOffset) {

        showLoading();

        // With no stored camera offset, the stitcher starts from this fixed default string.
        if (originOffset == null) {
            originOffset = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";
        }

        String path = AirFileManager.getInstance().getStitchFolder();
        File dir = new File(path);
        // Every file in the folder is appended in listing order; the builder takes the first four,
        // so at least four must exist by now.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; ++i) {
            mPathList.add(files[i].getAbsolutePath());
        }

        mAutoStitcher = new AutoStitcher.Builder().setOffset(originOffset).setVersion(5)
                .setLensType(LENSTYPE.ONE).addImage(mPathList.get(0)).addImage(mPathList.get(1)).addImage(mPathList.get(2))
                .addImage(mPathList.get(3)).build();
        showToast(new AirToast().setInfoText(R.string.stitch_calculating));
        // Both callbacks post their UI work to the main thread with runOnUiThread.
        mAutoStitcher.start(this, new AutoStitcher.Callback() {

            @Override
            public void onResult(String offset, double matcherTime, float score) {

                sLogger.d("force: success ----> offset:" + offset + " matcherTime:" + matcherTime + " score:" + score);
                UmengSettingAnalystic.settingStitchSuccess();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        showToast(new AirToast().setInfoText(R.string.stitch_success));
                        // Success stores the offset for the player and the apply button, then
                        // jumps straight to RESULT.
                        mNewOffset = offset;
                        mGuideStep = GuideStep.RESULT;
                        updateUI();
                    }
                });
            }

            @Override
            public void onError(String error) {
                UmengSettingAnalystic.settingStitchError();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the captured shots are deleted and the step is left at
                        // STITCHING.
                        delFile();
                        showToast(new AirToast().setInfoText(R.string.stitch_fail));
                    }
                });
            }
        });
    }

    /**
     * Deletes the whole stitch folder recursively on a new thread, so callers return at once and
     * the delete may still be running afterward.
     */
    private void delFile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SystemUtils.fullDelete(new File(AirFileManager.getInstance().getStitchFolder()));
            }
        }).start();
    }

    /**
     * Confirming abandons calibration and clears the shots; cancelling keeps the user on the
     * current step.
     */
    public void showConfirmDialog() {
        new AirComponentConfirmDialog(this).setTitle(getString(R.string.setting_stitch_stitch_not_finish))
                .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                        delFile();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).showDialog();
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    /**
     * Order matters: takeCapture moves to the next constant by ordinal, and reaching STITCHING is
     * what starts the stitch.
     */
    public enum GuideStep {

        ONE, TWO, THREE, FOUR, STITCHING, RESULT
    }
}
