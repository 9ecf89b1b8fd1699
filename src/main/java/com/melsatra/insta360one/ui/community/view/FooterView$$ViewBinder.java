/*
 * Binds FooterView's single text field to the footer label in its layout, and on unbind clears it
 * so the view no longer holds the label.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class FooterView$$ViewBinder<T extends FooterView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.community_footer, "field 'mTvFooter'");
        target.mTvFooter = finder.castView(view, R.id.community_footer, "field 'mTvFooter'");
    }

    @Override
    public void unbind(T target) {
        target.mTvFooter = null;
    }
}
