/*
 * Binds the five views of a tag information header to a TagInfoViewHolder: the cover image, the
 * initiator block with its avatar and nickname, and the expandable description; unbind nulls all
 * five fields.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.view.ExpandableTextView;

public class TagInfoViewHolder$$ViewBinder<T extends TagInfoViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each field takes a findRequiredView lookup followed by castView, so an absent id or a
        // view of another type throws an error naming the field given in the description string.
        View view = (View) finder.findRequiredView(source, R.id.tag_image, "field 'mIvTagCover'");
        target.mIvTagCover = (ImageView) finder.castView(view, R.id.tag_image, "field 'mIvTagCover'");
        view = (View) finder.findRequiredView(source, R.id.tag_initiator, "field 'mRlInitiator'");
        target.mRlInitiator = (RelativeLayout) finder.castView(view, R.id.tag_initiator, "field 'mRlInitiator'");
        view = (View) finder.findRequiredView(source, R.id.tag_initiator_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = (ImageView) finder.castView(view, R.id.tag_initiator_avatar, "field 'mIvAvatar'");
        view = (View) finder.findRequiredView(source, R.id.tag_initiator_nickname, "field 'mTvNickName'");
        target.mTvNickName = (TextView) finder.castView(view, R.id.tag_initiator_nickname, "field 'mTvNickName'");
        view = (View) finder.findRequiredView(source, R.id.tag_initiator_description, "field 'mTvDescription'");
        // The description must be an ExpandableTextView, because TagInfoViewHolder sets an expand
        // listener on it right after binding.
        target.mTvDescription = (ExpandableTextView) finder.castView(view, R.id.tag_initiator_description, "field 'mTvDescription'");
    }

    @Override
    public void unbind(T target) {
        target.mIvTagCover = null;
        target.mRlInitiator = null;
        target.mIvAvatar = null;
        target.mTvNickName = null;
        target.mTvDescription = null;
    }
}
