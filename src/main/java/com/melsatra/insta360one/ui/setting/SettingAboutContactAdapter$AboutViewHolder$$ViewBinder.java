/*
 * Fills the five row views of SettingAboutContactAdapter's view holder from the shared about-row
 * layout: primary text, tip text, value text, arrow button and the item layout. Each id is looked
 * up with findRequiredView, which fails with the field description when the view is missing, and
 * is then cast into its field. unbind sets the same five fields back to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAboutContactAdapter$AboutViewHolder$$ViewBinder<T extends SettingAboutContactAdapter.AboutViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_about_primaryTextView, "field 'mPrimaryText'");
    target.mPrimaryText = finder.castView(view, R.id.setting_about_primaryTextView, "field 'mPrimaryText'");
    view = finder.findRequiredView(source, R.id.setting_about_tipTextView, "field 'mTipText'");
    target.mTipText = finder.castView(view, R.id.setting_about_tipTextView, "field 'mTipText'");
    view = finder.findRequiredView(source, R.id.setting_about_valueTextView, "field 'mValueText'");
    target.mValueText = finder.castView(view, R.id.setting_about_valueTextView, "field 'mValueText'");
    view = finder.findRequiredView(source, R.id.setting_about_arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.setting_about_arrow, "field 'mArrow'");
    view = finder.findRequiredView(source, R.id.setting_about_item_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.setting_about_item_layout, "field 'mLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mPrimaryText = null;
    target.mTipText = null;
    target.mValueText = null;
    target.mArrow = null;
    target.mLayout = null;
  }
}
