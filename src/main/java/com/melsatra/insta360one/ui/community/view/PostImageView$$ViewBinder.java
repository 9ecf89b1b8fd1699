/*
 * Wires the six view fields of a PostImageView to the children of its inflated layout, and clears
 * them again. bind runs once per target after the layout exists, and unbind reverses it.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class PostImageView$$ViewBinder<T extends PostImageView> implements ButterKnife.ViewBinder<T> {

    /**
     * Each pair of calls looks up a view by id in source and casts it to the field's declared
     * type. ButterKnife's findRequiredView throws when the id is absent, and the quoted field name
     * appears in that error, so a layout that drops or renames one of these ids fails here at bind
     * time.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.community_post_image_view_iv_cover, "field 'mIvCover'");
        target.mIvCover = finder.castView(view, R.id.community_post_image_view_iv_cover, "field 'mIvCover'");

        view = finder.findRequiredView(source, R.id.community_post_image_view_iv_lock, "field 'mIvLock'");
        target.mIvLock = finder.castView(view, R.id.community_post_image_view_iv_lock, "field 'mIvLock'");

        view = finder.findRequiredView(source, R.id.community_post_image_view_iv_media_type, "field 'mIvMediaType'");
        target.mIvMediaType = finder.castView(view, R.id.community_post_image_view_iv_media_type, "field 'mIvMediaType'");

        view = finder.findRequiredView(source, R.id.community_post_image_view_fl, "field 'mFlBackground'");
        target.mFlBackground = finder.castView(view, R.id.community_post_image_view_fl, "field 'mFlBackground'");

        view = finder.findRequiredView(source, R.id.community_post_image_view_ll, "field 'mLlBackground'");
        target.mLlBackground = finder.castView(view, R.id.community_post_image_view_ll, "field 'mLlBackground'");

        view = finder.findRequiredView(source, R.id.community_post_image_view_iv_select, "field 'mIvSelect'");
        target.mIvSelect = finder.castView(view, R.id.community_post_image_view_iv_select, "field 'mIvSelect'");
    }

    /**
     * Sets every bound field back to null so the target no longer refers to the old view tree; the
     * fields must not be used again until bind runs.
     */
    @Override
    public void unbind(T target) {
        target.mIvCover = null;
        target.mIvLock = null;
        target.mIvMediaType = null;
        target.mFlBackground = null;
        target.mLlBackground = null;
        target.mIvSelect = null;
    }

}
