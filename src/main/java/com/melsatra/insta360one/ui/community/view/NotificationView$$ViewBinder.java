/*
 * Wires NotificationView's six fields (two images, three labels and a follow button) to the views
 * in its layout. bind finds each id on the source and casts it, and unbind sets all six back to
 * null so the row releases them.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class NotificationView$$ViewBinder<T extends NotificationView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.notification_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = finder.castView(view, R.id.notification_avatar, "field 'mIvAvatar'");
        view = finder.findRequiredView(source, R.id.notification_username, "field 'mTvUserName'");
        target.mTvUserName = finder.castView(view, R.id.notification_username, "field 'mTvUserName'");
        view = finder.findRequiredView(source, R.id.notification_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.notification_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.notification_content, "field 'mTvContent'");
        target.mTvContent = finder.castView(view, R.id.notification_content, "field 'mTvContent'");
        view = finder.findRequiredView(source, R.id.notification_cover, "field 'mIvCover'");
        target.mIvCover = finder.castView(view, R.id.notification_cover, "field 'mIvCover'");
        // The follow field is cast to the custom FollowView type, so the layout must hold that
        // class under this id, or the cast fails with the quoted field name.
        view = finder.findRequiredView(source, R.id.notification_follow, "field 'mFollowView'");
        target.mFollowView = finder.castView(view, R.id.notification_follow, "field 'mFollowView'");
    }

    @Override
    public void unbind(T target) {
        // Every field that bind sets is nulled here. A field added to one method must also be
        // added to the other.
        target.mIvAvatar = null;
        target.mTvUserName = null;
        target.mTvTime = null;
        target.mTvContent = null;
        target.mIvCover = null;
        target.mFollowView = null;
    }
}
