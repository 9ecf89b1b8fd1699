/*
 * Connects the seven annotated view fields of SettingUserView to views found in the inflated
 * layout, and releases them again. bind looks up each view by resource id in the source and casts
 * it to the field's type. unbind sets every one of those fields back to null so the target stops
 * holding the views.
 */
package com.melsatra.insta360one.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingUserView$$ViewBinder<T extends com.melsatra.insta360one.ui.user.SettingUserView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is not found, so a layout that drops one of these ids fails
   * at bind time instead of leaving a null field. The quoted field description only feeds that
   * error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_user_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.castView(view, R.id.iv_user_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName'");
    target.mTvUserName = finder.castView(view, R.id.tv_user_name, "field 'mTvUserName'");
    view = finder.findRequiredView(source, R.id.tv_user_likes, "field 'mTvLikesCount'");
    target.mTvLikesCount = finder.castView(view, R.id.tv_user_likes, "field 'mTvLikesCount'");
    view = finder.findRequiredView(source, R.id.community_setting_notification_num, "field 'mTvNotificationCount'");
    target.mTvNotificationCount = finder.castView(view, R.id.community_setting_notification_num, "field 'mTvNotificationCount'");
    view = finder.findRequiredView(source, R.id.community_setting_notification_rl, "field 'mRlNotification'");
    target.mRlNotification = finder.castView(view, R.id.community_setting_notification_rl, "field 'mRlNotification'");
    view = finder.findRequiredView(source, R.id.ll_user, "field 'mLlUser'");
    target.mLlUser = finder.castView(view, R.id.ll_user, "field 'mLlUser'");
    view = finder.findRequiredView(source, R.id.community_setting_contents_published_rl, "field 'mRlContentsPublished'");
    target.mRlContentsPublished = finder.castView(view, R.id.community_setting_contents_published_rl, "field 'mRlContentsPublished'");
  }

  @Override public void unbind(T target) {
    target.mIvAvatar = null;
    target.mTvUserName = null;
    target.mTvLikesCount = null;
    target.mTvNotificationCount = null;
    target.mRlNotification = null;
    target.mLlUser = null;
    target.mRlContentsPublished = null;
  }
}
