/*
 * Attaches a group title holder's single text field to its layout view by id, failing with a
 * message naming mTitleText if the id is absent, and nulls the field again on unbind.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerSettingAdapter$GroupTitleViewHolder$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingTimerSettingAdapter.GroupTitleViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.setting_group_title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.setting_group_title_text, "field 'mTitleText'");

  }

  @Override
  public void unbind(T target) {

    target.mTitleText = null;

  }

}
