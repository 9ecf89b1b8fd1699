/*
 * Finds the gender screen's header bar, list and loading overlay in the given source, casts each
 * to its field's type and stores it on the activity. Unbinding clears all three fields.
 */
package com.melsatra.insta360one.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

// Generated code from Butter Knife. Do not modify!
public class GenderActivity$$ViewBinder<T extends GenderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the quoted field name goes
    // into that error message, so a renamed field or view id fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.user_gender_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.user_gender_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.user_gender_list, "field 'mRcView'");
    target.mRcView = finder.castView(view, R.id.user_gender_list, "field 'mRcView'");
    view = finder.findRequiredView(source, R.id.user_gender_loading, "field 'mCircleProgress'");
    target.mCircleProgress = finder.castView(view, R.id.user_gender_loading, "field 'mCircleProgress'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views once they are unbound.
    target.mHeaderBar = null;
    target.mRcView = null;
    target.mCircleProgress = null;
  }
}
