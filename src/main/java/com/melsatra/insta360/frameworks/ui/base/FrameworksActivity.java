/*
 * A base activity that gives every subclass several shared behaviours. It switches between
 * portrait and reverse portrait from the sensors unless the class carries NoOrientationControl. It
 * registers with EventBus when the class declares a Subscribe method, syncs the language and
 * applies its locale, reports pages to Umeng analytics, and offers thread-aware helpers for a
 * toast popup, a loading dialog and a screen wake lock. onCreate sets these up; onDestroy hides
 * the toast and dialog, unregisters from EventBus and the sensors, and releases the wake lock.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.app.Dialog;
import android.app.Service;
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
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToastPopupWindow;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FrameworksActivity extends AppCompatActivity {

    protected static final Logger sLogger = Logger.getLogger(FrameworksActivity.class);

    /**
     * Only setActivityForeground changes this flag; the lifecycle callbacks here never update it.
     */
    private boolean mIsActivityForeground = false;
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;

    private Dialog mLoadingDialog;
    private AirToastPopupWindow mAirToastPopupWindow;

    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAnnotation checks the runtime subclass, and NoOrientationControl is not @Inherited,
        // so a subclass of an annotated activity gets orientation control again.
        NoOrientationControl annotation = this.getClass().getAnnotation(NoOrientationControl.class);
        if (null == annotation) {
            mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
            mOrientationListener = new OrientationListener();
            // Both sensors feed the same listener, which recomputes orientation on each reading
            // from either one.
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // getDeclaredMethods sees only methods declared on the concrete class, so a Subscribe
        // method that exists only in an intermediate superclass does not trigger registration.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (null != subscribe) {
                // The isRegistered guard keeps the same instance from being registered twice, and
                // the break stops the scan at the first annotated method.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                break;
            }
        }

        // The language is synced first, so getCurrentLanguage returns the value just read from
        // preferences before its Locale is written into the resources' configuration.
        syncLanguage();
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(AirLanguageManager.getInstance().getCurrentLanguage().getLocale());
        resources.updateConfiguration(config, dm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // onResume resyncs the language but does not reapply the locale to the resources; only
        // onCreate does that.
        syncLanguage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FrameworksConfig frameworksConfig = FrameworksApplication.getInstance().getFrameworksConfig();
        // Results are forwarded only when the application has a FrameworksConfig.
        if (null != frameworksConfig) {
            frameworksConfig.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the main thread, so hideToast and hideLoading take their direct path
        // and finish before super.onDestroy.
        hideToast();
        hideLoading();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != mSensorManager) {
            if (null != mOrientationListener) {
                // Each unregister matches one registration from onCreate, and nulling both fields
                // makes a repeated pass skip this block.
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                mOrientationListener = null;
            }
            mSensorManager = null;
        }

        // The isHeld check avoids releasing a lock that setScreenAlwaysWaked(false) already
        // released.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        super.onDestroy();
    }

    private void syncLanguage() {
        AirLanguageManager.getInstance().syncLanguage();
    }

    public void showToast(final AirToast airToast) {
        // Comparing the current thread with the main looper's thread picks between a direct call
        // and a post through runOnUiThread; hideToast, showLoading and hideLoading use the same
        // pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafely(airToast);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastSafely(airToast);
                }
            });
        }
    }

    private void showToastSafely(AirToast airToast) {
        // A posted call can run after the activity has started finishing, so it returns early
        // instead of attaching a popup to a dying window.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The popup is created and positioned once, 56dp below the top, plus the status bar height
        // when not full screen. Later toasts are added to the same popup until hideToast clears
        // it.
        if (null == mAirToastPopupWindow) {
            mAirToastPopupWindow = new AirToastPopupWindow(this, this.getAirToastTheme());
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (isFullScreen()) {
                mAirToastPopupWindow.showAtLocation(rootView, Gravity.TOP, 0, FrameworksSystemUtils.dp2px(56));
            } else {
                mAirToastPopupWindow.showAtLocation(rootView, Gravity.TOP, 0, FrameworksSystemUtils.dp2px(56) + FrameworksSystemUtils.getStatusBarHeight());
            }
        }
        mAirToastPopupWindow.add(airToast);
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
        if (null != mAirToastPopupWindow) {
            mAirToastPopupWindow.removeAll();
            mAirToastPopupWindow.dismiss();
            // Nulling the field makes the next showToast create and position a fresh popup, so a
            // fullscreen change takes effect there.
            mAirToastPopupWindow = null;
        }
    }

    /**
     * Subclasses override this to change the theme; it is read only when the popup is created.
     */
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.dark;
    }

    public void showLoading() {
        // This overload shows a dialog that cannot be cancelled and has no cancel listener.
        showLoading(false, null);
    }

    public void showLoading(final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showLoadingSafely(cancelable, cancelListener);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSafely(cancelable, cancelListener);
                }
            });
        }
    }

    private void showLoadingSafely(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (null == mLoadingDialog) {
            // The dialog is built once and reused, so the fullscreen state seen on the first call
            // fixes its window layout.
            mLoadingDialog = new Dialog(this, R.style.dialog_loading);
            mLoadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));

            WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
            if (isFullScreen()) {
                mLoadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                // -1 is WindowManager.LayoutParams.MATCH_PARENT, which makes the dialog fill the
                // window in both directions.
                lp.width = -1;
                lp.height = -1;
            }
            mLoadingDialog.getWindow().setAttributes(lp);
        }

        // The cancel settings apply only when the dialog is not already visible, so a second call
        // while it shows keeps the first call's settings.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(cancelListener);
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
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            // The dialog is dismissed but kept, so the next showLoading reuses it.
            mLoadingDialog.dismiss();
        }
    }

    public void setActivityForeground(boolean isActivityForeground) {
        mIsActivityForeground = isActivityForeground;
    }

    public boolean isActivityForeground() {
        return mIsActivityForeground;
    }

    protected void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(lp);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        // Masks the window flags, so other set flags do not affect the result.
        return (WindowManager.LayoutParams.FLAG_FULLSCREEN & getWindow().getAttributes().flags) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    protected void setScreenAlwaysWaked(boolean alwaysWaked) {
        // A true call creates and acquires a wake lock unless one is already held; a false call
        // releases it.
        if (alwaysWaked) {
            if (null == mWakeLock || !mWakeLock.isHeld()) {
                PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and
                // ON_AFTER_RELEASE resets the user-activity timer on release; the activity's
                // toString serves as the lock's tag.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
                mWakeLock.acquire();
            }
        } else {
            if (null != mWakeLock && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // The count is read after super.finish. Below 2, this is treated as the last activity, and
        // the config is told all activities are gone unless a subclass opts out.
        int launchedActivityCount = FrameworksApplication.getInstance().getLaunchedActivityCount();
        if (launchedActivityCount < 2) {
            if (launchMainActivityOnFinish()) {
                FrameworksApplication.getInstance().getFrameworksConfig().onAllActivityDestroyed(this);
            }
        }
    }

    protected boolean launchMainActivityOnFinish() {
        // Subclasses return false to skip the onAllActivityDestroyed callback when they finish
        // last.
        return true;
    }

    /**
     * 实现加速度传感器和磁场传感器的监听
     */
    private class OrientationListener implements SensorEventListener {

        /**
         * Both arrays are zeros until each sensor reports; afterwards they hold the event's values
         * array itself, not a copy.
         */
        private float[] mAccelerometerValues = new float[3];
        private float[] mMagneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            //获取传感器类型
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticFieldValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometerValues = event.values;
            }
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * 加速方向和磁场方向矩阵，计算横滚和俯仰角度后，设置横竖屏
         */
        private void calculateOrientation() {
            float[] values = new float[3];
            float[] rotationMatrix = new float[9];
            // The boolean result of getRotationMatrix is ignored, so the computation runs even
            // before both sensors have reported.
            SensorManager.getRotationMatrix(rotationMatrix, null, mAccelerometerValues, mMagneticFieldValues);
            SensorManager.getOrientation(rotationMatrix, values);

            double[] degrees = new double[3];
            // getOrientation yields azimuth, pitch and roll in radians; only pitch at index 1 and
            // roll at index 2 are used here.
            degrees[1] = Math.toDegrees(values[1]);
            degrees[2] = Math.toDegrees(values[2]);

            // The code acts only when pitch outweighs roll and exceeds 45 degrees. Example: pitch
            // -60 and roll 10 request portrait, pitch 60 and roll 10 request reverse portrait,
            // while pitch -60 with roll 70, or pitch 40, change nothing.
            if (Math.abs(degrees[1]) < Math.abs(degrees[2]) || Math.abs(degrees[1]) <= 45) {
                return;
            }

            if (degrees[1] > 0) {
                // Readings arrive continually, so the code requests an orientation only when it
                // differs from the current request; only the two portrait orientations are ever
                // requested.
                if (FrameworksActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    FrameworksActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } else {
                if (FrameworksActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    FrameworksActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }
}
