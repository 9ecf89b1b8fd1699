/*
 * Connects LiveInfoDialog to its layout. bind sets the URL text view and the toast container from
 * their ids, and wires the close, copy and cancel buttons to onClickClose, copy and sure through
 * debouncing listeners that drop rapid repeated taps. unbind clears the two fields only, and the
 * button listeners stay on their views.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class LiveInfoDialog$$ViewBinder<T extends LiveInfoDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_dialog_url, "field 'tvUrl'");
    target.tvUrl = finder.castView(view, R.id.live_dialog_url, "field 'tvUrl'");
    view = finder.findRequiredView(source, R.id.live_info_air_toast_container, "field 'mLlToast'");
    target.mLlToast = finder.castView(view, R.id.live_info_air_toast_container, "field 'mLlToast'");
    // Each button is looked up as required, so a layout missing any of the three ids fails at bind
    // time rather than on click.
    view = finder.findRequiredView(source, R.id.live_dialog_air_confirm_close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = finder.findRequiredView(source, R.id.live_dialog_copy_btn, "method 'copy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copy();
      }
    });
    view = finder.findRequiredView(source, R.id.live_dialog_cancel, "method 'sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvUrl = null;
    target.mLlToast = null;
  }
}
