/*
 * Shows a splash page in a WebView, then after three seconds moves on to the main screen or to a
 * Uri passed in through launchSplacshAndTarget. onCreate sets up the WebView and either calls
 * initData at once or first asks for storage and phone-state permissions, and
 * onRequestPermissionsResult calls initData when the answer comes back. initData queues one
 * delayed message on SplashHandler, whose handleMessage does the navigation and finishes the
 * activity. Following a link in the page cancels the jump to the main screen, and onDestroy clears
 * the queue and tears down the WebView.
 */
package com.melsatra.insta360one.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatra.insta360.analytics.umeng.UmengLaunchAnalytics;
import com.melsatra.insta360.frameworks.app.CrashHandler;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.launch.SchemeLauncher;
import com.melsatra.insta360one.main.MainActivity;
import com.melsatra.nativeutils.Log;

import java.lang.ref.WeakReference;

public class SplashActivity extends FrameworksActivity {

    /**
     * Intent extra holding the Uri to open after the splash; when it is present,
     * START_TARGET_ACTIVITY is chosen over START_MAIN_ACTIVITY.
     */
    private static final String KEY_TARGET_URL = "key_target_url";
    private static final Logger sLogger = Logger.getLogger(SplashActivity.class);

    HeaderBar mHeaderBar;
    WebView mWebView;

    /**
     * Created with the activity on the main thread, so its messages are handled there; onDestroy
     * removes whatever it still holds.
     */
    private SplashHandler mHandler = new SplashHandler(this);

    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Delay in milliseconds before the queued navigation message is handled.
     */
    private static final int SPLASH_DURATION = 3000;
    /**
     * A denied storage permission ends the app, but READ_PHONE_STATE may be denied; it must stay
     * last because onRequestPermissionsResult finds it by position.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Stores targetIntent under KEY_TARGET_URL, so the delayed step hands it to SchemeLauncher
     * instead of opening MainActivity.
     */
    public static void launchSplacshAndTarget(Context context, Uri targetIntent) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.putExtra(KEY_TARGET_URL, targetIntent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHeaderBar = (HeaderBar) findViewById(R.id.splash_headerBar);
        mWebView = (WebView) findViewById(R.id.splash_web_view);

        // initView runs before any page load, so the WebViewClient is in place for the first URL.
        initView();

        // initData loads the page and arms the timer, so it runs here only if every permission is
        // already held; otherwise it waits for the permission callback.
        if (SystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check permission success when init");
            initData();
        } else {
            sLogger.d("check permission fail when init, request permission");
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Pending navigation is cancelled first, so a queued jump cannot start screens after the
     * activity is gone; the WebView is then detached from its parent before destroy().
     */
    @Override
    protected void onDestroy() {
        // 自动跳转任务取消
        mHandler.removeCallbacksAndMessages(null);

        // 从父容器移除并销毁WebView
        mWebView.removeAllViews();
        ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
        if (webViewParent != null) {
            webViewParent.removeView(mWebView);
        }
        mWebView.destroy();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // 申请的权限
            for (int i = 0; i < permissions.length; i++) {
                // Example: storage granted and READ_PHONE_STATE denied logs and goes on to
                // initData; a denied storage permission kills the app, and initData never runs.
                if (permissions[i].equals(PERMISSIONS[PERMISSIONS.length - 1]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 申请READ_PHONE_STATE权限时不退出
                    sLogger.d("request permission READ_PHONE_STATE fail, continue");
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.d("request permission fail, finish app");
                    FrameworksApplication.getInstance().killApp();
                    return;
                }
            }
        }
        // Reached for every request code, not only PERMISSIONS_REQUEST_CODE, whenever the loop
        // above did not kill the app.
        sLogger.d("request permission success");
        initData();
    }

    /**
     * Back does not wait for the timer: it queues the same navigation at once, to the target Uri
     * if one was passed, before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Message msg = Message.obtain();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            msg = Message.obtain(mHandler, SplashHandler.START_TARGET_ACTIVITY, getIntent().getExtras().getParcelable(KEY_TARGET_URL));
        } else {
            msg = Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY);
        }
        msg.sendToTarget();

        super.onBackPressed();
    }

    private void initView() {
        /** 配置页面设置 */
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Any navigation away from the loaded page is counted as a launch, stops the automatic
        // jump to MainActivity and shows the header bar.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UmengLaunchAnalytics.countLaunch(url);

                // Only START_MAIN_ACTIVITY is removed; a queued START_TARGET_ACTIVITY still fires
                // after the delay.
                mHandler.removeMessages(SplashHandler.START_MAIN_ACTIVITY);
                mHeaderBar.setVisibility(View.VISIBLE);

                // The default result leaves loading the URL to the WebView itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void initData() {
        // Crash handling and native logging start only after the permission check, since the log
        // path is on external storage; if configuring the log throws, the trace is printed and
        // startup goes on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        try {
            String logPath = Environment.getExternalStorageDirectory() + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG_INSTALOG + "insta.log";
            Log.configure(true, true, logPath, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 刷新本地素材
        AirFileManager.getInstance().startSearchCategory(FrameworksApplication.getInstance().getEventId(), AirFileManager.Category.ALL);
        // Searches for ALL and UNPANORAMA both run under the application's event id, and nothing
        // here waits for them to finish.
        AirFileManager.getInstance().startSearchCategory(FrameworksApplication.getInstance().getEventId(), AirFileManager.Category.UNPANORAMA);
        AirGallerySamplesManager.getInstance().refreshSampleList();

        // A non-null mUpdateSplashResultData selects the downloaded splash page under the app's
        // file storage path; otherwise the default URL from the string resources is loaded.
        if (OneApplication.getInstance().mUpdateSplashResultData != null) {
            // 有可用的更新数据
            mWebView.loadUrl("file:///" + SystemUtils.getFileStoragePath() + AppConstants.Constants.DIR_MAIN_APP_SPLASH_DATA + "splash/index.html");
        } else {
            // 无可用的更新数据，加载默认地址
            mWebView.loadUrl(FrameworksStringUtils.getInstance().getString(R.string.splash_url_default));
        }

        // 等待SPLASH_DURATION毫秒后执行跳转
        Message msg = Message.obtain();
        // When a target Uri was passed, the message carries it in obj for handleMessage. Example:
        // with no extras, START_MAIN_ACTIVITY fires SPLASH_DURATION, 3000 ms, later.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            msg.what = SplashHandler.START_TARGET_ACTIVITY;
            msg.obj = getIntent().getExtras().getParcelable(KEY_TARGET_URL);
        } else {
            msg.what = SplashHandler.START_MAIN_ACTIVITY;
        }
        mHandler.sendMessageDelayed(msg, SPLASH_DURATION);
    }

    /**
     * Static and holding only a weak reference, so a queued message keeps no strong hold on the
     * activity; if the activity has been collected, the message is dropped.
     */
    private static class SplashHandler extends Handler {

        private static final int START_MAIN_ACTIVITY = 0;
        private static final int START_TARGET_ACTIVITY = 1;

        private WeakReference<SplashActivity> mWeakSplashActivity;

        SplashHandler(SplashActivity splashActivity) {
            mWeakSplashActivity = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity activity = mWeakSplashActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case START_MAIN_ACTIVITY:
                    sLogger.d("start main activity");
                    // 主Activity启动
                    Intent intent = new Intent(activity, MainActivity.class);
                    // The main screen opens on the Community tab and receives the splash intent's
                    // main_activity_start_activity extra, which is null when absent.
                    intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Community);
                    intent.putExtra("main_activity_start_activity", activity.getIntent().getSerializableExtra("main_activity_start_activity"));
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case START_TARGET_ACTIVITY:
                    SchemeLauncher launcher = new SchemeLauncher();
                    // A false result falls back to the same MainActivity intent as the main case;
                    // the splash finishes either way.
                    boolean ret = launcher.launch(activity, (Uri) msg.obj);
                    if (!ret) {
                        // 启动失败则跳转到广场
                        Intent toMain = new Intent(activity, MainActivity.class);
                        toMain.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Community);
                        toMain.putExtra("main_activity_start_activity", activity.getIntent().getSerializableExtra("main_activity_start_activity"));
                        activity.startActivity(toMain);
                    }
                    activity.finish();
                    break;
            }
        }
    }
}
