/*
 * Binds the five views of the SD card management screen: each view is looked up by id in source
 * and cast into the matching field of the target activity. findRequiredView fails when a view is
 * absent from the layout, and the quoted field name identifies which one. unbind sets all five
 * fields back to null, so the activity no longer references its views after unbinding.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingMicroSDManagementActivity$$ViewBinder<T extends SettingMicroSDManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps, the same for all five: find the view by id, then cast it to the
    // field's declared type (TextView or Button).
    view = finder.findRequiredView(source, R.id.setting_micro_sd_management_tv_left_memory, "field 'mTvLeftMemory'");
    target.mTvLeftMemory = finder.castView(view, R.id.setting_micro_sd_management_tv_left_memory, "field 'mTvLeftMemory'");
    view = finder.findRequiredView(source, R.id.setting_micro_sd_management_tv_available_photo, "field 'mTvAvailablePhoto'");
    target.mTvAvailablePhoto = finder.castView(view, R.id.setting_micro_sd_management_tv_available_photo, "field 'mTvAvailablePhoto'");
    view = finder.findRequiredView(source, R.id.setting_micro_sd_management_tv_available_video, "field 'mTvAvailableVideo'");
    target.mTvAvailableVideo = finder.castView(view, R.id.setting_micro_sd_management_tv_available_video, "field 'mTvAvailableVideo'");
    view = finder.findRequiredView(source, R.id.setting_micro_sd_management_tv_emulate_desc, "field 'mTvEmulateDesc'");
    target.mTvEmulateDesc = finder.castView(view, R.id.setting_micro_sd_management_tv_emulate_desc, "field 'mTvEmulateDesc'");
    view = finder.findRequiredView(source, R.id.setting_micro_sd_management_btn_format, "field 'mBtnFormat'");
    target.mBtnFormat = finder.castView(view, R.id.setting_micro_sd_management_btn_format, "field 'mBtnFormat'");
  }

  @Override public void unbind(T target) {
    target.mTvLeftMemory = null;
    target.mTvAvailablePhoto = null;
    target.mTvAvailableVideo = null;
    target.mTvEmulateDesc = null;
    target.mBtnFormat = null;
  }
}
