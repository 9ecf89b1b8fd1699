/*
 * Binds the web view, loading spinner, header frame and help bottom bar to the activity's fields
 * by id, and wires four help-bar buttons to the activity's single onClick. Each button gets its
 * own debouncing listener that forwards the clicked view, and onClick tells them apart by view id.
 * findRequiredView fails when an id is missing from the layout. unbind clears the four view fields
 * but leaves the click listeners attached to their views.
 */
package com.melsatra.insta360one.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class WebviewActivity$$ViewBinder<T extends WebviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webview_page_webView, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webview_page_webView, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.webview_page_loading_progress, "field 'loadingProgress'");
        target.loadingProgress = finder.castView(view, R.id.webview_page_loading_progress, "field 'loadingProgress'");
        view = finder.findRequiredView(source, R.id.webview_page_header, "field 'mHeaderLayout'");
        target.mHeaderLayout = finder.castView(view, R.id.webview_page_header, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.webview_page_rl_help_bottom, "field 'mHelpBottom'");
        target.mHelpBottom = finder.castView(view, R.id.webview_page_rl_help_bottom, "field 'mHelpBottom'");
        view = finder.findRequiredView(source, R.id.help_left, "method 'onClick'");
        // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks, so a double tap
        // reaches onClick once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_right, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_refresh, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_share, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are nulled here; the listeners set in bind keep a reference to target.
        target.mWebView = null;
        target.loadingProgress = null;
        target.mHeaderLayout = null;
        target.mHelpBottom = null;
    }
}
