/*
 * Binds a recommended-user row's avatar, nickname and FollowView to the holder's fields by id, and
 * clears all three on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class RecommendUsersViewHolder$$ViewBinder<T extends RecommendUsersViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_recommend_user_avatar, "field 'mIvUserAvatar'");
    target.mIvUserAvatar = finder.castView(view, R.id.community_recommend_user_avatar, "field 'mIvUserAvatar'");
    view = finder.findRequiredView(source, R.id.community_recommend_user_nickname, "field 'mTvNickName'");
    target.mTvNickName = finder.castView(view, R.id.community_recommend_user_nickname, "field 'mTvNickName'");
    // castView takes its target type from the field, so this view must be a FollowView or bind
    // throws an IllegalStateException.
    view = finder.findRequiredView(source, R.id.community_recommend_user_follow_view, "field 'mFollowView'");
    target.mFollowView = finder.castView(view, R.id.community_recommend_user_follow_view, "field 'mFollowView'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the holder keeps no references to the row's views until bind runs again.
    target.mIvUserAvatar = null;
    target.mTvNickName = null;
    target.mFollowView = null;
  }
}
