/*
 * Binds a profile-row view holder to its six views: three text views, the avatar image, the
 * baseline layout and the arrow image. bind finds each view by resource id inside the source, and
 * castView converts it to the type of the target field before it is assigned. unbind sets all six
 * fields to null, so the holder no longer refers to the row's views.
 */
package com.melsatra.insta360one.ui.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class ProfileAdapter$ProfileItemViewHolder$$ViewBinder<T extends ProfileAdapter.ProfileItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_info_primary, "field 'mTvPrimary'");
    target.mTvPrimary = finder.castView(view, R.id.tv_info_primary, "field 'mTvPrimary'");
    view = finder.findRequiredView(source, R.id.tv_info_sub, "field 'mTvSub'");
    target.mTvSub = finder.castView(view, R.id.tv_info_sub, "field 'mTvSub'");
    view = finder.findRequiredView(source, R.id.tv_info_value, "field 'mTvInfo'");
    target.mTvInfo = finder.castView(view, R.id.tv_info_value, "field 'mTvInfo'");
    view = finder.findRequiredView(source, R.id.iv_info_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.castView(view, R.id.iv_info_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.ll_info_baseline, "field 'mBaseLine'");
    target.mBaseLine = finder.castView(view, R.id.ll_info_baseline, "field 'mBaseLine'");
    view = finder.findRequiredView(source, R.id.iv_info_arrow, "field 'mIvArrow'");
    target.mIvArrow = finder.castView(view, R.id.iv_info_arrow, "field 'mIvArrow'");
  }

  @Override
  public void unbind(T target) {
    target.mTvPrimary = null;
    target.mTvSub = null;
    target.mTvInfo = null;
    target.mIvAvatar = null;
    target.mBaseLine = null;
    target.mIvArrow = null;
  }
}
