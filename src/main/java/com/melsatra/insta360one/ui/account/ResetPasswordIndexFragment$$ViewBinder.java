/*
 * Connects ResetPasswordIndexFragment to its inflated layout. bind looks up the account field and
 * the send button by id and fails if either is missing, assigns both to the fragment, and routes
 * send clicks to sendCaptcha. unbind clears both references.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ResetPasswordIndexFragment$$ViewBinder<T extends ResetPasswordIndexFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_index_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.reset_password_index_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.reset_password_btn_send, "field 'mBtnSend' and method 'sendCaptcha'");
    target.mBtnSend = finder.castView(view, R.id.reset_password_btn_send, "field 'mBtnSend'");
    // ButterKnife's debouncing listener lets one click through and ignores further clicks until
    // the main thread has run again, so a double tap sends a single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCaptcha(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnSend = null;
  }
}
