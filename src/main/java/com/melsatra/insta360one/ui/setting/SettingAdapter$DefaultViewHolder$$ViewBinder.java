/*
 * Copies five views of a default settings row into a holder's fields, and clears them again. bind
 * looks up each id in source through the finder, casts the view to the field's type and stores it
 * in target. unbind sets the same five fields to null. The quoted field name is the text the
 * finder puts in its error when an id is missing or the view has the wrong type.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAdapter$DefaultViewHolder$$ViewBinder<T extends SettingAdapter.DefaultViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run before the holder's fields are read, because until then all five fields are null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = finder.castView(view, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    view = finder.findRequiredView(source, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    target.mSecondaryText = finder.castView(view, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    view = finder.findRequiredView(source, R.id.setting_default_value_text, "field 'mValueText'");
    target.mValueText = finder.castView(view, R.id.setting_default_value_text, "field 'mValueText'");
    view = finder.findRequiredView(source, R.id.setting_default_arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.setting_default_arrow, "field 'mArrow'");
    view = finder.findRequiredView(source, R.id.setting_default_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.setting_default_layout, "field 'mLayout'");
  }

  @Override public void unbind(T target) {
    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mValueText = null;
    target.mArrow = null;
    target.mLayout = null;
  }
}
