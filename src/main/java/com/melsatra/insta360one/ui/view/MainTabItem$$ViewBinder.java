/*
 * Finds the tab item's image, text and red-dot views by id, casts the first two to their field
 * types and stores all three in the MainTabItem. unbind nulls them again.
 */
package com.melsatra.insta360one.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class MainTabItem$$ViewBinder<T extends com.melsatra.insta360one.ui.view.MainTabItem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.main_tab_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.main_tab_image, "field 'mImage'");
    view = (View) finder.findRequiredView(source, R.id.main_tab_text, "field 'mText'");
    target.mText = finder.castView(view, R.id.main_tab_text, "field 'mText'");
    view = (View) finder.findRequiredView(source, R.id.main_tab_red_dot, "field 'mRedDot'");
    // The red dot field is a plain View, so it is assigned without a cast.
    target.mRedDot = view;
  }

  @Override
  public void unbind(T target) {
    target.mImage = null;
    target.mText = null;
    target.mRedDot = null;
  }
}
