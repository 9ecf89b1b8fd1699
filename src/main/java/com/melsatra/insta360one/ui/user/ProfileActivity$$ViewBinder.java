/*
 * Finds the profile list and stores it on the activity, then wires the sign-out view to a
 * debounced listener. That listener calls signout with the clicked view. Unbinding clears only the
 * list field, since the sign-out view is never stored.
 */
package com.melsatra.insta360one.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_profile_list, "field 'mRcView'");
    target.mRcView = finder.castView(view, R.id.user_profile_list, "field 'mRcView'");
    // The sign-out view must exist in the layout. Otherwise binding throws and names the signout
    // method in the message.
    view = finder.findRequiredView(source, R.id.user_profile_signout, "method 'signout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signout(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRcView = null;
  }
}
