/*
 * Connects an FbLiveDialog to its inflated layout for ButterKnife. bind looks up five required
 * views by id, casts them into the dialog's public fields and routes taps on the confirm view to
 * onClickSure. unbind clears those fields again. The dialog calls bind from onCreateView, so its
 * fields hold views only after that point.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class FbLiveDialog$$ViewBinder<T extends FbLiveDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the field when the id is missing from the
        // layout, so every id used here must exist in dialog_air_fb_live.
        view = finder.findRequiredView(source, R.id.fb_user_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = finder.castView(view, R.id.fb_user_avatar, "field 'mIvAvatar'");
        view = finder.findRequiredView(source, R.id.fb_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.fb_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.fb_views, "field 'mTvViews'");
        target.mTvViews = finder.castView(view, R.id.fb_views, "field 'mTvViews'");
        view = finder.findRequiredView(source, R.id.fb_likes, "field 'mTvLikes'");
        target.mTvLikes = finder.castView(view, R.id.fb_likes, "field 'mTvLikes'");
        view = finder.findRequiredView(source, R.id.fb_comments, "field 'mTvComment'");
        target.mTvComment = finder.castView(view, R.id.fb_comments, "field 'mTvComment'");
        view = finder.findRequiredView(source, R.id.fb_sure, "method 'onClickSure'");
        // The debouncing listener ignores further taps until the main thread re-enables it, so a
        // quick double tap calls onClickSure only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSure();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mIvAvatar = null;
        target.mTvTime = null;
        target.mTvViews = null;
        target.mTvLikes = null;
        target.mTvComment = null;
    }
}
