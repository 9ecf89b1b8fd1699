/*
 * Runs a guided stitch-calibration flow for a connected camera. After an intro dialog it opens a
 * live preview, captures four frames as JPEG files with gyro data, and passes them to
 * AutoStitcher, which computes a new stitch offset. GuideStep drives the flow: takeCapture
 * advances it one step per saved frame, reaching STITCHING starts the stitcher, and a successful
 * result moves the screen to RESULT. In RESULT a player shows the fourth capture, a press-and-hold
 * button compares the old and new offsets, and confirming writes the new offset to the camera. The
 * capture folder is cleared at start-up and on each exit path through delFile.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.arcompose.ImageDecoder;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gyro;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.settings.CameraStreamResolution;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.StitchPlayerView;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.onecamera.ByteBuf;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.render.RenderMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingStitchActivity extends FrameworksActivity implements AirCamera.IAirCameraStatusChangeCallback {

    private static final String DIALOG_TAG_GUIDE = "dialog_tag_guide";

    TextView mGuideText;
    TextView mStitchDesc;
    ImageView mGuideImage;
    FrameLayout mPlayerContainer;
    Button mApplyCancel;
    Button mCapture;
    TextView mSwitchOffset;
    LinearLayout mApplyContainer;
    Button mApplySure;

    private static final Logger sLogger = Logger.getLogger(SettingStitchActivity.class);

    /**
     * Current position in the guide. updateUI and the capture button both switch on it, and it
     * only moves forward.
     */
    private GuideStep mGuideStep;
    /**
     * Last IDR frame buffer that was captured. takeCapture compares it by reference so the same
     * buffer is not saved twice.
     */
    private ByteBuf mByteBuf;
    /**
     * True only while the preview status is OPENED. updateUI copies it into the capture button's
     * enabled state, so capturing stays disabled until the preview opens.
     */
    private boolean mIsEnableCapture;
    /**
     * Absolute paths of the captured files, filled by startStitch. The first four go to the
     * stitcher, and index 3 is played in the result view.
     */
    private ArrayList<String> mPathList = new ArrayList<String>();
    /**
     * Offset computed by AutoStitcher. It is null until a stitch succeeds, and while it is null
     * the apply button does nothing.
     */
    private String mNewOffset;
    /**
     * Camera offset read when the intro dialog is confirmed. It is the stitcher's starting offset
     * and the "before" view when comparing results.
     */
    private String mOldOffset;
    private AutoStitcher mAutoStitcher;
    private StitchPlayerView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_stitch);

        ((TextView) findViewById(R.id.setting_stitch_switch_offset)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_origin));
        ((TextView) findViewById(R.id.setting_stitch_apply_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) findViewById(R.id.setting_stitch_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_des));
        ((TextView) findViewById(R.id.setting_stitch_capture)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
        ((TextView) findViewById(R.id.setting_stitch_apply_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.setting_stitch_guide_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
        ((TextView) findViewById(R.id.activity_setting_stitch_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_stitch_apply_tip));

        mGuideText = ((TextView) findViewById(R.id.setting_stitch_guide_text));
        mStitchDesc = ((TextView) findViewById(R.id.setting_stitch_desc));
        mGuideImage = (ImageView) findViewById(R.id.setting_stitch_guide_image);
        mPlayerContainer = (FrameLayout) findViewById(R.id.setting_stitch_player_container);
        mApplyCancel = (Button) findViewById(R.id.setting_stitch_apply_cancel);
        mCapture = (Button) findViewById(R.id.setting_stitch_capture);
        mSwitchOffset = (TextView) findViewById(R.id.setting_stitch_switch_offset);
        mApplyContainer = (LinearLayout) findViewById(R.id.setting_stitch_apply_container);
        mApplySure = (Button) findViewById(R.id.setting_stitch_apply_sure);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.redress));
        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step ONE records the start of a stitch in analytics and then falls through, so
                // each of steps ONE to FOUR takes a capture. RESULT does nothing, and STITCHING
                // has no case, so presses are ignored while the stitcher runs.
                switch (mGuideStep) {
                    case ONE:
                        UmengSettingAnalystic.settingDoStitch();
                    case TWO:
                    case THREE:
                    case FOUR:
                        takeCapture();
                        break;
                    case RESULT:
                        break;
                }
            }
        });

        UmengSettingAnalystic.settingStitchEntered();

        // Clears any files left in the stitch folder before the first capture, so startStitch
        // later finds only this session's frames.
        delFile();

        // Starts on step ONE with the capture button disabled, because mIsEnableCapture is still
        // false.
        mGuideStep = GuideStep.ONE;
        updateUI();

        // The preview is opened only after the intro dialog is confirmed. Cancelling it leaves the
        // screen at once.
        new AirConfirmDialog()
                .setIcon(R.drawable.alert_ic_stitching_success)
                .setTitle(R.string.stitch_dialog_title)
                .setDescription(R.string.stitch_dialog_description)
                .setButtonConfirm(R.string.redress)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Taken before any capture, so it holds the offset in use when calibration
                        // began.
                        mOldOffset = AirCamera.getInstance().getMediaOffset();
                        // Registering the callback before opening the stream lets
                        // onAirCameraStatusChange see the preview open and enable the capture
                        // button.
                        AirCamera.getInstance().setAirCameraCallback(SettingStitchActivity.this);
                        AirCamera.getInstance().openPreviewStream(CameraStreamResolution.CAMERA_STREAM_1920P,
                                0, RenderMode.directDecoding());
                    }

                    @Override
                    public void onCancelClicked() {
                        finish();
                        // delFile runs on its own thread, so calling it right after finish still
                        // removes the captured files.
                        delFile();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_TAG_GUIDE);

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
                // Applying is possible only after a stitch result exists. Otherwise the button
                // stays on screen and does nothing.
                if (mNewOffset != null) {

                    AirCamera.getInstance().setMediaOffset(mNewOffset, false);

                    // The origin offset is stored only when none is saved yet. After several
                    // calibrations it still holds the offset from before the first one.
                    if (AirCamera.getInstance().getOriginOffset() == null) { // 保存原始值
                        AirCamera.getInstance().setOriginOffset(mOldOffset);
                    }

                    finish();
                    delFile();
                }
            }
        });

        mSwitchOffset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the button restores the new offset in the player. Pressing it
                // (ACTION_DOWN below) shows the old offset, so holding the button gives a
                // before/after comparison.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sLogger.d("onTouch ACTION_UP, set offset to " + mNewOffset);

                    mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_n));
                    mPlayer.setOffset(mNewOffset);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sLogger.d("onTouch ACTION_DOWN, set offset to " + mOldOffset);

                    mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_p));
                    mPlayer.setOffset(mOldOffset);
                }
                // Returning true consumes ACTION_DOWN, which Android requires before it will
                // deliver the later ACTION_UP to this view.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayer exists only once RESULT has been shown, hence the null checks in the lifecycle
        // methods.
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
        // Closes the preview and unregisters this activity from the camera singleton, so no status
        // callbacks reach a destroyed activity.
        AirCamera.getInstance().closePreviewStream();
        AirCamera.getInstance().setAirCameraCallback(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In RESULT the back key is ignored, and the screen is left through the apply or cancel
        // buttons. On any other step the user is asked to confirm abandoning the calibration.
        if (mGuideStep == GuideStep.RESULT) {
            return;
        }
        showConfirmDialog();
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    /**
     * Delivered on the main thread by EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // For this event, with error code zero, the screen closes and deletes its captures if the
        // camera no longer reports itself ready.
        if (event.getEventId() == -100 && event.getErrorCode() == 0) {
            if (!AirCamera.getInstance().isReady()) {
                finish();
                delFile();
            }
        }
    }

    @Override
    public void onAirCameraStatusChange() {
        // Acts only when the preview status has changed, and re-derives whether capturing is
        // allowed.
        if (AirCamera.getInstance().onPreviewStatusChanged()) {
            mIsEnableCapture = AirCamera.getInstance().getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
            // updateUI is skipped in RESULT because that branch calls initPlayer, which would
            // create and add a second player view.
            if (mGuideStep != GuideStep.RESULT) {
                updateUI();
            }
        }
    }

    /**
     * Shows loading and saves one preview frame on a background thread. When the frame is new, the
     * UI thread then advances the guide by one step.
     */
    public void takeCapture() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OneLatestIDR oneLatestIDR = AirCamera.getInstance().getLatestIDRFrame();
                ByteBuf byteBuf = oneLatestIDR.mIDRFrame;
                // With no IDR frame available, loading is hidden and the step does not advance.
                if (byteBuf != null) {

                    // Skips the capture when the camera still reports the same IDR buffer as last
                    // time, so one frame is not saved twice. On this path the loading indicator
                    // is hidden and the step does not advance.
                    if (mByteBuf != byteBuf) {
                        mByteBuf = byteBuf;
                    } else {
                        hideLoadingOnUiThread();
                        return;
                    }

                    // Decodes the H.264 IDR frame into raw pixels. These are copied into a direct
                    // buffer and flipped so the compressor reads from position zero up to the data
                    // length.
                    ImageDecoder.RawImg rawImg = ImageDecoder.decode(byteBuf.data, byteBuf.offset, byteBuf.size, "h264", 0, 0, 0);
                    ByteBuffer bb = ByteBuffer.allocateDirect(rawImg.data.length);
                    bb.put(rawImg.data);
                    bb.flip();

                    String dir = AirFileManager.getInstance().getStitchFixPath();
                    // The row stride of width * 4 treats the decoded image as four bytes per
                    // pixel. For example, a width of 100 gives a stride of 400 bytes.
                    ImageUtils.compressToJpeg(bb, rawImg.width, rawImg.height, rawImg.width * 4, dir);

                    // Opens the JPEG just written and attaches the gyro and accelerometer sample
                    // that came with the same IDR frame. Indexes 0 to 2 are read as x, y and z, so
                    // both arrays need at least three entries.
                    ARObject arx = ARObject.create(dir);
                    arx.setGyroEnabled(true);
                    double[] gyros = oneLatestIDR.mOneGyroField.gyros;
                    double[] accels = oneLatestIDR.mOneGyroField.accels;
                    long timestampMs = oneLatestIDR.mOneGyroField.timestampMs;
                    Gyro gyro = new Gyro();
                    gyro.setGx(gyros[0]);
                    gyro.setGy(gyros[1]);
                    gyro.setGz(gyros[2]);
                    gyro.setAax(accels[0]);
                    gyro.setAay(accels[1]);
                    gyro.setAaz(accels[2]);
                    gyro.setTimestamp(timestampMs);
                    arx.setGyro(gyro);
                    // Writes the attached gyro data into the file in FORMAT_ONE.
                    arx.commit(ARObject.FORMAT_ONE);
                    SystemClock.sleep(1000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Advances by ordinal: ONE→TWO→THREE→FOUR, and the fourth capture
                            // moves FOUR→STITCHING, which starts the stitcher. Four frames are
                            // captured in total. RESULT is reached only through the stitch success
                            // callback, never through this increment.
                            mGuideStep = GuideStep.values()[mGuideStep.ordinal() + 1];
                            if (mGuideStep == GuideStep.STITCHING) {
                                startStitch(mOldOffset);
                            }
                            updateUI();
                        }
                    });
                } else {
                    hideLoadingOnUiThread();
                }

            }
        }).start();

    }

    /**
     * Lets background threads hide the loading indicator, since view work has to run on the UI
     * thread.
     */
    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Redraws the guide for mGuideStep. On steps ONE to STITCHING the button's enabled state
     * follows mIsEnableCapture. RESULT swaps the guide for the result view and player.
     */
    private void updateUI() {
        switch (mGuideStep) {
            case ONE:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_01);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_start));
                mCapture.setEnabled(mIsEnableCapture);
                break;
            case TWO:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_02);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_2));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                break;
            case THREE:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_03);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                break;
            case FOUR:
            // FOUR and STITCHING share the last guide image, the third guide text and the
            // calculating label.
            case STITCHING:
                mGuideImage.setImageResource(R.drawable.setting_img_stitching_04);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_calculate));
                mCapture.setEnabled(mIsEnableCapture);
                break;
            // Hides the guide views, shows the apply controls, player container and compare
            // button, and builds the player. This branch must run only once, because each run adds
            // a new player view.
            case RESULT:
                mGuideImage.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mCapture.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mStitchDesc.setVisibility(View.GONE);
                mApplyContainer.setVisibility(View.VISIBLE);
                mPlayerContainer.setVisibility(View.VISIBLE);
                mSwitchOffset.setVisibility(View.VISIBLE);
                initPlayer();
                break;
        }
    }

    /**
     * Creates the result player at index 0 of its container, so it sits beneath the container's
     * other children.
     */
    private void initPlayer() {
        mPlayer = new StitchPlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);

        // Plays the fourth captured path, so mPathList must hold at least four entries here.
        mPlayer.playSource(mPathList.get(3));
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                // nothing
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The new offset is applied only once the source has finished loading, so it is
                // set on the loaded media.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.setOffset(mNewOffset);
                }
            }

            @Override
            public void onSourceLoadError() {
                // nothing
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // nothing
            }

            @Override
            public void onVideoProgressChanged(long progress, long duration) {
                // nothing
            }

            @Override
            public void onVideoPlaying() {
                // nothing
            }

            @Override
            public void onVideoPaused() {
                // nothing
            }

            @Override
            public void onVideoStopped() {
                // nothing
            }
        });
    }

    /**
     * Builds an AutoStitcher from the four captured files, starting from the given offset, and
     * runs it. Success stores the new offset and moves the guide to RESULT.
     */
    private void startStitch(String origin) {
        showLoading();
        // When no old offset was read from the camera, a fixed built-in offset string is used as
        // the starting point.
        if (origin == null) {
            origin = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";
        }
        String file = AirFileManager.getInstance().getStitchFolder();
        // Collects every file in the stitch folder in the order listFiles returns them. The
        // builder below reads indexes 0 to 3, so at least four files must be present.
        File[] files = new File(file).listFiles();
        for (int i = 0; i < files.length; i++) {
            mPathList.add(files[i].getAbsolutePath());
        }
        mAutoStitcher = new AutoStitcher.Builder()
                .setOffset(origin)
                .setVersion(5)
                .setLensType(LENSTYPE.ONE)
                .addImage(mPathList.get(0))
                .addImage(mPathList.get(1))
                .addImage(mPathList.get(2))
                .addImage(mPathList.get(3))
                .build();

        showToast(new AirToast().setInfoText(R.string.stitch_calculating));

        // Both callbacks post their UI work with runOnUiThread before touching views or state.
        mAutoStitcher.start(this, new AutoStitcher.Callback() {
            @Override
            public void onError(String msg) {
                UmengSettingAnalystic.settingStitchError();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        delFile();
                        showToast(new AirToast().setInfoText(R.string.stitch_fail));
                    }
                });
            }

            @Override
            public void onResult(final String offset, double matcherTime, float score) {
                sLogger.d("force: success ----> offset:" + offset
                        + " matcherTime:" + matcherTime
                        + " score:" + score);
                UmengSettingAnalystic.settingStitchSuccess();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(new AirToast().setInfoText(R.string.stitch_success));
                        mNewOffset = offset;
                        mGuideStep = GuideStep.RESULT;
                        updateUI();
                    }
                });
            }
        });
    }

    /**
     * Deletes the whole stitch folder recursively on a background thread, so callers return at
     * once. It is called at start-up and on each exit path.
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
     * Steps of the flow in order. takeCapture advances them by ordinal, so ONE to STITCHING must
     * stay in capture order, with RESULT last.
     */
    public enum GuideStep {
        ONE,
        TWO,
        THREE,
        FOUR,
        STITCHING,
        RESULT
    }

    /**
     * Asks whether to leave the unfinished calibration. Confirming closes the screen and deletes
     * the captures, and cancelling keeps the user on the current step.
     */
    public void showConfirmDialog() {
        new AirComponentConfirmDialog(this)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_stitch_not_finish))
                .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                        delFile();
                    }

                    @Override
                    public void onCancel() {
                        // nothing
                    }
                })
                .showDialog();
    }
}
