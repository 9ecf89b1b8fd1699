/*
 * Hosts the receiving side of a video call. It checks audio and camera permissions, passes the
 * room id from its start intent to a ReceiverPresenter, and serves as that presenter's view. Two
 * ChatFramePlayerView frames, a full-screen one and a small overlay, supply the surfaces: the
 * presenter's SDK is initialised once the full-screen surface exists, and the small surface is
 * bound separately. Clicks, pause/resume/destroy and back presses are forwarded to the presenter,
 * which calls back into the show and update methods to drive tips, dialogs, the notification and
 * the end-of-call summary.
 */
package com.melsatra.insta360one.videocall.view;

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
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.videocall.IReceiverContract;
import com.melsatra.insta360one.videocall.presenter.ReceiverPresenter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@LayoutId(R.layout.activity_video_call_receiver)
public class ReceiverActivity extends BaseActivity implements IReceiverContract.IView {

    private static final Logger sLogger = Logger.getLogger(ReceiverActivity.class);
    @Bind(R.id.video_call_tip_container)
    LinearLayout mTipContainer;
    @Bind(R.id.video_call_tip_text)
    TextView mTipText;
    @Bind(R.id.video_call_360_guide_container)
    LinearLayout m360Guide;
    @Bind(R.id.video_call_visual_mode)
    ImageView mVisualImage;
    @Bind(R.id.video_call_camera)
    ImageView mCameraImage;
    @Bind(R.id.video_call_control_container)
    LinearLayout mControllerBar;
    @Bind(R.id.video_call_end_container)
    LinearLayout mFinishTipContainer;
    @Bind(R.id.video_call_end_duration)
    TextView mDurationText;
    @Bind(R.id.video_call_full_screen_frame)
    ChatFramePlayerView mFullScreenChatFrame;
    @Bind(R.id.video_call_small_frame)
    ChatFramePlayerView mSmallChatFrame;

    /**
     * Matched in onRequestPermissionsResult; it shares its value with ID_NOTIFICATION, but the two
     * live in unrelated id spaces.
     */
    private static final int PERMISSION_REQUEST_CODE = 0xff01;
    private static final int ID_NOTIFICATION = 0xff01;
    private static final String TAG_DIALOG = "video_call_dialog_tag";
    private static final String TAG_NOTIFICATION = "video_call_notification";
    private static final String KEY_ROOM_ID = "key_room_id";
    private IReceiverContract.Presenter mPresenter;
    /**
     * Set by checkPermission and updated from the permission result. Audio is mandatory, while the
     * camera flag is only reported through hasCameraPermission.
     */
    private boolean mHasRecordAudioPermission = false;
    private boolean mHasOpenCameraPermission = false;
    private boolean mSurfaceViewCreated = false;
    private Surface mFullScreenSurface;
    private Surface mSmallSurface;
    /**
     * Set false in onCreate and true in onPause, so presenter.resume runs only when returning from
     * a pause and never on the first onResume.
     */
    private boolean mNeedResume = false;
    /**
     * Created once and reused for the busy, hangup and network-error dialogs, each of which
     * reconfigures it before showing.
     */
    private AirConfirmDialog mDialog;

    /**
     * The room id travels as an intent extra, which onCreate reads back and passes to the
     * presenter.
     */
    public static void launch(Context context, String roomID) {
        Intent intent = new Intent();
        intent.setClass(context, ReceiverActivity.class);
        intent.putExtra(KEY_ROOM_ID, roomID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the voice-call stream while this screen is in
        // front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        String roomId = getIntent().getStringExtra(KEY_ROOM_ID);

        mNeedResume = false;
        mPresenter = new ReceiverPresenter(roomId, this);
        // When a permission is missing, initView is deferred until onRequestPermissionsResult
        // reports the user's choice.
        if (checkPermission()) {
            initView();
        }
    }

    /**
     * The presenter is built directly in onCreate, so the passed-in presenter is ignored.
     */
    @Override
    public void setPresenter(IReceiverContract.Presenter presenter) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenAlwaysWaked(true);
        if (mNeedResume) {
            mPresenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the presenter happens on every pause; the flag lets the next onResume undo it.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's own request code is handled; other codes fall through with no effect.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        mHasRecordAudioPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        mHasOpenCameraPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                    // Checked after each entry, so the activity finishes as soon as the audio flag
                    // is false. This includes an entry preceding the audio one, while the flag
                    // still holds the value from checkPermission.
                    if (!mHasRecordAudioPermission) {
                        finish();
                        return;
                    }
                }
                // Repeats the audio check for an empty result array, where the loop never runs and
                // the flag from checkPermission decides.
                if (!mHasRecordAudioPermission) {
                    finish();
                    return;
                }
                // A denied camera does not stop the call: initView still runs, and the presenter
                // can query hasCameraPermission.
                initView();
                return;
        }
    }

    @Override
    public void updateTips(@StringRes int msg, boolean show) {
        // After unbinding, mTipText is null and the call does nothing.
        if (null != mTipText) {
            // A zero resource id is treated like a hide request, because setText needs a real
            // string resource.
            if (show && 0 != msg) {
                mTipText.setText(msg);
                mTipContainer.setVisibility(View.VISIBLE);
            } else {
                mTipContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateGuideView(boolean show) {
        if (m360Guide != null) {
            m360Guide.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showChatIsBusy() {
        // All three dialog methods follow the same pattern: create or reuse the dialog, set its
        // texts, icon and buttons, install a listener that reports the choice to the presenter,
        // then show it.
        initDialog();

        mDialog.setTitle(R.string.video_call_busy_title);
        mDialog.setDescription(R.string.video_call_busy_description);
        mDialog.setIcon(R.drawable.ic_video_call_other_busy);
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
        // If the dialog is already visible, showDialog skips show, so the updated texts appear in
        // the visible dialog instead of stacking a second one.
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
        // Only this dialog shows both buttons: confirm keeps waiting, and cancel hangs up through
        // the presenter.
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
        // getDialog is null until the fragment has created its dialog, so it is checked before
        // isShowing.
        if (null != mDialog && mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showSmallSurface() {
        mSmallChatFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateVisualModeBtn(boolean enable, @DrawableRes int rId) {
        mVisualImage.setEnabled(enable);
        if (enable && 0 != rId) {
            mVisualImage.setImageResource(rId);
        }
    }

    @Override
    public void updatePlayerMode(boolean isPanorama, boolean isLocalFull, IRenderEffectStrategy renderEffectStrategy) {
        // Render strategies apply only in panorama mode; otherwise the call returns without
        // changing either frame.
        if (!isPanorama) {
            return;
        }
        // The strategy goes to whichever frame currently shows the remote side. When the local
        // view is full screen, that is the small frame.
        if (isLocalFull) {
            //现在是小屏是作为远端窗口，所以是要设置远端的画面
            mSmallChatFrame.setRenderEffectStrategy(renderEffectStrategy, true);
        } else {
            //现在是大屏是作为远端窗口，所以是要设置远端的画面
            mFullScreenChatFrame.setRenderEffectStrategy(renderEffectStrategy, true);
        }
    }

    @Override
    public void updateControllerBarVisible(boolean show) {
        mControllerBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mControllerBar.setVisibility(!show ? View.GONE : View.VISIBLE);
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
        AirToast toast = new AirToast();
        toast.setType(AirToast.Type.Info);
        toast.setInfoText(resId);
        showToast(toast);
    }

    @Override
    public void showNotification() {
        // Builds an ongoing, silent notification whose tap reopens this activity. It is posted
        // under a fixed tag and id, so posting again replaces it and cancelNotification removes
        // it.
        NotificationManager notificaitonManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG_NOTIFICATION);

        Intent intent = new Intent(this, ReceiverActivity.class);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentText(getString(R.string.video_call_notification_description));
        notificationBuilder.setContentTitle(getString(R.string.video_call_notification_title));
        notificationBuilder.setSound(null);

        // FLAG_CANCEL_CURRENT discards any earlier pending intent with the same request code
        // before creating this one.
        PendingIntent intentPend = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(intentPend);

        // From Android O a notification needs an existing channel; creating a channel with the
        // same id again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_NAME = TAG_NOTIFICATION;
            NotificationChannel notificationChannel =
                    new NotificationChannel(TAG_NOTIFICATION, CHANNEL_ONE_NAME,
                            NotificationManager.IMPORTANCE_LOW);
            notificaitonManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        // Assigning rather than OR-ing leaves FLAG_ONGOING_EVENT as the only flag set after build.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificaitonManager.notify(TAG_NOTIFICATION, ID_NOTIFICATION, notification);
    }

    @Override
    public void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TAG_NOTIFICATION, ID_NOTIFICATION);
    }

    @Override
    public void showFinishInfo(long duration) {
        // Both video frames are hidden so that only the end-of-call summary remains visible.
        mFullScreenChatFrame.setVisibility(View.GONE);
        mSmallChatFrame.setVisibility(View.GONE);
        mFinishTipContainer.setVisibility(View.VISIBLE);
        // formatDuration supplies a leading space, so the label and the time are separated.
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
        // The presenter is destroyed before super.onDestroy, while the activity and its views
        // still exist.
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen by itself; the presenter
        // decides what to do.
        mPresenter.onBackPressed();
    }

    /**
     * Surfaces may already exist or may arrive later. Each is used immediately if present, and the
     * frame listeners cover the later case. The presenter is started before either surface is
     * handed over.
     */
    private void initView() {
        mPresenter.start();
        mFullScreenSurface = mFullScreenChatFrame.getSurface();
        if (mFullScreenSurface != null) {
            initSdk();
        }

        mSmallSurface = mSmallChatFrame.getSurface();
        if (mSmallSurface != null) {
            mPresenter.bindSmallSurface(mSmallSurface);
        }

        // Each new full-screen surface replaces the stored one and triggers initSdk again.
        mFullScreenChatFrame.setListener(new ChatFramePlayerView.Listener() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                mFullScreenSurface = surface;
                initSdk();
            }

            @Override
            public void onSurfaceRelease(Surface surface) {

            }

            ;
        });
        mFullScreenChatFrame.setPlayAsPanorama(false);
        // Only the full-screen frame intercepts touch events; the small frame leaves them for its
        // click handler.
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

            ;
        });
        mSmallChatFrame.setPlayAsPanorama(false);
        mSmallChatFrame.setInterceptTouchEvent(false);
        SurfaceView smallSurfaceView = mSmallChatFrame.getSurfaceView();

        //小窗口显示在全屏画面之上
        if (smallSurfaceView != null) {
            smallSurfaceView.setZOrderOnTop(true);
        }
    }

    /**
     * Records both permission states and, if either is missing, asks for both together. The return
     * value is true only when both are already granted.
     */
    private boolean checkPermission() {
        boolean hasFullPermission = true;
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        mHasOpenCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!mHasRecordAudioPermission || !mHasOpenCameraPermission) {
            hasFullPermission = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
        return hasFullPermission;
    }

    private void initSdk() {
        // Posts to the UI thread, so presenter.initSDK runs there whether the call comes from
        // initView or from a surface callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.initSDK(ReceiverActivity.this, mFullScreenSurface);
            }
        });
    }

    /**
     * The dialog is built lazily and kept, and description centring is set once, at creation.
     */
    private void initDialog() {
        if (mDialog == null) {
            mDialog = new AirConfirmDialog();
            mDialog.setDescriptionCenter(true);
        }
    }

    private void showDialog() {
        // Shows only when no dialog has been created yet or the existing one is hidden, which
        // prevents a second show of the same fragment.
        if (null != mDialog && (mDialog.getDialog() == null || !mDialog.getDialog().isShowing())) {
            mDialog.show(this.getSupportFragmentManager(), TAG_DIALOG);
        }
    }

    /**
     * Formats in UTC so the milliseconds count as elapsed time. For example, 125000 ms gives "
     * 02:05" and 3725000 ms gives " 01:02:05".
     */
    private String formatDuration(long milliSecond) {
        String text = " ";
        SimpleDateFormat simpleDateFormat;
        // The hour field is added only for durations longer than one hour, in milliseconds.
        if (milliSecond > 3600000) {
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        // the value is a duration, not a point in time
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        text += simpleDateFormat.format(milliSecond);
        return text;
    }

    @OnClick(R.id.video_call_visual_mode)
    void clickVisualModeBtn() {
        mPresenter.clickChangeVisualMode();
    }

    @OnClick(R.id.video_call_camera)
    void clickCameraBtn() {
        mPresenter.clickSwitchCamera();
    }

    @OnClick(R.id.video_call_hangup)
    void clickHangupBtn() {
        mPresenter.clickHangup();
    }

    @OnClick(R.id.video_call_360_guide_container)
    void clickGuideImage() {
        mPresenter.clickGuide();
    }

    @OnClick(R.id.video_call_small_frame)
    void clickSmallFrame() {
        mPresenter.clickSmallFrame();
    }
}
