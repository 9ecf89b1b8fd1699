/*
 * Attaches the three views of one account row (the primary text, the value text and the clickable
 * container) to a holder's fields. Each view is looked up by id in the row view, and a missing
 * view fails with the quoted field name. unbind sets all three fields back to null.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingAccountBindAdapter$AccountBindHolder$$ViewBinder<T extends SettingAccountBindAdapter.AccountBindHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bind_primary_text, "field 'mTvPrimaryText'");
    target.mTvPrimaryText = finder.castView(view, R.id.account_bind_primary_text, "field 'mTvPrimaryText'");
    view = finder.findRequiredView(source, R.id.account_bind_value_text, "field 'mTvValueText'");
    target.mTvValueText = finder.castView(view, R.id.account_bind_value_text, "field 'mTvValueText'");
    view = finder.findRequiredView(source, R.id.account_bind_rl_container, "field 'mRlContainer'");
    target.mRlContainer = finder.castView(view, R.id.account_bind_rl_container, "field 'mRlContainer'");
  }

  @Override public void unbind(T target) {
    target.mTvPrimaryText = null;
    target.mTvValueText = null;
    target.mRlContainer = null;
  }
}
