/*
 * Runs the receiving side of a video call as the passive view for ReceiverPresenter, which it
 * builds in onCreate and to which every button, back press and lifecycle step is forwarded. The
 * call starts only once the microphone permission is held, either right away from checkPermission
 * or later from the permission result; the camera permission is optional and is reported through
 * hasCameraPermission. initView starts the presenter and then hands the full-screen surface to
 * initSDK and the small surface to bindSmallSurface, taking each surface as soon as its frame has
 * one. The presenter drives the screen back through the IView methods: tips, guide, dialogs, an
 * ongoing notification and the closing duration screen.
 */
package com.melsatra.insta360.videocall.view;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.videocall.IReceiverContract;
import com.melsatra.insta360.videocall.presenter.ReceiverPresenter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ReceiverActivity extends FrameworksActivity implements IReceiverContract.IView {

    private static final Logger sLogger = Logger.getLogger(ReceiverActivity.class);

    /**
     * Extra key under which launch stores the room id and onCreate reads it back.
     */
    private static final String KEY_ROOM_ID = "key_room_id";

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0xFF01;
    private static final String TAG_DIALOG = "video_call_dialog_tag";

    /**
     * Set by checkPermission and overwritten by onRequestPermissionsResult; the camera flag is
     * what hasCameraPermission reports to the presenter.
     */
    private boolean mHasRecordAudioPermission = false;
    private boolean mHasOpenCameraPermission = false;

    private IReceiverContract.Presenter mPresenter;

    private boolean mSurfaceViewCreated = false;

    /**
     * Null until the matching ChatFramePlayerView has a surface; filled in initView or by that
     * frame's surface-created callback.
     */
    private Surface mFullScreenSurface;
    private Surface mSmallSurface;

    /**
     * Stays false until the first onPause, so the onResume that follows onCreate does not call
     * resume on a presenter that was never paused.
     */
    private boolean mNeedResume = false;

    /**
     * Filled by findViewById in onCreate; the IView update methods rely on onCreate having run
     * first.
     */
    LinearLayout m360Guide;
    ChatFramePlayerView mFullScreenChatFrame;
    ChatFramePlayerView mSmallChatFrame;
    ImageView mVisualImage;
    TextView mDurationText;
    ImageView mCameraImage;
    LinearLayout mControllerBar;
    LinearLayout mTipContainer;
    TextView mTipText;
    LinearLayout mFinishTipContainer;

    /**
     * One dialog instance reused by all three show methods and created lazily in initDialog.
     */
    private AirConfirmDialog mDialog;
    /**
     * The tag and id together name the notification, so cancelNotification removes exactly the one
     * showNotification posted; the tag also serves as the channel id.
     */
    private static final int ID_NOTIFICATION = 0xFF01;
    private static final String TAG_NOTIFICATION = "video_call_notification";

    public static void launch(Context context, String roomId) {
        Intent intent = new Intent();
        intent.setClass(context, ReceiverActivity.class);
        intent.putExtra(KEY_ROOM_ID, roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_receiver);

        ((TextView) findViewById(R.id.activity_video_call_receiver_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.video_call_360_guide));
        ((TextView) findViewById(R.id.activity_video_call_receiver_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.video_call_end));

        mTipText = findViewById(R.id.video_call_tip_text);
        m360Guide = findViewById(R.id.video_call_360_guide_container);
        mFullScreenChatFrame = findViewById(R.id.video_call_full_screen_frame);
        mVisualImage = findViewById(R.id.video_call_visual_mode);
        mDurationText = findViewById(R.id.video_call_end_duration);
        mSmallChatFrame = findViewById(R.id.video_call_small_frame);
        mCameraImage = findViewById(R.id.video_call_camera);
        mTipContainer = findViewById(R.id.video_call_tip_container);
        mControllerBar = findViewById(R.id.video_call_control_container);
        mFinishTipContainer = findViewById(R.id.video_call_end_container);

        // mPresenter is assigned further down in onCreate, but clicks are only dispatched after
        // onCreate returns, so it is set by the time these handlers run.
        mVisualImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickChangeVisualMode();
            }
        });
        mCameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickSwitchCamera();
            }
        });
        findViewById(R.id.video_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickHangup();
            }
        });
        m360Guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickGuide();
            }
        });
        mSmallChatFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickSmallFrame();
            }
        });

        // Hardware volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // getStringExtra gives null when the intent has no room id extra, and that null is passed
        // on to the presenter unchanged.
        String roomId = getIntent().getStringExtra(KEY_ROOM_ID);

        mNeedResume = false;
        mPresenter = new ReceiverPresenter(roomId, this);

        // When a permission is missing, checkPermission has already sent the request and initView
        // is deferred to onRequestPermissionsResult.
        if (checkPermission()) {
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on for the whole visible call.
        setScreenAlwaysWaked(true);

        if (mNeedResume) {
            mPresenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before pausing, so the next onResume resumes the presenter.
        mNeedResume = true;
        mPresenter.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setPresenter(IReceiverContract.Presenter presenter) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for this screen's own request are handled.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        // The audio check runs after every entry; with results in the requested order (audio, then
        // camera), a denied microphone finishes the activity on the first pass, while a denied
        // camera only leaves the camera flag false.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                mHasRecordAudioPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                mHasOpenCameraPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            if (!mHasRecordAudioPermission) {
                finish();
                return;
            }
        }
        // Covers an empty result array, as when the request is interrupted: the loop is skipped
        // and the flag from checkPermission decides whether the call can start.
        if (!mHasRecordAudioPermission) {
            finish();
            return;
        }

        initView();
    }

    @Override
    public void updateTips(int tipId, boolean visible) {
        if (mTipText != null) {
            // A tipId of 0 counts as no tip and hides the container even when visible is true.
            if (visible && tipId != 0) {
                mTipText.setText(tipId);
                mTipContainer.setVisibility(View.VISIBLE);
            } else {
                mTipContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateGuideView(boolean visible) {
        if (m360Guide != null) {
            m360Guide.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showChatIsBusy() {
        // Only the cancel button is shown; closing it lets the presenter decide how to leave the
        // call.
        initDialog();

        mDialog.setTitle(R.string.video_call_busy_title);
        mDialog.setDescription(R.string.video_call_busy_description);
        mDialog.setIcon(R.drawable.ic_video_call_other_busy);

        mDialog.setConfirmBtnVisible(false);
        mDialog.setCancelBtnVisible(true);
        mDialog.setButtonCancel(R.string.close_btn);

        // Each show method replaces the listener, so the most recently shown content decides what
        // the buttons do.
        mDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {

            }

            @Override
            public void onCancelClicked() {
                mPresenter.clickFailedDialogCloseBtn();
            }
        });

        showDialog();
    }

    @Override
    public void showChatHangup() {
        initDialog();
        mDialog.setTitle(R.string.video_call_hangup_title);
        mDialog.setDescription(R.string.video_call_hangup_description);
        mDialog.setIcon(R.drawable.ic_video_call_other_hangup);

        mDialog.setConfirmBtnVisible(false);
        mDialog.setCancelBtnVisible(true);
        mDialog.setButtonCancel(R.string.close_btn);

        mDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {

            }

            @Override
            public void onCancelClicked() {
                mPresenter.clickFailedDialogCloseBtn();
            }
        });

        showDialog();
    }

    @Override
    public void showNetWorkError() {
        initDialog();
        mDialog.setTitle(R.string.video_call_network_error_title);
        mDialog.setDescription(R.string.video_call_network_error_description);
        mDialog.setIcon(R.drawable.all_ic_problem);

        // Two choices here: confirm keeps waiting for the network, cancel hangs up through the
        // same presenter path as the hang-up button.
        mDialog.setConfirmBtnVisible(true);
        mDialog.setCancelBtnVisible(true);
        mDialog.setButtonConfirm(R.string.video_call_dialog_keep_waitting);
        mDialog.setButtonCancel(R.string.video_call_dialog_hang_up);

        mDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                mPresenter.clickKeepWaiting();
            }

            @Override
            public void onCancelClicked() {
                mPresenter.clickHangup();
            }
        });

        showDialog();
    }

    @Override
    public void dismissDialog() {
        // getDialog is null before the first show, so this is a no-op until the dialog has been
        // displayed.
        if (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showSmallSurface() {
        mSmallChatFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateVisualModeBtn(boolean enable, int btnId) {
        // Disabling keeps the current icon; an icon is swapped only when enabling with a non-zero
        // resource id.
        mVisualImage.setEnabled(enable);
        if (enable) {
            if (btnId != 0) {
                mVisualImage.setImageResource(btnId);
            }
        }
    }

    @Override
    public void updatePlayerMode(boolean isPanoramaStatus, boolean isPanoramaPlayerLocalFullScreen, IRenderEffectStrategy renderEffectStrategy) {
        if (isPanoramaStatus) {
            if (isPanoramaPlayerLocalFullScreen) {
                // No strategy is applied when the call is not in panorama status; otherwise the
                // flag chooses which of the two frames receives it.
                mSmallChatFrame.setRenderEffectStrategy(renderEffectStrategy, true);
            } else {
                mFullScreenChatFrame.setRenderEffectStrategy(renderEffectStrategy, true);
            }
        }
    }

    @Override
    public void updateControllerBarVisible(boolean visible) {
        mControllerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mControllerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFullScreenPlayAsPanorama(boolean playAsPanorama) {
        mFullScreenChatFrame.setPlayAsPanorama(playAsPanorama);
    }

    @Override
    public void setSmallScreenPlayAsPanorama(boolean playAsPanorama) {
        mSmallChatFrame.setPlayAsPanorama(playAsPanorama);
    }

    @Override
    public void showToast(int resId) {
        AirToast airToast = new AirToast();

        airToast.setType(AirToast.Type.Info);
        airToast.setInfoText(resId);

        showToast(airToast);
    }

    @Override
    public void showNotification() {
        // Posts a silent, ongoing notification whose tap reopens this activity.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, TAG_NOTIFICATION);

        Intent intent = new Intent(this, ReceiverActivity.class);

        nBuilder.setSmallIcon(R.drawable.ic_notification);
        nBuilder.setContentText(FrameworksStringUtils.getInstance().getString(R.string.video_call_notification_description));
        nBuilder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.video_call_notification_title));
        nBuilder.setSound(null);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent before this one is created.
        PendingIntent intentPend = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        nBuilder.setContentIntent(intentPend);

        // Channels exist only from Android O on; creating an existing channel id again does not
        // add a second channel, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(TAG_NOTIFICATION, TAG_NOTIFICATION, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
        }

        Notification notification = nBuilder.build();
        // Plain assignment replaces every flag the builder set, leaving only the ongoing flag that
        // stops the user from swiping it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        manager.notify(TAG_NOTIFICATION, ID_NOTIFICATION, notification);
    }

    @Override
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(TAG_NOTIFICATION, ID_NOTIFICATION);
    }

    @Override
    public void showFinishInfo(long duration) {
        // Hides both video frames so the end-of-call panel with the duration is all that remains.
        mFullScreenChatFrame.setVisibility(View.GONE);
        mSmallChatFrame.setVisibility(View.GONE);

        mFinishTipContainer.setVisibility(View.VISIBLE);
        // formatDuration already starts with a space, which separates the label from the time.
        mDurationText.setText(getText(R.string.video_call_end_duration) + formatDuration(duration));
    }

    @Override
    public Surface getFullSurface() {
        return mFullScreenSurface;
    }

    @Override
    public Surface getSmallSurface() {
        return mSmallSurface;
    }

    @Override
    public boolean hasCameraPermission() {
        return mHasOpenCameraPermission;
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        mSurfaceViewCreated = false;
        // The presenter is torn down before the activity's own destroy runs.
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself; the presenter ends it
        // through closeActivity or dialogs.
        mPresenter.onBackPressed();
    }

    private void initView() {
        // The presenter starts before any surface is bound; surfaces reach it later through
        // initSDK and bindSmallSurface.
        mPresenter.start();

        // The frame may not have a surface yet; the listener set below covers that case, and each
        // new full-screen surface calls initSDK again.
        mFullScreenSurface = mFullScreenChatFrame.getSurface();
        if (mFullScreenSurface != null) {
            initSdk();
        }

        mSmallSurface = mSmallChatFrame.getSurface();
        if (mSmallSurface != null) {
            mPresenter.bindSmallSurface(mSmallSurface);
        }

        mFullScreenChatFrame.setListener(new ChatFramePlayerView.Listener() {

            @Override
            public void onSurfaceCreate(final Surface surface) {
                mFullScreenSurface = surface;
                initSdk();
            }

            @Override
            public void onSurfaceRelease(Surface surface) {

            }
        });
        // The full-screen frame takes touch events, the small one does not.
        mFullScreenChatFrame.setPlayAsPanorama(false);
        mFullScreenChatFrame.setInterceptTouchEvent(true);

        mSmallChatFrame.setListener(new ChatFramePlayerView.Listener() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                mSmallSurface = surface;
                mPresenter.bindSmallSurface(mSmallSurface);
            }

            @Override
            public void onSurfaceRelease(Surface surface) {

            }
        });
        mSmallChatFrame.setPlayAsPanorama(false);
        mSmallChatFrame.setInterceptTouchEvent(false);

        // Puts the small frame's surface above the full-screen one so the overlapping picture
        // stays visible.
        SurfaceView surfaceView = mSmallChatFrame.getSurfaceView();

        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(true);
        }
    }

    private boolean checkPermission() {
        // Both permissions are checked, and both are requested together when either is missing.
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        mHasOpenCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!mHasRecordAudioPermission || !mHasOpenCameraPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return false;
        }

        return true;
    }

    private void initSdk() {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts;
        // mFullScreenSurface is read when the runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.initSDK(ReceiverActivity.this, mFullScreenSurface);
            }
        });
    }

    private void initDialog() {
        // Built once and reused; the centred-description setting is applied only at creation.
        if (mDialog == null) {
            mDialog = new AirConfirmDialog();
            mDialog.setDescriptionCenter(true);
        }
    }

    private void showDialog() {
        // Shows only when not already showing, so a second show call while the dialog is up does
        // nothing.
        if (mDialog != null && (mDialog.getDialog() == null || !mDialog.getDialog().isShowing())) {
            mDialog.show(getSupportFragmentManager(), TAG_DIALOG);
        }
    }

    private String formatDuration(long milliSecond) {
        String result = " ";
        SimpleDateFormat simpleDateFormat;
        // Durations over one hour add an hour field: 3,725,000 ms gives " 01:02:05", while 125,000
        // ms gives " 02:05".
        if (milliSecond > 60 * 60 * 1000) {
            simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        // a duration, not a point in time: no local time zone offset
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        result += simpleDateFormat.format(milliSecond);

        return result;
    }
}
