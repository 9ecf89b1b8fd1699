/*
 * Connects an AccountEditText to the child views of its inflated layout. bind looks up three
 * required views by id and stores them in the target's fields. It attaches debounced click
 * listeners that pass clear and password-toggle taps to the target's handlers. unbind sets the
 * same three fields back to null.
 */
package com.melsatra.insta360one.ui.account;

import android.view.View;

import com.melsatra.insta360one.R;

public class AccountEditText$$ViewBinder<T extends com.melsatra.insta360one.ui.account.AccountEditText> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is not found, and the description string names the
        // field and the method for that error message.
        view = finder.findRequiredView(source, R.id.account_edittext_clear, "field 'mClear' and method 'onClearClick'");
        target.mClear = finder.castView(view, R.id.account_edittext_clear, "field 'mClear'");
        // DebouncingOnClickListener ignores further taps until the current click has been handled,
        // so a quick double tap reaches onClearClick only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClearClick(p0);
                return;
            }
        });
        view = finder.findRequiredView(source, R.id.account_edittext_password_visible, "field 'mPasswordVisible' and method 'onPasswordVisibleButtonClick'");
        target.mPasswordVisible = finder.castView(view, R.id.account_edittext_password_visible, "field 'mPasswordVisible'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onPasswordVisibleButtonClick(p0);
                return;
            }
        });
        // The text field has no click handler, so the view is only cast and assigned.
        view = finder.findRequiredView(source, R.id.account_edittext_edittext, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.account_edittext_edittext, "field 'mEditText'");
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared here; the listeners stay on the views, which are released
        // together with the layout.
        target.mClear = null;
        target.mPasswordVisible = null;
        target.mEditText = null;
    }
}
