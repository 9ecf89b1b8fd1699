/*
 * Looks up the group title text view by id, casts it and stores it in mTitleText on bind; unbind
 * sets it to null. A missing id makes bind fail with a message naming the field.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAdapter$GroupTitleViewHolder$$ViewBinder<T extends SettingAdapter.GroupTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_group_title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.setting_group_title_text, "field 'mTitleText'");
  }

  @Override public void unbind(T target) {
    target.mTitleText = null;
  }
}
