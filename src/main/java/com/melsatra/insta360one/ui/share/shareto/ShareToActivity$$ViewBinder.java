/*
 * Connects the share-to screen's views to an activity. bind finds the tab layout and the confirm
 * button by id and stores them in the target's fields. It also sends taps on the confirm button
 * and the back icon to the target's confirm and back methods. findRequiredView fails when an id is
 * missing, so the layout must contain all three views.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ShareToActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.share.shareto.ShareToActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_tab, "field 'shareTab'");
    target.shareTab = finder.castView(view, R.id.share_tab, "field 'shareTab'");
    view = finder.findRequiredView(source, R.id.fb_share_to_confirm, "field 'confirmBtn' and method 'confirm'");
    target.confirmBtn = finder.castView(view, R.id.fb_share_to_confirm, "field 'confirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Clears only the two stored fields; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.shareTab = null;
    target.confirmBtn = null;
  }
}
