/*
 * Binds the sign-up screen's account label, password field and sign-up button to the activity's
 * fields, and routes the button's click through a debouncing listener to doSignup. unbind nulls
 * the same three fields. Because each view is fetched with findRequiredView, a layout without one
 * of these ids fails when bind runs.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class AccountSignupActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountSignupActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.account_signup_tv_account, "field 'mTvAccount'");
        target.mTvAccount = (TextView) finder.castView(view, R.id.account_signup_tv_account, "field 'mTvAccount'");
        view = (View) finder.findRequiredView(source, R.id.account_signup_et_password, "field 'mEtPwd'");
        // castView checks that this id refers to an AccountEditText, the type the activity reads
        // the password from.
        target.mEtPwd = (AccountEditText) finder.castView(view, R.id.account_signup_et_password, "field 'mEtPwd'");
        view = (View) finder.findRequiredView(source, R.id.account_signup_btn_signup, "field 'mBtnSignup' and method 'doSignup'");
        target.mBtnSignup = (Button) finder.castView(view, R.id.account_signup_btn_signup, "field 'mBtnSignup'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doSignup(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mTvAccount = null;
        target.mEtPwd = null;
        target.mBtnSignup = null;
    }
}
