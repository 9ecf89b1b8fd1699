/*
 * Shows a web page whose address and title come from the launching intent, in an in-app WebView
 * with a header bar and an optional bottom bar for back, forward, refresh and share. onCreate
 * wires the buttons, reads the intent, configures the WebView and loads the address; an empty
 * address closes the screen instead. Links on HANDLE_URI_HOST go to Groups instead of the WebView,
 * and Groups also runs sharing. The inner chrome client swaps the page for a landscape,
 * full-screen custom view when the page asks and restores the layout afterwards.
 */
package com.melsatra.insta360.ui.main;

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

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.ui.view.HeaderBar;

public class WebviewActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(WebviewActivity.class);

    /**
     * Matched case-insensitively against the host of each link the page follows.
     */
    private static final String HANDLE_URI_HOST = "applinks.insta360.com";

    /**
     * NONE_HELP_BOTTOM hides the bottom button bar; HELP_BOTTOM, also the default when the intent
     * has no value, shows it.
     */
    public enum PageType {
        NONE_HELP_BOTTOM, HELP_BOTTOM
    }

    FrameLayout mHeaderLayout;
    LinearLayout mHelpBottom;
    WebView mWebView;

    private String title;
    /**
     * Set only from the intent, so sharing sends this first address even after the user has
     * navigated elsewhere.
     */
    private String url;
    private PageType mPageType;

    CircularProgress loadingProgress;

    protected HeaderBar mHeaderBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewpage);
        mHeaderLayout= findViewById(R.id.webview_page_header);
        mHelpBottom = findViewById(R.id.webview_page_rl_help_bottom);
        mWebView = findViewById(R.id.webview_page_webView);
        loadingProgress = findViewById(R.id.webview_page_loading_progress);

        // Back and forward act only when the history allows, so taps at either end of the history
        // do nothing.
        findViewById(R.id.help_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        findViewById(R.id.help_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        findViewById(R.id.help_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        findViewById(R.id.help_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow();
                }
            });

        // The header bar must be found before initView sets its title, and handleIntent must fill
        // title, url and mPageType before initView and initData read them; without a URL it
        // finishes the screen, which then builds nothing.
        initHeaderBar();
        handleIntent(getIntent());
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The WebView is found before the intent is checked, so it exists here even when the
        // screen finished early for lack of a URL.
        mWebView.destroy();
        super.onDestroy();
    }

    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("webview_page_title");
        url = intent.getStringExtra("webview_page_url");
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if(!url.startsWith("http")){
            url = "http://" + url;
        }
        // A missing extra gives null and falls back to HELP_BOTTOM, which lets initView compare
        // mPageType without a null check.
        mPageType = (PageType) intent.getSerializableExtra("webview_page_page_type");
        if(mPageType == null) {
            mPageType = PageType.HELP_BOTTOM;
        }
    }

    protected void initHeaderBar() {
        mHeaderBar = (HeaderBar) findViewById(R.id.webview_page_headerBar);
    }

    protected void initView() {
        initWebView();
        if (mHeaderBar != null) {
            mHeaderBar.setTitle(title);
        }
        if(mPageType.equals(PageType.NONE_HELP_BOTTOM)) {
            mHelpBottom.setVisibility(View.GONE);
        }else {
            mHelpBottom.setVisibility(View.VISIBLE);
        }
    }

    protected void initData() {
        mWebView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // The spinner is hidden in onPageStarted, so it shows only until the first page begins
        // loading, not until it finishes.
        loadingProgress.setVisibility(View.VISIBLE);
        settings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new EnableVideoWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                sLogger.d(url);
                // Returning true marks the link as handled so the WebView does not load it;
                // otherwise the default result lets it open in place.
                if (handleUrlJump(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * Shows page-requested custom content, such as full-screen video, by hiding the WebView and
     * both bars and adding the view to the WebView's parent in landscape and full screen. myView
     * holds that view so onHideCustomView undoes the change once, and a hide with nothing shown
     * does nothing.
     */
    private class EnableVideoWebChromeClient extends WebChromeClient
    {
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
            if (null != myView) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                mWebView.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                // Uses the same page-type rule as initView instead of always showing the bar.
                mHelpBottom.setVisibility(mPageType == PageType.NONE_HELP_BOTTOM ? View.GONE : View.VISIBLE);
                myView = null;
                quitFullScreen();
            }
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the full-screen bit and keeps the other window flags, then also drops
        // FLAG_LAYOUT_NO_LIMITS.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Returns Groups' answer for links on HANDLE_URI_HOST, and false for an empty URL, a missing
     * host or any other host, which leaves the link to the WebView.
     */
    private boolean handleUrlJump(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null
                    && !TextUtils.isEmpty(uri.getHost())
                    && uri.getHost().equalsIgnoreCase(HANDLE_URI_HOST)) {
                // 调用 Groups 处理跳转逻辑
                return Groups.getInstance().handleUrlJump(this, uri);
            }
        }

        return false;
    }
    private void showSharePopupWindow() {
        Groups.getInstance().shareSelectShareTarget(this, IGroupsDependency.ShareTargetType.LINK,
                null, new IGroupsDependency.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String shareTargetId, String sharePlatform) {
                        IGroupsDependency.ShareParamsLink shareParamsLink = new IGroupsDependency.ShareParamsLink();
                        shareParamsLink.mUrl = url;
                        shareParamsLink.mTitle_cn = "Insta360One " + title;
                        shareParamsLink.mTitle_en = "Insta360One " + title;
                        Groups.getInstance().shareShareLink(WebviewActivity.this, shareTargetId, shareParamsLink, null);
                    }
                });
    }
}
