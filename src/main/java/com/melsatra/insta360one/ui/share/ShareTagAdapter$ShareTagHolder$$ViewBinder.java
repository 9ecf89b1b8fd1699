/*
 * Binds one tag row's title text, clickable layout and divider line by id into the holder's
 * fields. The divider is kept as a plain View with no cast, since the adapter only toggles its
 * visibility. unbind sets all three fields to null.
 */
package com.melsatra.insta360one.ui.share;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class ShareTagAdapter$ShareTagHolder$$ViewBinder<T extends ShareTagAdapter.ShareTagHolder> implements ButterKnife.ViewBinder<T> {
    public ShareTagAdapter$ShareTagHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.share_tag_title, "field \'mTvTagTitle\'");
        target.mTvTagTitle = (TextView)finder.castView(view, R.id.share_tag_title, "field \'mTvTagTitle\'");
        view = (View)finder.findRequiredView(source, R.id.share_tag_layout, "field \'mLayout\'");
        target.mLayout = (LinearLayout)finder.castView(view, R.id.share_tag_layout, "field \'mLayout\'");
        view = (View)finder.findRequiredView(source, R.id.share_tag_line, "field \'mVLine\'");
        target.mVLine = view;
    }

    @Override
    public void unbind(T target) {
        target.mTvTagTitle = null;
        target.mLayout = null;
        target.mVLine = null;
    }
}
