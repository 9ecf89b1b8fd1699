/*
 * Finds the splash header bar and web view by id in the source, casts them and stores them on the
 * activity's fields. findRequiredView fails when a view with that id is absent. unbind only sets
 * both fields back to null.
 */
package com.melsatra.insta360one.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.splash_headerBar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.splash_headerBar, "field 'mHeaderBar'");
        view = finder.findRequiredView(source, R.id.splash_web_view, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.splash_web_view, "field 'mWebView'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mWebView = null;
    }
}
