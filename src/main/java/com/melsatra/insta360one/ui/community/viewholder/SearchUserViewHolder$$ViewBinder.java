/*
 * Binds the avatar, name, extra text and follow views of a SearchUserViewHolder from a source
 * view, and clears them in unbind so the holder no longer references those views.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.view.FollowView;

public class SearchUserViewHolder$$ViewBinder<T extends SearchUserViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws if an id is absent and castView throws on the wrong type, each
        // error naming the field from the description string.
        View view = (View) finder.findRequiredView(source, R.id.search_users_item_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = (ImageView) finder.castView(view, R.id.search_users_item_avatar, "field 'mIvAvatar'");
        view = (View) finder.findRequiredView(source, R.id.search_users_item_user_name, "field 'mTvName'");
        target.mTvName = (TextView) finder.castView(view, R.id.search_users_item_user_name, "field 'mTvName'");
        view = (View) finder.findRequiredView(source, R.id.search_users_item_extra, "field 'mTvExtra'");
        target.mTvExtra = (TextView) finder.castView(view, R.id.search_users_item_extra, "field 'mTvExtra'");
        // The follow view is cast to FollowView, so the layout element with this id must be that
        // class or a subclass.
        view = (View) finder.findRequiredView(source, R.id.search_users_item_follow, "field 'mFollowView'");
        target.mFollowView = (FollowView) finder.castView(view, R.id.search_users_item_follow, "field 'mFollowView'");
    }

    @Override
    public void unbind(T target) {
        target.mIvAvatar = null;
        target.mTvName = null;
        target.mTvExtra = null;
        target.mFollowView = null;
    }
}
