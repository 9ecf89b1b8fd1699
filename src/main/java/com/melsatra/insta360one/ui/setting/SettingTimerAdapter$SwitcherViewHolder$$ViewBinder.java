/*
 * Fills a SwitcherViewHolder's four widget fields from its row layout. bind looks up each field by
 * its switcher-row resource id as a required view and casts it to TextView, ImageView or
 * SwitchCompat. unbind sets all four fields back to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerAdapter$SwitcherViewHolder$$ViewBinder<T extends SettingTimerAdapter.SwitcherViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.setting_switcher_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = (TextView) finder.castView(view, R.id.setting_switcher_primary_text, "field 'mPrimaryText'");
    view = (View) finder.findRequiredView(source, R.id.setting_switcher_secondary_text, "field 'mSecondaryText'");
    target.mSecondaryText = (TextView) finder.castView(view, R.id.setting_switcher_secondary_text, "field 'mSecondaryText'");
    view = (View) finder.findRequiredView(source, R.id.setting_switcher_red_dot, "field 'mRedDot'");
    target.mRedDot = (ImageView) finder.castView(view, R.id.setting_switcher_red_dot, "field 'mRedDot'");
    view = (View) finder.findRequiredView(source, R.id.setting_switcher_switcher, "field 'mSwitcher'");
    // If the layout holds a different widget under this id, the cast fails and the error names
    // mSwitcher.
    target.mSwitcher = (SwitchCompat) finder.castView(view, R.id.setting_switcher_switcher, "field 'mSwitcher'");
  }

  @Override public void unbind(T target) {
    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mRedDot = null;
    target.mSwitcher = null;
  }
}
