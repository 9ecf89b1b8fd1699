/*
 * Looks up the banner view by its resource id in the source and stores it in the holder's
 * mBgaBanner field, then sets that field back to null on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class BannerViewHolder$$ViewBinder<T extends BannerViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_banner, "field 'mBgaBanner'");
    target.mBgaBanner = finder.castView(view, R.id.community_banner, "field 'mBgaBanner'");
  }

  @Override
  public void unbind(T target) {
    target.mBgaBanner = null;
  }
}
