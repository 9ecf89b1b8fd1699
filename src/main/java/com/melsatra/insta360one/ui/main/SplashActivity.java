/*
 * Shows a splash web page for a fixed delay and then routes the user to the main screen or to a
 * deep-link target. onCreate sets up the web view and checks permissions, and initData runs once
 * they are held. initData starts media searches, loads either the local splash page or the default
 * one, and posts a delayed navigation message to SplashHandler. A link tapped in the page cancels
 * only the auto-advance to main and shows the header bar. Pressing back sends the navigation
 * message at once. onDestroy drops any pending messages and tears down the web view.
 */
package com.melsatra.insta360one.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengLaunchAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360one.scheme.SchemeLauncher;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.lang.ref.WeakReference;

@LayoutId(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(SplashActivity.class);

    /**
     * Holds the activity through a WeakReference, so a message queued for up to SPLASH_DURATION
     * does not keep the activity alive. If the activity has been collected by the time the message
     * runs, the message is dropped.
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
            if(activity == null) {
                return;
            }

            // Both branches open MainActivity on the Community tab and pass on the splash intent's
            // own "main_activity_start_activity" extra, which may be null. They finish the splash
            // afterwards.
            switch (msg.what) {
                case START_MAIN_ACTIVITY:
                    sLogger.d("start main activity");
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Community);
                    intent.putExtra("main_activity_start_activity", activity.getIntent().getSerializableExtra("main_activity_start_activity"));
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case START_TARGET_ACTIVITY:
                    SchemeLauncher launcher = new SchemeLauncher();
                    // launch returns false when SchemeLauncher does not handle the Uri, and
                    // MainActivity is opened as a fallback. The splash finishes in both cases.
                    if(!launcher.launch(activity, (Uri) msg.obj)) {
                        intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Community);
                        intent.putExtra("main_activity_start_activity", activity.getIntent().getSerializableExtra("main_activity_start_activity"));
                        activity.startActivity(intent);
                    }
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Key of the Parcelable Uri extra. launchSplacshAndTarget writes it, and initData and
     * onBackPressed read it to choose START_TARGET_ACTIVITY.
     */
    private static final String KEY_TARGET_URL = "key_target_url";

    /**
     * Only READ_PHONE_STATE may be denied; denying either storage permission kills the app in
     * onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Delay in milliseconds before the queued navigation message is delivered.
     */
    private static final int SPLASH_DURATION = 3000;

    @Bind(R.id.splash_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.splash_web_view)
    WebView mWebView;

    /**
     * Created during field initialisation, on the thread that constructs the activity, so messages
     * are handled on that thread's looper.
     */
    private SplashHandler mHandler = new SplashHandler(this);

    /**
     * Starts the splash with a target Uri. After the delay, or on back, the Uri goes to
     * SchemeLauncher instead of the plain main screen.
     */
    public static void launchSplacshAndTarget(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.putExtra(KEY_TARGET_URL, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initView runs first so the WebViewClient is in place before initData loads a URL.
        // Without the permissions, initData waits for onRequestPermissionsResult.
        if (SystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check permission success when init");
            initData();
        } else {
            sLogger.d("check permission fail when init, request permission");
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so no navigation fires after destroy. The
        // web view is then emptied, detached from its parent and destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.removeAllViews();
        ViewGroup mWebViewParent = (ViewGroup) mWebView.getParent();
        if (mWebViewParent != null) {
            mWebViewParent.removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // A denied READ_PHONE_STATE is only logged, and any other denial kills the app. For
            // example, results {GRANTED, GRANTED, DENIED} for PERMISSIONS let the loop finish and
            // initData run.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // READ_PHONE_STATE is optional, go on without it
                    sLogger.d("request permission READ_PHONE_STATE fail, continue");
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.d("request permission fail, finish app");
                    AirApplication.getInstance().killApp();
                    return;
                }
            }
        }
        // Also reached for any other request code and for empty result arrays, so initData runs in
        // those cases too.
        sLogger.d("request permission success");
        initData();
    }

    @Override
    public void onBackPressed() {
        Message msg = Message.obtain();
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            // Sends the same navigation the delayed message would send, without waiting;
            // super.onBackPressed then finishes this activity.
            msg = Message.obtain(mHandler,
                    SplashHandler.START_TARGET_ACTIVITY, getIntent().getExtras().getParcelable(KEY_TARGET_URL));
        } else {
            msg = Message.obtain(mHandler,
                    SplashHandler.START_MAIN_ACTIVITY);
        }
        msg.sendToTarget();
        super.onBackPressed();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            // Any navigation from the splash page is counted with its URL and removes only
            // START_MAIN_ACTIVITY. A queued START_TARGET_ACTIVITY still fires. Returning the
            // default lets the web view load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UmengLaunchAnalytics.countLaunch(url);
                mHandler.removeMessages(SplashHandler.START_MAIN_ACTIVITY);
                mHeaderBar.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void initData() {
        // Starts searches for the ALL and UNPANORAMA categories under the current event id, then
        // refreshes the sample list.
        AirFileManager.getInstance().startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.ALL);
        AirFileManager.getInstance().startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.UNPANORAMA);
        // search sample list
        AirGallerySamplesManager.getInstance().refreshSampleList();
        // When update data exists, the page stored under the file storage path is loaded;
        // otherwise the default URL from resources is used.
        if (AirApplication.getInstance().mUpdateSplashResultData != null) {
            mWebView.loadUrl("file:///" + SystemUtils.getFileStoragePath() + "/Insta360One/app/splash/data/splash/index.html");
        } else {
            mWebView.loadUrl(getResources().getString(R.string.splash_url_default));
        }

        Message msg = Message.obtain();
        // For example, with a target Uri present the message carries what=START_TARGET_ACTIVITY
        // and obj=Uri and is delivered after 3000 ms; without one, what=START_MAIN_ACTIVITY.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            msg.what = SplashHandler.START_TARGET_ACTIVITY;
            msg.obj = getIntent().getExtras().getParcelable(KEY_TARGET_URL);
        } else {
            msg.what = SplashHandler.START_MAIN_ACTIVITY;
        }
        mHandler.sendMessageDelayed(msg, SPLASH_DURATION);
    }
}
