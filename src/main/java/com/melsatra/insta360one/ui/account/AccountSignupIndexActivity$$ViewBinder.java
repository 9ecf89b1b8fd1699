/*
 * Connects the signup index screen to its layout. bind looks up five required views by id, casts
 * each into a field of the target activity, and wires three of them to the activity's handlers:
 * the next-step button and the two third-party login rows. unbind clears those fields again. The
 * fields stay null until bind has run, so the activity must not touch them before then.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.CircularProgress;

public class AccountSignupIndexActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountSignupIndexActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only names the field and handler for the error ButterKnife raises
    // when this id is missing from the layout.
    view = finder.findRequiredView(source, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep' and method 'doSignup'");
    target.mBtnNextStep = finder.castView(view, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep'");
    // The listener is debounced, so a quick double tap starts one check instead of two; the
    // clicked view is passed on to doSignup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.doSignup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_facebook, "field 'mLlFb' and method 'onFacebookClick'");
    target.mLlFb = finder.castView(view, R.id.account_signup_index_ll_facebook, "field 'mLlFb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onFacebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin' and method 'onWechatClick'");
    target.mLlWeixin = finder.castView(view, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onWechatClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnNextStep = null;
    target.mPbLoading = null;
    target.mLlFb = null;
    target.mLlWeixin = null;
  }
}
