/*
 * Connects the six comment-row widgets to the holder's public fields. bind looks up each one by id
 * in the source and casts it to the field's type, and unbind sets every field back to null.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class CommentViewHolder$$ViewBinder<T extends CommentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an IllegalStateException naming this field string if the id is
    // missing, so the row layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.community_comment_view_avatar, "field 'mIvAvatar'");
    // castView throws if the found view does not match the field's declared type, which here is
    // ImageView.
    target.mIvAvatar = finder.castView(view, R.id.community_comment_view_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.community_comment_view_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.community_comment_view_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.community_comment_view_more, "field 'mIvMore'");
    target.mIvMore = finder.castView(view, R.id.community_comment_view_more, "field 'mIvMore'");
    view = finder.findRequiredView(source, R.id.community_comment_view_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.community_comment_view_content, "field 'mTvContent'");
    view = finder.findRequiredView(source, R.id.community_comment_view_timestamp, "field 'mTvTimeStamp'");
    target.mTvTimeStamp = finder.castView(view, R.id.community_comment_view_timestamp, "field 'mTvTimeStamp'");
    view = finder.findRequiredView(source, R.id.community_comment_view_reply, "field 'mTvReply'");
    target.mTvReply = finder.castView(view, R.id.community_comment_view_reply, "field 'mTvReply'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the holder's references to the row's views.
    target.mIvAvatar = null;
    target.mTvTitle = null;
    target.mIvMore = null;
    target.mTvContent = null;
    target.mTvTimeStamp = null;
    target.mTvReply = null;
  }
}
