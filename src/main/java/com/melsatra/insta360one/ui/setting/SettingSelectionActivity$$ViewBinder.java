/*
 * Binds the two views of the selection screen: the header bar and the recycler view are looked up
 * by id in source and cast into the target's fields. A view missing from the layout makes
 * findRequiredView fail. unbind sets both fields back to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SettingSelectionActivity$$ViewBinder<T extends SettingSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_selection_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.setting_selection_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.setting_selection_recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.setting_selection_recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRecyclerView = null;
  }
}
