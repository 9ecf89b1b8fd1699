/*
 * Binds a follow-list view holder to its row views. bind looks up the name text view and the
 * avatar image view by resource id inside the given source and assigns them to the holder's
 * fields. unbind sets both fields back to null. The quoted field names are passed along with each
 * lookup, and ButterKnife uses them in the error it raises when a required view is missing.
 */
package com.melsatra.insta360one.ui.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class FollowAdapter$FollowViewHolder$$ViewBinder<T extends FollowAdapter.FollowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_follow_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_follow_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.iv_follow_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_follow_avatar, "field 'ivAvatar'");
  }

  @Override
  public void unbind(T target) {
    target.tvUserName = null;
    target.ivAvatar = null;
  }
}
