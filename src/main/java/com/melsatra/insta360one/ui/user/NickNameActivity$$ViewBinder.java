/*
 * Finds the nickname screen's header bar, edit field, character counter and loading overlay in the
 * given source and assigns each to the matching activity field after casting it. Unbinding sets
 * all four fields back to null.
 */
package com.melsatra.insta360one.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

// Generated code from Butter Knife. Do not modify!
public class NickNameActivity$$ViewBinder<T extends NickNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the layout lacks the id, binding throws with the quoted field
    // name in its message.
    view = finder.findRequiredView(source, R.id.user_nick_name_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.user_nick_name_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.user_nick_name_nick_name, "field 'mEdNickName'");
    target.mEdNickName = finder.castView(view, R.id.user_nick_name_nick_name, "field 'mEdNickName'");
    view = finder.findRequiredView(source, R.id.user_nick_name_text_count, "field 'mTvTextCount'");
    target.mTvTextCount = finder.castView(view, R.id.user_nick_name_text_count, "field 'mTvTextCount'");
    view = finder.findRequiredView(source, R.id.user_nick_name_loading, "field 'mCircleProgress'");
    target.mCircleProgress = finder.castView(view, R.id.user_nick_name_loading, "field 'mCircleProgress'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the activity's references to the unbound views.
    target.mHeaderBar = null;
    target.mEdNickName = null;
    target.mTvTextCount = null;
    target.mCircleProgress = null;
  }
}
