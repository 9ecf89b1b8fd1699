/*
 * Binds the sign-in entry screen's views to fields of the activity and sends their clicks to its
 * handler methods. bind must run before the activity touches those fields, and unbind clears them
 * afterwards. Each view is fetched with findRequiredView, so a layout that lacks one of these ids
 * fails during bind instead of leaving a null field. The description strings only name the field
 * or method in that failure message. Every click goes through a debouncing listener, which drops
 * repeated taps that arrive together.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class AccountSigninIndexActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountSigninIndexActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.account_signin_index_et_account, "field 'mEtAccount'");
        // castView also checks the type, so this id must point at an AccountEditText in the
        // layout.
        target.mEtAccount = (AccountEditText) finder.castView(view, R.id.account_signin_index_et_account, "field 'mEtAccount'");
        view = (View) finder.findRequiredView(source, R.id.account_signin_index_btn_next_step, "field 'mBtnNextStep' and method 'doSignin'");
        target.mBtnNextStep = (Button) finder.castView(view, R.id.account_signin_index_btn_next_step, "field 'mBtnNextStep'");
        // The view just cast into the field also gets the click listener, so a tap on the
        // next-step button ends up in doSignin with that view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doSignin(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.account_signin_index_ll_facebook, "field 'mLlFb' and method 'onFacebookClick'");
        target.mLlFb = (LinearLayout) finder.castView(view, R.id.account_signin_index_ll_facebook, "field 'mLlFb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFacebookClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.account_signin_index_ll_wechat, "field 'mLlWeixin' and method 'onWechatClick'");
        target.mLlWeixin = (LinearLayout) finder.castView(view, R.id.account_signin_index_ll_wechat, "field 'mLlWeixin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWechatClick();
            }
        });
        // The reset-password and sign-up links get listeners but no fields, so unbind has nothing
        // to clear for them.
        view = (View) finder.findRequiredView(source, R.id.signInIndex_tv_reset_pwd, "method 'onClickResetPasswordEntry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickResetPasswordEntry(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.signInIndex_tv_signup, "method 'onClickSignupEntry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSignupEntry(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the four bound fields are nulled here; the listeners set in bind stay on the views.
        target.mEtAccount = null;
        target.mBtnNextStep = null;
        target.mLlFb = null;
        target.mLlWeixin = null;
    }
}
