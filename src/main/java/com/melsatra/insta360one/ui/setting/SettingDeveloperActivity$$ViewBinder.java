/*
 * Binds the developer settings screen's header bar from its layout into the activity and clears it
 * on unbind. The finder fails with the quoted description if that view is missing or is not a
 * HeaderBar.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SettingDeveloperActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingDeveloperActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_developer_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.setting_developer_headerBar, "field 'mHeaderBar'");
  }

  @Override public void unbind(T target) {
    target.mHeaderBar = null;
  }
}
