/*
 * Connects the Weibo visibility screen to its activity. bind stores the list view in mList and
 * sends clicks on the back and confirm views to onBackClicked and onConfirmClicked. Each listener
 * is debounced against repeated taps.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ShareToWeiboAcitivity$$ViewBinder<T extends com.melsatra.insta360one.ui.share.shareto.ShareToWeiboAcitivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_to_weibo_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.share_to_weibo_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.share_to_weibo_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share_to_weibo_confirm, "method 'onConfirmClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
  }

  /**
   * Only mList is cleared; both click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mList = null;
  }
}
