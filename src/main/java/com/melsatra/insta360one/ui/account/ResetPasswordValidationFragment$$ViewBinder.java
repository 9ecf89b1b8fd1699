/*
 * Connects ResetPasswordValidationFragment to its layout. bind finds the tip text, the password
 * and captcha fields and the send and confirm buttons by id, and fails if one is missing. It
 * assigns them to the fragment and wires send clicks to onSendClick and confirm clicks to
 * onConfirmClick, both through ButterKnife's debouncing listener. unbind nulls all five fields.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ResetPasswordValidationFragment$$ViewBinder<T extends ResetPasswordValidationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_validation_tv_tip, "field 'mTvTip'");
    target.mTvTip = finder.castView(view, R.id.reset_password_validation_tv_tip, "field 'mTvTip'");
    view = finder.findRequiredView(source, R.id.reset_password_validation_et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.reset_password_validation_et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.reset_password_validation_et_captcha, "field 'mEtCaptcha'");
    target.mEtCaptcha = finder.castView(view, R.id.reset_password_validation_et_captcha, "field 'mEtCaptcha'");
    // The same view variable serves as both the send field and its click source, so the listener
    // is attached before view is reused for the confirm button.
    view = finder.findRequiredView(source, R.id.reset_password_validation_btn_send, "field 'mBtnSend' and method 'onSendClick'");
    target.mBtnSend = finder.castView(view, R.id.reset_password_validation_btn_send, "field 'mBtnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reset_password_validation_btn_confirm, "field 'mBtnConfirm' and method 'onConfirmClick'");
    target.mBtnConfirm = finder.castView(view, R.id.reset_password_validation_btn_confirm, "field 'mBtnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on the views.
    target.mTvTip = null;
    target.mEtPassword = null;
    target.mEtCaptcha = null;
    target.mBtnSend = null;
    target.mBtnConfirm = null;
  }
}
