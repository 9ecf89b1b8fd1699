/*
 * Base activity that wires up the shared behaviour every screen inherits: it applies the current
 * app language on create, resume and configuration change, registers with EventBus, inflates and
 * binds the layout named by @LayoutId, and, unless @NoOrientationControl is present, switches
 * between portrait and reverse portrait from sensor readings. It also provides a toast popup and a
 * loading dialog that may be called from any thread, since each call is forwarded to the UI
 * thread. Further helpers cover upgrade dialogs, full screen, a screen wake lock and a share-login
 * flow. That flow ties a share-target selection, onActivityResult and a matching AirLoginEvent
 * together through a stored event id. onDestroy undoes the toast, dialog, EventBus, sensor and
 * wake lock setup.
 */
package com.melsatra.insta360one.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360one.event.AirCameraOperationFailEvent;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.camera.check.AirCameraCheck;
import com.melsatra.insta360one.model.camera.check.AirCameraCheckActivation;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.view.dialog.AirCameraCheckActivationDialog;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.ui.view.toast.AirToastPopupWindow;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {

    private static final String DIALOG_APP_UPGRADE_GOOGLE = "dialog_app_upgrade_google";
    private static final String DIALOG_APP_UPGRADE_OFFICIAL = "dialog_app_upgrade_official";
    private static final String DIALOG_FIRMWARE_UPGRADE = "dialog_firmware_upgrade";
    private static final String DIALOG_LOGIN = "dialog_login";

    protected static final Logger sLogger = Logger.getLogger(BaseActivity.class);
    protected boolean mHasHeaderBar = true;

    private AirToastPopupWindow mAirToastPopupWindow;
    private Dialog mLoadingDialog;
    /**
     * Read by the camera event handlers below to stay silent in the background; only
     * setActivityForeground writes it in this class, so it stays false until a caller sets it.
     */
    private boolean mIsActivityForeground = false;
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Syncing first makes the locale read on the next lines reflect the latest language choice
        // before any layout is inflated.
        syncLanguage();
        // 语言切换
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(AirLanguageManager.getInstance().getCurrentLanguage().getLocale());
        // Pushing the locale into the shared Resources configuration makes the getString and
        // layout lookups that follow use that language.
        resources.updateConfiguration(config, dm);

        // EventBus
        for (Method method : this.getClass().getMethods()) {
            if (method.getAnnotation(Subscribe.class) != null) {
                // EventBus rejects a second registration of the same subscriber, so the check
                // guards against registering twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                break;
            }
        }

        // ButterKnife
        LayoutId layoutIdAnnotation = this.getClass().getAnnotation(LayoutId.class);
        // setContentView has to run before ButterKnife.bind, because binding looks up views in the
        // content that was just set.
        if (layoutIdAnnotation != null) {
            int layoutId = layoutIdAnnotation.value();
            setContentView(layoutId);
            ButterKnife.bind(this);
        }

        // 横竖屏翻转监听
        NoOrientationControl noOrientationControl = this.getClass().getAnnotation(NoOrientationControl.class);
        // Both sensors are registered because the rotation matrix in OrientationListener needs an
        // accelerometer and a magnetic field reading together.
        if (noOrientationControl == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mOrientationListener = new OrientationListener();
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        // Toast popup and loading dialog are attached to this activity's window, so they are taken
        // down before the activity goes away.
        hideToast();
        hideLoading();

        ButterKnife.unbind(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mSensorManager != null) {
            if (mOrientationListener != null) {
                // Each sensor is unregistered separately, matching the two registrations made in
                // onCreate.
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                mOrientationListener = null;
            }
            mSensorManager = null;
        }

        // Releases a wake lock still held from setScreenAlwaysWaked(true), so the screen is not
        // kept on after this activity is gone.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }

        super.onDestroy();
    }

    // launch MainActivity on finish directly
    @Override
    public void finish() {
        super.finish();
        // Launches MainActivity after finishing only when the application's launched-activity
        // count is below 2, so closing the last remaining screen returns to the main screen
        // instead of leaving the app.
        if (launchMainActivityOnFinish() && AirApplication.getInstance().getLaunchedActivityCount() < 2) {
            MainActivity.launch(this);
        }
    }

    /**
     * Subclasses can return false to finish without MainActivity being launched.
     */
    protected boolean launchMainActivityOnFinish() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-syncs the language when the configuration changes, for example on rotation.
        syncLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncLanguage();
        // 统计时长
        MobclickAgent.onResume(this);
        // Page name is the runtime subclass's simple name, so onPageEnd in onPause must use the
        // same expression for the start and end to pair up.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    private void syncLanguage() {
        AirLanguageManager.getInstance().syncLanguage();
    }

    // region Toast
    public void showToast(final AirToast toast) {
        // On the main thread the toast is shown at once; from any other thread it is posted with
        // runOnUiThread, because the popup window may only be touched on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafely(toast);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastSafely(toast);
                }
            });
        }
    }

    private void showToastSafely(final AirToast toast) {
        // A finishing or destroyed activity has no usable window to attach the popup to, so the
        // toast is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // One popup window per activity holds every toast; it is created and placed on the first
        // toast, and later toasts are only added to it.
        boolean createWindow = mAirToastPopupWindow == null;
        if (createWindow) {
            mAirToastPopupWindow = new AirToastPopupWindow(this, getAirToastTheme());
            View parentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
            // Popup sits 56dp below the top; outside full screen the status bar height is added so
            // it is not hidden under the status bar.
            if (isFullScreen()) {
                mAirToastPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, SystemUtils.dp2px(56));
            } else {
                mAirToastPopupWindow.showAtLocation(parentView, Gravity.TOP, 0,
                        SystemUtils.dp2px(56) + SystemUtils.getStatusBarHeight());
            }
        }
        mAirToastPopupWindow.add(toast);
    }

    public void hideToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideToastSafely();
                }
            });
        }
    }

    private void hideToastSafely() {
        if (mAirToastPopupWindow != null) {
            // Clearing the field after dismissing means the next showToast builds and places a
            // fresh popup window.
            mAirToastPopupWindow.removeAll();
            mAirToastPopupWindow.dismiss();
            mAirToastPopupWindow = null;
        }
    }

    /**
     * Subclasses override this to change the theme; it is read only when the popup window is first
     * created.
     */
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.dark;
    }
    // endregion Toast

    // region Loading
    public void showLoading() {
        showLoading(false, null);
    }

    public void showLoading(final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showLoadingSafely(cancelable, onCancelListener);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSafely(cancelable, onCancelListener);
                }
            });
        }
    }

    private void showLoadingSafely(boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Dialog is built once and reused, so its full-screen styling follows isFullScreen at the
        // moment of the first showLoading call only.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.base_activity_loading);
            mLoadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.activity_base_loading, null));
            WindowManager.LayoutParams lParams = mLoadingDialog.getWindow().getAttributes();
            // In full screen the dialog copies the immersive flags so showing it does not bring
            // the system bars back.
            if (isFullScreen()) {
                mLoadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                // -1 is MATCH_PARENT, so the dialog covers the whole window.
                lParams.width = -1;
                lParams.height = -1;
            }
            mLoadingDialog.getWindow().setAttributes(lParams);
        }
        // While already showing, a second call changes nothing, so its cancelable flag and cancel
        // listener are ignored until the dialog is hidden.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(cancelable);
            // Touches outside never cancel it; when cancelable is true only the back key does,
            // which then calls onCancelListener.
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(onCancelListener);
            mLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideLoadingSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSafely();
                }
            });
        }
    }

    private void hideLoadingSafely() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    // endregion Loading

    // region APP 升级
    public void showAppUpgradeDialog() {
        // Clearing the application flag marks the pending app-upgrade notice as handled.
        AirApplication.getInstance().mIsAppUpgradeNeedNotify = false;

        if ("Official".equals("GooglePlay")) {
            showAppUpgradeGoogleDialog();
        } else {
            showAppUpgradeOfficialDialog();
        }
    }

    private void showAppUpgradeGoogleDialog() {
        final UpgradeResultData upgradeResultData = AirApplication.getInstance().mUpgradeResultData;

        final AirConfirmDialog dialog = new AirConfirmDialog();
        if (upgradeResultData.forced) {
            dialog.setButtonCancel(R.string.quit_app)
                    .setTitle(R.string.app_upgrade_title)
                    .setDescription(R.string.app_down_fail);
        } else {
            //title
            String title = getString(R.string.find_app_version, "v" + upgradeResultData.version);
            dialog.setButtonCancel(R.string.cancel)//cancel button
                    .setTitle(title)
                    .setDescription(upgradeResultData.cNNote)//desc
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(false);//check box
        }
        dialog.setIcon(R.drawable.all_ic_problem)//alert
                .setButtonConfirm(R.string.to_google_update)//confirm
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent(BaseActivity.this, WebviewActivity.class);
                        intent.putExtra("webview_page_url", "https://play.google.com/store/apps/details?id=com.melsatra.insta360one");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelClicked() {
                        if (upgradeResultData.forced) {
                            AirApplication.getInstance().killApp();
                        }
                        if (dialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setString("app_not_prompt_version_name", upgradeResultData.versionName);
                        }
                    }
                });

        dialog.show(getSupportFragmentManager(), DIALOG_APP_UPGRADE_GOOGLE);
    }

    private void showAppUpgradeOfficialDialog() {
        new AppUpgradeDialog().show(getSupportFragmentManager(), DIALOG_APP_UPGRADE_OFFICIAL);
    }

    public void showFirmwareUpgradeDialog(int showFirmwareUpdateSource) {
        // Clears the pending firmware-upgrade notice before the dialog is shown.
        AirApplication.getInstance().mIsFirmwareUpgradeNeedNotify = false;

        FirmwareUpgradeDialog firmwareUpgradeDialog = new FirmwareUpgradeDialog();
        Bundle bundle = new Bundle();
        // Caller's source value is handed to FirmwareUpgradeDialog through its arguments under
        // this key.
        bundle.putInt("firmware_update_dialog_from", showFirmwareUpdateSource);
        firmwareUpgradeDialog.setArguments(bundle);
        firmwareUpgradeDialog.show(getSupportFragmentManager(), DIALOG_FIRMWARE_UPGRADE);
    }
    // endregion

    // region Activity 是否处于前台
    public void setActivityForeground(boolean isActivityForeground) {
        mIsActivityForeground = isActivityForeground;
    }

    public boolean isActivityForeground() {
        return mIsActivityForeground;
    }
    // endregion

    // region 全屏
    protected void setFullScreen(boolean isFullScreen) {
        Window window = this.getWindow();
        if (isFullScreen) {
            // 全屏
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lParams = window.getAttributes();
            // Immersive sticky with hidden navigation keeps the system bars hidden, letting them
            // reappear only briefly on a swipe.
            lParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(lParams);
        } else {
            // 退出全屏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        // Tests the FLAG_FULLSCREEN bit of the window flags; the toast popup and the loading
        // dialog read it when first created, so setFullScreen should be called before either is
        // first shown.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    // endregion

    // region 点亮
    protected void setScreenAlwaysWaked(boolean isWaked) {
        if (isWaked) {
            // A lock is created and acquired only when none is held, so a later false call or
            // onDestroy can release it.
            if (mWakeLock == null || !mWakeLock.isHeld()) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and
                // ON_AFTER_RELEASE keeps it lit a little longer after release; the activity's
                // toString is the lock's tag.
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
                mWakeLock.acquire();
            }
        } else if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
    private PowerManager.WakeLock mWakeLock;
    // endregion

    // region EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled, and then only while this activity is marked as in
        // the foreground.
        if (event.getEventId() == -100) {
            if (!isActivityForeground()) {
                return;
            }

            // Status is read from the camera singleton, not from the event, so the toast reflects
            // the status at delivery time.
            AirCamera.CameraStatus cameraStatus = com.melsatra.insta360one.model.camera.AirCamera.getInstance().getCameraStatus();
            switch (cameraStatus) {
                case PLUGIN:
                    showToast(new AirToast().setInfoText(R.string.usb_connect));
                    break;
                case ABSENT:
                    showToast(new AirToast().setInfoText(R.string.usb_disconnect));
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onAirCameraCheckStatusChangeEvent(AirCameraCheckStatusChangeEvent event) {
        // Handles only id -101 and, like the status handler above, does nothing unless the
        // activity is marked foreground.
        if (event.getEventId() == -101) {
            if (!isActivityForeground()) {
                return;
            }

            AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
            int errCode = AirCamera.getInstance().getCameraCheckErrorCode();

            // 有错误则弹出检测失败窗口
            if (errCode != 0 && airCameraCheck instanceof AirCameraCheckActivation) {
                // A new activation dialog is shown only when none exists or the last one is no
                // longer visible, so repeated events don't stack dialogs.
                if (mAirCameraCheckActivationDialog == null || !mAirCameraCheckActivationDialog.isVisible()) {
                    mAirCameraCheckActivationDialog = new AirCameraCheckActivationDialog();
                    mAirCameraCheckActivationDialog.show(getSupportFragmentManager(), DIALOG_CAMERA_CHECK);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraOperationFailEvent(AirCameraOperationFailEvent event) {
        if (event.getEventId() == -115) {
            if (!isActivityForeground()) {
                return;
            }
        }
    }

    // 相机激活检测弹窗
    protected AirCameraCheckActivationDialog mAirCameraCheckActivationDialog;
    protected static final String DIALOG_CAMERA_CHECK = "dialog_camera_check";
    // endregion

    // region 分享弹窗
    private SharePopupWindow mSharePopupWindow;
    private IOnShareTargetLoginResultListener mOnShareTargetLoginResultListener;

    private ShareTarget mBaseShareTarget;
    /**
     * Id taken when a share target is picked; onAirLoginEvent answers only events carrying this
     * id, so logins started elsewhere are ignored.
     */
    private int mBaseShareLoginEventId;
    /**
     * Set once the login result from onActivityResult has been forwarded, so only the first result
     * after a login start reaches the share target.
     */
    private boolean mIsLoginResultGot;

    /**
     * Receives the share target, its platform and an error code that onAirLoginEvent maps: 0 on
     * success, -12011 on cancel, -12012 otherwise.
     */
    public interface IOnShareTargetLoginResultListener {
        void onShareTargetLoginResult(ShareTarget shareTarget, int errorCode, String sharePlatform);
    }

    /**
     * Listener is stored before the popup opens, because the result arrives later through
     * onAirLoginEvent.
     */
    public void showSharePopupWindow(SharePopupWindow.Type type, IOnShareTargetLoginResultListener onShareTargetLoginResultListener) {
        mOnShareTargetLoginResultListener = onShareTargetLoginResultListener;

        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setType(type);
        mSharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                mBaseShareTarget = shareTarget;
                // Each selection gets a new id from the application, so a late login event from an
                // earlier selection no longer matches.
                mBaseShareLoginEventId = AirApplication.getInstance().getEventId();

                // Resetting the flag before login lets the next onActivityResult be forwarded to
                // this new target.
                mIsLoginResultGot = false;
                mBaseShareTarget.login(mBaseShareLoginEventId, BaseActivity.this);
            }
        });
        type = SharePopupWindow.Type.RECOMMEND;
        mSharePopupWindow.setType(type);
        mSharePopupWindow.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share target whose login was started last, at most once per
        // login.
        if (mBaseShareTarget != null && !mIsLoginResultGot) {
            mIsLoginResultGot = true;
            mBaseShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }
    // endregion

    // region 横竖屏
    private class OrientationListener implements SensorEventListener {
        /**
         * Latest reading from each sensor; each event updates only its own array, and both arrays
         * are used every time.
         */
        private float[] mAccelerometerValues = new float[3];
        private float[] mMagneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticFieldValues = sensorEvent.values;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometerValues = sensorEvent.values;
            }

            // Orientation is recomputed on every event of either sensor, using the newest stored
            // reading from the other.
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        private void calculateOrientation() {
            float[] values = new float[3];
            float[] R = new float[9];
            SensorManager.getRotationMatrix(R, null, mAccelerometerValues,
                    mMagneticFieldValues);
            // getOrientation fills values with azimuth, pitch and roll in radians; only pitch and
            // roll are converted to degrees below.
            SensorManager.getOrientation(R, values);

            double[] degrees = new double[3];
            degrees[1] = Math.toDegrees(values[1]);
            degrees[2] = Math.toDegrees(values[2]);

            // Acts only when pitch dominates roll and exceeds 45 degrees; for example pitch -60
            // and roll 10 select portrait, pitch 70 selects reverse portrait, while pitch 30 or
            // roll 80 leave the current orientation unchanged.
            if (Math.abs(degrees[1]) >= Math.abs(degrees[2])) {
                if (Math.abs(degrees[1]) > 45) {
                    if (degrees[1] > 0) {
                        // Checking the current request first avoids calling
                        // setRequestedOrientation again on every sensor event when nothing
                        // changes.
                        if (BaseActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            BaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                    } else {
                        if (BaseActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            BaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        }
    }
    // endregion

    // region 登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Both conditions must hold: the event id matches the login started from the share popup,
        // and a listener was supplied.
        if (mBaseShareLoginEventId == event.getEventId() && mOnShareTargetLoginResultListener != null) {
            switch (event.getErrorCode()) {
                case 0://SUCCESS
                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, 0, event.getPlatform());
                    break;
                case 2: //CANCEL

                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12011, event.getPlatform());
                    break;
                // Any error code other than 0 and 2 is reported to the listener as -12012.
                default:
                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12012, event.getPlatform());
                    break;
            }
        }
    }

    /**
     *
     * @param isCheckUploadToServer should check the share server
     * @param uploadToServerTitle title of the upload target shown in the description
     * @param currentPlatName current selected plat
     * @param airConfirmDialogButtonClickListener click listener
     */
    protected AirConfirmDialog showInstaLoginDialog(boolean isCheckUploadToServer, String uploadToServerTitle, String currentPlatName, AirConfirmDialog.AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        // Both branches share icon, title, close button and buttons; the checkbox starts from the
        // stored HIDE_LOGIN_DIALOG preference, true when it has never been saved.
        AirConfirmDialog dialog = new AirConfirmDialog();
        // Without a server to check, generic texts are used; otherwise the description names the
        // upload target and the cancel button names the current platform.
        if (!isCheckUploadToServer) {
            dialog.setCloseVisible(true)
                    .setIcon(R.drawable.all_ic_problem)
                    .setTitle(R.string.not_login)
                    .setDescription(R.string.not_login_desc)
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt)
                    .setButtonCancel(R.string.share_first)
                    .setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN);
        } else {
            dialog.setCloseVisible(true)
                    .setIcon(R.drawable.all_ic_problem)
                    .setTitle(R.string.not_login)
                    .setDescription(getString(R.string.not_login_desc_with_check_server, uploadToServerTitle))
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt)
                    .setButtonCancel(getString(R.string.share_only, currentPlatName))
                    .setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN);
        }
        // Returned so the caller can read the checkbox state when handling the button clicks.
        return dialog;
    }
    // endregion
}
