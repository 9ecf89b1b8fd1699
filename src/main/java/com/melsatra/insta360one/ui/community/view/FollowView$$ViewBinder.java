/*
 * Assigns FollowView's icon, text and background fields from the views found in its layout,
 * casting each one to its field type. unbind sets all three fields back to null.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class FollowView$$ViewBinder<T extends FollowView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.follow_state_icon, "field 'mIvIcon'");
        target.mIvIcon = finder.castView(view, R.id.follow_state_icon, "field 'mIvIcon'");
        view = finder.findRequiredView(source, R.id.follow_state_text, "field 'mTvText'");
        target.mTvText = finder.castView(view, R.id.follow_state_text, "field 'mTvText'");
        // The background container is looked up like the others. If the layout lacks any of the
        // three ids, binding stops with an error that names the field.
        view = finder.findRequiredView(source, R.id.follow_state_background, "field 'mLlBackground'");
        target.mLlBackground = finder.castView(view, R.id.follow_state_background, "field 'mLlBackground'");
    }

    @Override
    public void unbind(T target) {
        target.mIvIcon = null;
        target.mTvText = null;
        target.mLlBackground = null;
    }
}
