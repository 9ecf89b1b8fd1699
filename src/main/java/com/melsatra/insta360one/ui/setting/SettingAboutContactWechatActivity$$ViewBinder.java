/*
 * Binds the save button of SettingAboutContactWechatActivity to its field and routes its clicks to
 * onSaveClicked through a debouncing listener, which drops rapid repeat taps. unbind clears the
 * field.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class SettingAboutContactWechatActivity$$ViewBinder<T extends SettingAboutContactWechatActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_about_contact_wechat_saveButton, "field 'settingAboutContactWechatSaveButton' and method 'onSaveClicked'");
    target.settingAboutContactWechatSaveButton = finder.castView(view, R.id.setting_about_contact_wechat_saveButton, "field 'settingAboutContactWechatSaveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.settingAboutContactWechatSaveButton = null;
  }
}
