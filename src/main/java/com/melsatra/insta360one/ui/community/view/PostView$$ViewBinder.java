/*
 * Connects each view in the community post layout to its PostView field and wires up the two media
 * tap targets. bind finds every id in source, casts it to the field's type and stores it on
 * target, all in one pass. unbind then sets those same fields back to null. Both the media frame
 * and the media-type icon call target.onMediaClicked, so the two taps are handled the same way.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

/**
 * The type parameter lets this binder fill any subclass of PostView. Because it writes the fields
 * directly, they cannot be private in PostView.
 */
public class PostView$$ViewBinder<T extends PostView> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is missing from source, and castView throws when the view
     * found is not of the field's type. Both put the description string in the message. Either
     * failure stops binding partway, so the later fields stay unset.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener block reads it before the next
        // lookup overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.community_post_view_iv_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = finder.castView(view, R.id.community_post_view_iv_avatar, "field 'mIvAvatar'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_username, "field 'mTvUsername'");
        target.mTvUsername = finder.castView(view, R.id.community_post_view_tv_username, "field 'mTvUsername'");
        view = finder.findRequiredView(source, R.id.community_post_view_iv_more, "field 'mIvMore'");
        target.mIvMore = finder.castView(view, R.id.community_post_view_iv_more, "field 'mIvMore'");
        view = finder.findRequiredView(source, R.id.community_post_view_iv_badge, "field 'mIvBadge'");
        target.mIvBadge = finder.castView(view, R.id.community_post_view_iv_badge, "field 'mIvBadge'");
        view = finder.findRequiredView(source, R.id.community_post_view_iv_media, "field 'mIvMedia'");
        target.mIvMedia = finder.castView(view, R.id.community_post_view_iv_media, "field 'mIvMedia'");
        view = finder.findRequiredView(source, R.id.community_post_view_cp_media_progress, "field 'mCpMediaProgress'");
        target.mCpMediaProgress = finder.castView(view, R.id.community_post_view_cp_media_progress, "field 'mCpMediaProgress'");
        // The description names both the field and the click method, so a missing view is reported
        // against both uses.
        view = finder.findRequiredView(source, R.id.community_post_view_iv_media_type, "field 'mIvMediaType' and method 'onMediaClicked'");
        target.mIvMediaType = finder.castView(view, R.id.community_post_view_iv_media_type, "field 'mIvMediaType'");
        // DebouncingOnClickListener ignores a repeat click that arrives before its posted
        // re-enable runs. A fast double tap therefore reaches onMediaClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMediaClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.community_post_view_btn_like, "field 'mBtnLike'");
        target.mBtnLike = finder.castView(view, R.id.community_post_view_btn_like, "field 'mBtnLike'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_like, "field 'mTvLike'");
        target.mTvLike = finder.castView(view, R.id.community_post_view_tv_like, "field 'mTvLike'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_location, "field 'mTvLocation'");
        target.mTvLocation = finder.castView(view, R.id.community_post_view_tv_location, "field 'mTvLocation'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.community_post_view_tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_timestamp, "field 'mTvTimestamp'");
        target.mTvTimestamp = finder.castView(view, R.id.community_post_view_tv_timestamp, "field 'mTvTimestamp'");
        view = finder.findRequiredView(source, R.id.community_post_view_btn_comment, "field 'mBtnComment'");
        target.mBtnComment = finder.castView(view, R.id.community_post_view_btn_comment, "field 'mBtnComment'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_comment, "field 'mTvComment'");
        target.mTvComment = finder.castView(view, R.id.community_post_view_tv_comment, "field 'mTvComment'");
        // The comment_one id fills mTvCommentTwo and the comment_two id fills mTvCommentOne.
        // PostView's comment code works through the fields, not the ids.
        view = finder.findRequiredView(source, R.id.community_post_view_tv_comment_one, "field 'mTvCommentTwo'");
        target.mTvCommentTwo = finder.castView(view, R.id.community_post_view_tv_comment_one, "field 'mTvCommentTwo'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_comment_two, "field 'mTvCommentOne'");
        target.mTvCommentOne = finder.castView(view, R.id.community_post_view_tv_comment_two, "field 'mTvCommentOne'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_comment_more, "field 'mTvCommentMore'");
        target.mTvCommentMore = finder.castView(view, R.id.community_post_view_tv_comment_more, "field 'mTvCommentMore'");
        view = finder.findRequiredView(source, R.id.community_post_view_follow, "field 'mFollowView'");
        target.mFollowView = finder.castView(view, R.id.community_post_view_follow, "field 'mFollowView'");
        // There is no cast because the field is a plain View.
        view = finder.findRequiredView(source, R.id.community_post_view_divider, "field 'mCommentDivider'");
        target.mCommentDivider = view;
        view = finder.findRequiredView(source, R.id.community_post_view_tv_visitor, "field 'mTvVisitor'");
        target.mTvVisitor = finder.castView(view, R.id.community_post_view_tv_visitor, "field 'mTvVisitor'");
        // The media frame gets its own debounced listener with the same target method as the
        // media-type icon.
        view = finder.findRequiredView(source, R.id.community_post_view_media, "field 'mMedia' and method 'onMediaClicked'");
        target.mMedia = finder.castView(view, R.id.community_post_view_media, "field 'mMedia'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMediaClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.community_post_view_iv_lock, "field 'mIvLock'");
        target.mIvLock = finder.castView(view, R.id.community_post_view_iv_lock, "field 'mIvLock'");
        view = finder.findRequiredView(source, R.id.community_post_view_iv_device, "field 'mIvDevice'");
        target.mIvDevice = finder.castView(view, R.id.community_post_view_iv_device, "field 'mIvDevice'");
        view = finder.findRequiredView(source, R.id.community_post_view_iv_flag, "field 'mIvFlag'");
        target.mIvFlag = finder.castView(view, R.id.community_post_view_iv_flag, "field 'mIvFlag'");
        view = finder.findRequiredView(source, R.id.community_post_view_bottom, "field 'mLlBottom'");
        target.mLlBottom = finder.castView(view, R.id.community_post_view_bottom, "field 'mLlBottom'");
        view = finder.findRequiredView(source, R.id.community_post_view_ll_how_to_make_tag, "field 'mLlHowToMakeTag'");
        target.mLlHowToMakeTag = finder.castView(view, R.id.community_post_view_ll_how_to_make_tag, "field 'mLlHowToMakeTag'");
        view = finder.findRequiredView(source, R.id.community_post_view_tv_tag, "field 'mTvTagTitle'");
        target.mTvTagTitle = finder.castView(view, R.id.community_post_view_tv_tag, "field 'mTvTagTitle'");
    }

    /**
     * Only the fields are cleared; the click listeners attached in bind stay on the views.
     * mIvMedia is nulled whatever view it holds at that moment.
     */
    @Override
    public void unbind(T target) {
        target.mIvAvatar = null;
        target.mTvUsername = null;
        target.mIvMore = null;
        target.mIvBadge = null;
        target.mIvMedia = null;
        target.mCpMediaProgress = null;
        target.mIvMediaType = null;
        target.mBtnLike = null;
        target.mTvLike = null;
        target.mTvLocation = null;
        target.mTvTitle = null;
        target.mTvTimestamp = null;
        target.mBtnComment = null;
        target.mTvComment = null;
        target.mTvCommentTwo = null;
        target.mTvCommentOne = null;
        target.mTvCommentMore = null;
        target.mFollowView = null;
        target.mCommentDivider = null;
        target.mTvVisitor = null;
        target.mMedia = null;
        target.mIvLock = null;
        target.mIvDevice = null;
        target.mIvFlag = null;
        target.mLlBottom = null;
        target.mLlHowToMakeTag = null;
        target.mTvTagTitle = null;
    }

}
