/*
 * Connects the PostDialog layout to the dialog. bind looks up the background view and stores it in
 * mBackground, then gives each of the four option groups and the close button a click listener
 * that calls the matching handler on the target. Every lookup uses findRequiredView, so a layout
 * missing any of these ids fails when bind runs rather than on a later click.
 */
package com.melsatra.insta360one.ui.community;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class PostDialog$$ViewBinder<T extends PostDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_dialog_background, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.post_dialog_background, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.post_dialog_group1, "method 'onClickGallery360'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGallery360();
      }
    });
    view = finder.findRequiredView(source, R.id.post_dialog_group2, "method 'onClickGalleryUnPano'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGalleryUnPano();
      }
    });
    view = finder.findRequiredView(source, R.id.post_dialog_group3, "method 'onClickGalleryLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGalleryLocal();
      }
    });
    view = finder.findRequiredView(source, R.id.post_dialog_group4, "method 'onClickCapture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCapture();
      }
    });
    view = finder.findRequiredView(source, R.id.post_dialog_close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is reset; the listeners still capture target until their views are released.
    target.mBackground = null;
  }
}
