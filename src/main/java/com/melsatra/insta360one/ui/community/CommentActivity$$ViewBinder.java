/*
 * Looks up each required view of CommentActivity in the source, casts it into the matching field,
 * and routes header bar clicks to onClickHeaderBar through a debouncing listener. unbind clears
 * the three view fields.
 */
package com.melsatra.insta360one.ui.community;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class CommentActivity$$ViewBinder<T extends CommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_recycler_view, "field 'mCommentList'");
    target.mCommentList = finder.castView(view, R.id.comment_recycler_view, "field 'mCommentList'");
    view = finder.findRequiredView(source, R.id.comment_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.comment_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.comment_editor, "field 'mCommentEditor'");
    target.mCommentEditor = finder.castView(view, R.id.comment_editor, "field 'mCommentEditor'");
    // The header bar is not kept in a field. Only the click listener refers to the target, and
    // unbind does not remove it.
    view = finder.findRequiredView(source, R.id.comment_headerBar, "method 'onClickHeaderBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderBar();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mCommentList = null;
    target.mRefreshLayout = null;
    target.mCommentEditor = null;
  }
}
