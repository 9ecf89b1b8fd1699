/*
 * Attaches the six LiveFBFragment view fields to their layout views by id. bind looks up each id
 * in the source as a required view and casts it to the field's declared type. unbind clears the
 * same six fields so the fragment stops holding views. The text passed with each id names the
 * field, for the error raised when that view is absent.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class LiveFBFragment$$ViewBinder<T extends LiveFBFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_fb_title, "field 'mEdFbTitle'");
    target.mEdFbTitle = finder.castView(view, R.id.ed_fb_title, "field 'mEdFbTitle'");
    view = finder.findRequiredView(source, R.id.tv_fb_account, "field 'mTvFbAccount'");
    target.mTvFbAccount = finder.castView(view, R.id.tv_fb_account, "field 'mTvFbAccount'");
    view = finder.findRequiredView(source, R.id.tv_fb_share_to, "field 'mTvFbShareTo'");
    target.mTvFbShareTo = finder.castView(view, R.id.tv_fb_share_to, "field 'mTvFbShareTo'");
    view = finder.findRequiredView(source, R.id.tv_text_left, "field 'mTvTextLeft'");
    target.mTvTextLeft = finder.castView(view, R.id.tv_text_left, "field 'mTvTextLeft'");
    view = finder.findRequiredView(source, R.id.rl_fb_account, "field 'mRlFbAccount'");
    target.mRlFbAccount = finder.castView(view, R.id.rl_fb_account, "field 'mRlFbAccount'");
    view = finder.findRequiredView(source, R.id.rl_fb_share_to, "field 'mRlFbShareTo'");
    target.mRlFbShareTo = finder.castView(view, R.id.rl_fb_share_to, "field 'mRlFbShareTo'");
  }

  /**
   * Only the fields are cleared and the views are left as they are, so bind must run again before
   * any field is used.
   */
  @Override
  public void unbind(T target) {
    target.mEdFbTitle = null;
    target.mTvFbAccount = null;
    target.mTvFbShareTo = null;
    target.mTvTextLeft = null;
    target.mRlFbAccount = null;
    target.mRlFbShareTo = null;
  }
}
