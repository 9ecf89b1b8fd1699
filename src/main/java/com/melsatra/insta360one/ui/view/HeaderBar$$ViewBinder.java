/*
 * Binds the header bar's child views by id into the matching HeaderBar fields, casting each to its
 * field type, and routes clicks on the title and back views to onBackClicked. unbind clears those
 * fields again.
 */
package com.melsatra.insta360one.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class HeaderBar$$ViewBinder<T extends com.melsatra.insta360one.ui.view.HeaderBar> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this field and method when the id is absent, so
    // the layout must contain every view bound here.
    view = (View) finder.findRequiredView(source, R.id.headerBar_title, "field 'mTitle' and method 'onBackClicked'");
    target.mTitle = finder.castView(view, R.id.headerBar_title, "field 'mTitle'");
    // ButterKnife's debouncing listener drops clicks that arrive before the current one is
    // handled, so a double tap gives one back action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.headerBar_sub_title, "field 'mSubTitle'");
    target.mSubTitle = finder.castView(view, R.id.headerBar_sub_title, "field 'mSubTitle'");
    view = (View) finder.findRequiredView(source, R.id.headerBar_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.headerBar_layout, "field 'mLayout'");
    view = (View) finder.findRequiredView(source, R.id.headerBar_line, "field 'mLine'");
    // mLine is a plain View field, so no cast is needed.
    target.mLine = view;
    view = (View) finder.findRequiredView(source, R.id.headerBar_extra_btn, "field 'mBtnExtra'");
    target.mBtnExtra = finder.castView(view, R.id.headerBar_extra_btn, "field 'mBtnExtra'");
    view = (View) finder.findRequiredView(source, R.id.headerBar_extra_text, "field 'mTvExtra'");
    target.mTvExtra = finder.castView(view, R.id.headerBar_extra_text, "field 'mTvExtra'");
    view = (View) finder.findRequiredView(source, R.id.headerBar_back, "field 'mBtnBack' and method 'onBackClicked'");
    target.mBtnBack = finder.castView(view, R.id.headerBar_back, "field 'mBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay on the views.
    target.mTitle = null;
    target.mSubTitle = null;
    target.mLayout = null;
    target.mLine = null;
    target.mBtnExtra = null;
    target.mTvExtra = null;
    target.mBtnBack = null;
  }
}
