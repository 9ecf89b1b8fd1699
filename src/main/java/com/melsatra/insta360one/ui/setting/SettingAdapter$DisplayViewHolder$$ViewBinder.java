/*
 * Binds the single primary text view of a display settings row into the holder by id and cast, and
 * sets that field back to null on unbind, so the holder stops holding the view.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAdapter$DisplayViewHolder$$ViewBinder<T extends SettingAdapter.DisplayViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_display_primary_text, "field 'mPrimaryText'");
    target.mPrimaryText = finder.castView(view, R.id.setting_display_primary_text, "field 'mPrimaryText'");
  }

  @Override public void unbind(T target) {
    target.mPrimaryText = null;
  }
}
