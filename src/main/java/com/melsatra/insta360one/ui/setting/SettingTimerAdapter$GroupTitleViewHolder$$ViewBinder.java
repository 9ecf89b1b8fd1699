/*
 * Wires the single title TextView of a GroupTitleViewHolder: bind finds the view with the group
 * title id in the source and casts it into mTitleText, and unbind resets that field to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerAdapter$GroupTitleViewHolder$$ViewBinder<T extends SettingTimerAdapter.GroupTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.setting_group_title_text, "field 'mTitleText'");
    target.mTitleText = (TextView) finder.castView(view, R.id.setting_group_title_text, "field 'mTitleText'");
  }

  @Override public void unbind(T target) {
    target.mTitleText = null;
  }
}
