/*
 * Connects a DefaultViewHolder's six widget fields to its row layout. bind looks up each widget by
 * resource id in the source and casts it to the field's type. unbind clears the same fields. The
 * fields can be read only after bind has run, and they are null again after unbind.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerAdapter$DefaultViewHolder$$ViewBinder<T extends SettingTimerAdapter.DefaultViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a failed lookup or cast reports which
    // field it was meant for. findRequiredView treats a missing view as an error instead of
    // returning null.
    view = (View) finder.findRequiredView(source, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = (TextView) finder.castView(view, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    view = (View) finder.findRequiredView(source, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    target.mSecondaryText = (TextView) finder.castView(view, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    view = (View) finder.findRequiredView(source, R.id.setting_default_value_text, "field 'mValueText'");
    target.mValueText = (TextView) finder.castView(view, R.id.setting_default_value_text, "field 'mValueText'");
    view = (View) finder.findRequiredView(source, R.id.setting_default_red_dot, "field 'mRedDot'");
    target.mRedDot = (ImageView) finder.castView(view, R.id.setting_default_red_dot, "field 'mRedDot'");
    // mArrow is bound the same way as the other fields, so the layout must contain this id even
    // though only the other fields are read when a row is filled.
    view = (View) finder.findRequiredView(source, R.id.setting_default_arrow, "field 'mArrow'");
    target.mArrow = (ImageView) finder.castView(view, R.id.setting_default_arrow, "field 'mArrow'");
    view = (View) finder.findRequiredView(source, R.id.setting_default_layout, "field 'mLayout'");
    target.mLayout = (RelativeLayout) finder.castView(view, R.id.setting_default_layout, "field 'mLayout'");
  }

  /**
   * Drops every reference set in bind, so the holder no longer keeps the row's widgets reachable.
   */
  @Override public void unbind(T target) {
    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mValueText = null;
    target.mRedDot = null;
    target.mArrow = null;
    target.mLayout = null;
  }
}
