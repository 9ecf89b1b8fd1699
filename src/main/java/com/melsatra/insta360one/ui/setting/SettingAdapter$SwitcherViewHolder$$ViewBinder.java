/*
 * Fills a switch settings row holder with its two text views and its SwitchCompat, each found by
 * id and cast to the field's type, and sets all three to null on unbind. bind must run before
 * SettingAdapter sets text or the checked state through these fields.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAdapter$SwitcherViewHolder$$ViewBinder<T extends SettingAdapter.SwitcherViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_switcher_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = finder.castView(view, R.id.setting_switcher_primary_text, "field 'mPrimaryText'");
    view = finder.findRequiredView(source, R.id.setting_switcher_secondary_text, "field 'mSecondaryText'");
    target.mSecondaryText = finder.castView(view, R.id.setting_switcher_secondary_text, "field 'mSecondaryText'");
    view = finder.findRequiredView(source, R.id.setting_switcher_switcher, "field 'mSwitcher'");
    // castView fails if the view with this id cannot be cast to SwitchCompat, which is the field's
    // type.
    target.mSwitcher = finder.castView(view, R.id.setting_switcher_switcher, "field 'mSwitcher'");
  }

  @Override public void unbind(T target) {
    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mSwitcher = null;
  }
}
