/*
 * Finds the sync button by id in the source and casts it into the holder's Button field on bind,
 * then sets that field to null on unbind; a missing id throws.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class EmptySyncViewHolder$$ViewBinder<T extends EmptySyncViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_empty_sync_btn, "field 'mBtnSync'");
    target.mBtnSync = finder.castView(view, R.id.community_empty_sync_btn, "field 'mBtnSync'");
  }

  @Override
  public void unbind(T target) {
    target.mBtnSync = null;
  }
}
