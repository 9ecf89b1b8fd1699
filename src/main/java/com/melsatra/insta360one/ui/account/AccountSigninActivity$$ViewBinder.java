/*
 * Connects an AccountSigninActivity to its layout. bind assigns the account label, the password
 * widget and the sign-in button to the target's fields. It attaches debounced click listeners that
 * call doSignin for the button and onClickResetPasswordEntry for the reset-password link. The
 * reset link is looked up only to attach its listener and has no field, so unbind nulls just the
 * three assigned fields.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;

import com.melsatra.insta360one.R;

public class AccountSigninActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountSigninActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.account_signin_tv_account, "field 'mTvAccount'");
        target.mTvAccount = finder.castView(view, R.id.account_signin_tv_account, "field 'mTvAccount'");
        view = finder.findRequiredView(source, R.id.account_signin_et_pwd, "field 'mEtPwd'");
        target.mEtPwd = finder.castView(view, R.id.account_signin_et_pwd, "field 'mEtPwd'");
        // This view is used for both a field and a click handler, so its description names both in
        // the missing-view error.
        view = finder.findRequiredView(source, R.id.account_signin_btn_signin, "field 'mBtnSignIn' and method 'doSignin'");
        target.mBtnSignIn = finder.castView(view, R.id.account_signin_btn_signin, "field 'mBtnSignIn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.doSignin(p0);
                return;
            }
        });
        // This view is not stored anywhere; it is looked up only to attach the reset-password
        // listener.
        view = finder.findRequiredView(source, R.id.signIn_tv_reset_pwd, "method 'onClickResetPasswordEntry'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClickResetPasswordEntry(p0);
                return;
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The reset link is absent here because bind never assigns it to a field.
        target.mTvAccount = null;
        target.mEtPwd = null;
        target.mBtnSignIn = null;
    }
}
