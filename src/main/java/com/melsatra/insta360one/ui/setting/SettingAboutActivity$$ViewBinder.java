/*
 * Fills the three view fields of SettingAboutActivity and wires the logo's click to
 * target.onClick. bind looks up each id with findRequiredView, whose description string names the
 * field in the error for a missing view, and then casts the view into that field. unbind clears
 * the same fields, so the activity drops its view references.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class SettingAboutActivity$$ViewBinder<T extends SettingAboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_about_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.setting_about_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.setting_about_list, "field 'mAboutList'");
    target.mAboutList = finder.castView(view, R.id.setting_about_list, "field 'mAboutList'");
    view = finder.findRequiredView(source, R.id.setting_about_head_logo, "field 'mHeadLogo' and method 'onClick'");
    target.mHeadLogo = finder.castView(view, R.id.setting_about_head_logo, "field 'mHeadLogo'");
    // A DebouncingOnClickListener drops repeat clicks that arrive in quick succession before they
    // reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mAboutList = null;
    target.mHeadLogo = null;
  }
}
