/*
 * Shows a URL from the intent in a web view, under a title and with an optional bottom bar holding
 * back, forward, refresh and share buttons. onCreate reads the extras before building the view,
 * because initView and initData use the title, page type and URL. Links whose host matches
 * HANDLE_URI_HOST go to SchemeLauncher instead of loading in the page. Full-screen video is
 * handled by swapping in the chrome client's custom view. Sharing runs as popup, then target
 * selection, then login, then a matching AirLoginEvent, and finally shareAsLink with the page URL.
 */
package com.melsatra.insta360one.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.scheme.SchemeLauncher;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_webviewpage)
public class WebviewActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {
    private static final Logger sLogger = Logger.getLogger(WebviewActivity.class);

    /**
     * Links to this host are opened through SchemeLauncher; the host is compared ignoring case.
     */
    private static final String HANDLE_URI_HOST = "applinks.vendor.example";

    /**
     * Selects whether the bottom help bar is shown. handleIntent uses HELP_BOTTOM when the extra
     * is missing.
     */
    public enum PageType {
        NONE_HELP_BOTTOM, HELP_BOTTOM
    }

    @Bind(R.id.webview_page_webView)
    WebView mWebView;
    @Bind(R.id.webview_page_loading_progress)
    CircularProgress loadingProgress;
    @Bind(R.id.webview_page_header)
    FrameLayout mHeaderLayout;
    @Bind(R.id.webview_page_rl_help_bottom)
    LinearLayout mHelpBottom;

    /**
     * Not bound by id with the other views; initHeaderBar looks it up, and it may be null.
     */
    protected HeaderBar mHeaderBar;

    private String title;
    private String url;
    private PageType mPageType;
    private ShareTarget mShareTarget;
    /**
     * Event id captured when a share target is chosen; onAirLoginEvent ignores events carrying any
     * other id.
     */
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeaderBar();
        // handleIntent must come before initView and initData, which read title, mPageType and
        // url.
        handleIntent(getIntent());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("webview_page_title");
        // title and url stay null when their extras are absent.
        url = intent.getStringExtra("webview_page_url");
        mPageType = (PageType) intent.getSerializableExtra("webview_page_page_type");
        if (mPageType == null) {
            mPageType = PageType.HELP_BOTTOM;
        }
    }

    protected void initHeaderBar() {
        mHeaderBar = (HeaderBar) findViewById(R.id.webview_page_headerBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the chosen share target so its login flow can finish; with no
        // target chosen, results are ignored.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    protected void initView() {
        initWebView();
        if (mHeaderBar != null)
            mHeaderBar.setTitle(title);
        // The bottom bar is hidden only for NONE_HELP_BOTTOM and shown otherwise.
        if (mPageType.equals(PageType.NONE_HELP_BOTTOM)) {
            mHelpBottom.setVisibility(View.GONE);
        } else {
            mHelpBottom.setVisibility(View.VISIBLE);
        }
    }

    protected void initData() {
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // The spinner shows until the first page starts loading; onPageStarted hides it, and
        // onPageFinished does nothing.
        loadingProgress.setVisibility(View.VISIBLE);
        // web view enable java script
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new EnableVideoWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                sLogger.d(url);
                // Returning true stops the web view from loading the URL once SchemeLauncher has
                // handled it; otherwise the default behaviour applies.
                if (handleUrlJump(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Moves the page's custom view, such as full-screen video, into the web view's parent on a
     * black background. It forces landscape and full screen and hides the web view, header and
     * bottom bar. myView records the shown view so that hiding can undo each step.
     */
    private class EnableVideoWebChromeClient extends WebChromeClient {
        private View myView = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ViewGroup parent = (ViewGroup) mWebView.getParent();

            mWebView.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.GONE);
            mHelpBottom.setVisibility(View.GONE);

            view.setBackgroundColor(Color.BLACK);
            parent.addView(view);
            myView = view;
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // A null myView means no custom view was added, so hiding does nothing.
            if (myView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);

                mWebView.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                // The bottom bar comes back according to the page type rather than always being
                // shown.
                mHelpBottom.setVisibility(mPageType == PageType.NONE_HELP_BOTTOM ? View.GONE : View.VISIBLE);

                myView = null;
                quitFullScreen();
            }
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        // Clears FLAG_FULLSCREEN by masking it out of the window attributes, then also clears
        // FLAG_LAYOUT_NO_LIMITS.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @OnClick({R.id.help_left, R.id.help_right, R.id.help_refresh, R.id.help_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_left:
                // Back and forward do nothing when the web view has no history in that direction.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.help_right:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.help_refresh:
                mWebView.reload();
                break;
            case R.id.help_share:
                showSharePopWindow();
                break;
            default:
                break;
        }
    }

    /**
     * The popup is set to LINK type, and this activity receives the chosen target through
     * onShareTargetSelected.
     */
    private void showSharePopWindow() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setOnShareTargetSelectListener(this);
        sharePopupWindow.setType(SharePopupWindow.Type.LINK);
        sharePopupWindow.show(this);
    }

    private boolean handleUrlJump(String url) {
        boolean launched = false;
        // Returns true only when the URL is non-empty, has a host equal to HANDLE_URI_HOST and
        // SchemeLauncher.launch succeeds. For example, a URL with any other host returns false and
        // the page loads normally.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                if(uri.getHost().equalsIgnoreCase(HANDLE_URI_HOST)) {
                    // launch activity
                    SchemeLauncher launcher = new SchemeLauncher();
                    launched = launcher.launch(this, uri);
                }
            }
        }
        return launched;
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        // The target and event id are stored before login starts, so the later login event can be
        // matched and shared through mShareTarget.
        mShareTarget = shareTarget;
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        if (mEventId != airLoginEvent.getEventId()) {
            return;
        }
        switch (airLoginEvent.getErrorCode()) {
            // Error code 0 shares the page URL, with both titles made from a fixed prefix plus the
            // page title. Code 2 returns silently. Any other code shows a login tip naming the
            // platform, followed by the error message when there is one.
            case 0:
                ShareParamsLink shareParamsLink = new ShareParamsLink();
                shareParamsLink.mActivity = this;
                shareParamsLink.mUrl = url;
                shareParamsLink.mTitle_cn = "Insta360One " + title;
                shareParamsLink.mTitle_en = "Insta360One " + title;
                mShareTarget.shareAsLink(mEventId, shareParamsLink);
                return;
            case 2:
                return;
            default:
                AirToast airToast = new AirToast().setInfoText(
                        getString(R.string.login_tip, airLoginEvent.getPlatform()) + (TextUtils.isEmpty(airLoginEvent.getErrorMsg()) ? ""
                                : airLoginEvent.getErrorMsg()))
                        .setErrorCode(airLoginEvent.getErrorCode());
                showToast(airToast);
                return;
        }
    }
}
