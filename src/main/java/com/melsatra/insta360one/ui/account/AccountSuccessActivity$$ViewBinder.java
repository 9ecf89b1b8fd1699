/*
 * Binds the success screen's header bar and result text into the activity's fields and makes the
 * OK button call doOk through a debounced listener. unbind clears only those two fields.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class AccountSuccessActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    target.mTvResult = finder.castView(view, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    // The OK button is looked up only to attach its listener, so the activity has no field for it
    // and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.success_btn_ok, "method 'doOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.doOk();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mTvResult = null;
  }
}
