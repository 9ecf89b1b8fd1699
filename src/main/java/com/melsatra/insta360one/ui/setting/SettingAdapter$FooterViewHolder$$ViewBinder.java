/*
 * Stores the footer row's text view in the holder's mFooterText on bind, failing with a message
 * naming that field if the id is missing, and clears it to null on unbind.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAdapter$FooterViewHolder$$ViewBinder<T extends SettingAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_footer_text, "field 'mFooterText'");
    target.mFooterText = finder.castView(view, R.id.setting_footer_text, "field 'mFooterText'");
  }

  @Override public void unbind(T target) {
    target.mFooterText = null;
  }
}
