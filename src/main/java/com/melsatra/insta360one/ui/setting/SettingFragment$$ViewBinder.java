/*
 * Binds the settings fragment's RecyclerView from the source view into its field, failing with the
 * quoted description if the id is missing or the view is not a RecyclerView, and nulls the field
 * again on unbind.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingFragment$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_list, "field 'mSettingList'");
    target.mSettingList = finder.castView(view, R.id.setting_list, "field 'mSettingList'");
  }

  @Override public void unbind(T target) {
    target.mSettingList = null;
  }
}
