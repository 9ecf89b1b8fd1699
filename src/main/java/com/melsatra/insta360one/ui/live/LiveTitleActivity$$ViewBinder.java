/*
 * Binds LiveTitleActivity's title field to the ed_title view. Taps on the confirm and back views
 * are routed to onConfirm and back through debouncing listeners. unbind clears only the title
 * field reference and leaves the listeners in place.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class LiveTitleActivity$$ViewBinder<T extends LiveTitleActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ed_title, "field 'edLiveTitle'");
        target.edLiveTitle = finder.castView(view, R.id.ed_title, "field 'edLiveTitle'");
        view = finder.findRequiredView(source, R.id.title_confirm, "method 'onConfirm'");
        // No cast is needed here because setOnClickListener is defined on View itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onConfirm();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.edLiveTitle = null;
    }
}
