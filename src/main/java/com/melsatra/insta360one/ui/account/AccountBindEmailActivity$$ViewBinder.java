/*
 * Butter Knife view binder for AccountBindEmailActivity. bind looks up the required email field
 * and bind button by id, stores them in the target's fields, and routes debounced button clicks to
 * target.doBind; unbind sets both fields back to null.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class AccountBindEmailActivity$$ViewBinder<T extends AccountBindEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bind_email_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.account_bind_email_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.account_bind_email_btn_bind, "field 'mBtnBind' and method 'doBind'");
    target.mBtnBind = finder.castView(view, R.id.account_bind_email_btn_bind, "field 'mBtnBind'");
    // The listener lands on the button because view still holds it here. DebouncingOnClickListener
    // ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doBind(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnBind = null;
  }
}
