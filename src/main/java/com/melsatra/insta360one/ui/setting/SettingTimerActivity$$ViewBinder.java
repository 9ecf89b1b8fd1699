/*
 * Butter Knife binder for SettingTimerActivity: bind finds the required timer_list view in source,
 * casts it and stores it in mTimerRecyclerView, and unbind sets that field back to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingTimerActivity$$ViewBinder<T extends SettingTimerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.timer_list, "field 'mTimerRecyclerView'");
        target.mTimerRecyclerView = finder.castView(view, R.id.timer_list, "field 'mTimerRecyclerView'");
    }

    @Override
    public void unbind(final T target) {
        target.mTimerRecyclerView = null;
    }
}
