/*
 * Attaches the account list RecyclerView in the activity's layout to its mAccountBindList field on
 * bind, failing with the quoted field name if the view is missing, and clears the field on unbind.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAccountBindActivity$$ViewBinder<T extends SettingAccountBindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_binde_list, "field 'mAccountBindList'");
    target.mAccountBindList = finder.castView(view, R.id.account_binde_list, "field 'mAccountBindList'");
  }

  @Override public void unbind(T target) {
    target.mAccountBindList = null;
  }
}
