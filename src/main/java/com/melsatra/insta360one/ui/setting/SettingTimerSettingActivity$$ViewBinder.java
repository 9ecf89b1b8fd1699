/*
 * Connects the activity's four view fields to their layout views by id and releases them again.
 * bind looks up each required view in the source and casts it to the field's declared type. unbind
 * nulls the same four fields, so no views are held after teardown.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SettingTimerSettingActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // Each lookup is required, so a layout without this id fails the bind with a message naming
    // the field rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.timer_setting_list, "field 'mTimerSettingList'");
    target.mTimerSettingList = finder.castView(view, R.id.timer_setting_list, "field 'mTimerSettingList'");
    view = finder.findRequiredView(source, R.id.timer_setting_tv_save, "field 'mTVSave'");
    target.mTVSave = finder.castView(view, R.id.timer_setting_tv_save, "field 'mTVSave'");
    view = finder.findRequiredView(source, R.id.timer_setting_headbar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.timer_setting_headbar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.timer_setting_estimate_tip, "field 'mEstimateTipTextView'");
    target.mEstimateTipTextView = finder.castView(view, R.id.timer_setting_estimate_tip, "field 'mEstimateTipTextView'");

  }

  @Override
  public void unbind(T target) {

    target.mTimerSettingList = null;
    target.mTVSave = null;
    target.mHeaderBar = null;
    target.mEstimateTipTextView = null;

  }

}
