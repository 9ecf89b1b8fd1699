/*
 * Attaches a settings row holder's six fields to its item layout. bind finds each required view by
 * id in the source view and casts it to the field's declared type, in order: primary text,
 * secondary text, value text, red dot, arrow and layout. unbind nulls the same six fields. The
 * adapter reads every one of these fields each time it fills a row, so a layout lacking any id
 * fails when the holder is created, with a message naming the field, rather than later on a null.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerSettingAdapter$DefaultViewHolder$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingTimerSettingAdapter.DefaultViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = finder.castView(view, R.id.setting_default_primary_text, "field 'mPrimaryText'");
    view = finder.findRequiredView(source, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    target.mSecondaryText = finder.castView(view, R.id.setting_default_secondary_text, "field 'mSecondaryText'");
    view = finder.findRequiredView(source, R.id.setting_default_value_text, "field 'mValueText'");
    target.mValueText = finder.castView(view, R.id.setting_default_value_text, "field 'mValueText'");
    view = finder.findRequiredView(source, R.id.setting_default_red_dot, "field 'mRedDot'");
    target.mRedDot = finder.castView(view, R.id.setting_default_red_dot, "field 'mRedDot'");
    view = finder.findRequiredView(source, R.id.setting_default_arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.setting_default_arrow, "field 'mArrow'");
    view = finder.findRequiredView(source, R.id.setting_default_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.setting_default_layout, "field 'mLayout'");

  }

  @Override
  public void unbind(T target) {

    // Clearing all six drops the holder's references to the row views.
    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mValueText = null;
    target.mRedDot = null;
    target.mArrow = null;
    target.mLayout = null;

  }

}
