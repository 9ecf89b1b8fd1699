/*
 * Butter Knife view binder for AccountBindEmailWithPwdActivity. bind looks up the password field,
 * the OK button and the title text by id and assigns them to the target's fields; unbind sets all
 * three to null.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class AccountBindEmailWithPwdActivity$$ViewBinder<T extends AccountBindEmailWithPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_et_pwd, "field 'mEtPwd'");
    target.mEtPwd = finder.castView(view, R.id.account_bind_email_with_pwd_et_pwd, "field 'mEtPwd'");
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_btn_ok, "field 'mBtnOk' and method 'doBind'");
    target.mBtnOk = finder.castView(view, R.id.account_bind_email_with_pwd_btn_ok, "field 'mBtnOk'");
    // The listener has to be set before view is reassigned to the title below, since view still
    // refers to the OK button here. Clicks are debounced and call target.doBind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.account_bind_email_with_pwd_tv_title, "field 'mTvTitle'");
  }

  @Override public void unbind(T target) {
    target.mEtPwd = null;
    target.mBtnOk = null;
    target.mTvTitle = null;
  }
}
