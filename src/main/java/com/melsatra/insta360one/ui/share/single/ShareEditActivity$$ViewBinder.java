/*
 * Connects the share-edit screen's view fields to the views in its layout, wires its share button,
 * and clears those fields again. bind looks up each id through the ButterKnife finder, which fails
 * at once when an id is absent or the view has another type. It then stores the cast view on the
 * target. unbind writes null to the same twenty fields. bind needs the layout to be in place
 * already, and activity code that reads a field after unbind gets null.
 */
package com.melsatra.insta360one.ui.share.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.ShareEditTabView;

/**
 * Typed on T extends ShareEditActivity, so one binder serves the activity and any subclass. It
 * assigns the package-visible fields directly, so those fields cannot be made private without
 * breaking this class.
 */
public class ShareEditActivity$$ViewBinder<T extends ShareEditActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each result is kept only until it is cast and, for
        // the share button, given its click listener.
        View view;
        // findRequiredView throws instead of returning null when the id is not in the hierarchy.
        // The quoted text names the field in that error message.
        view = (View) finder.findRequiredView(source, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = (HeaderBar) finder.castView(view, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        // This lookup message names both the field and the click handler, because this one view
        // serves both.
        view = (View) finder.findRequiredView(source, R.id.share_edit_share, "field 'mShareTextView' and method 'onShareButtonClick'");
        target.mShareTextView = (TextView) finder.castView(view, R.id.share_edit_share, "field 'mShareTextView'");
        // DebouncingOnClickListener drops further clicks until its re-enable, posted to the main
        // thread, has run. A fast double tap therefore calls onShareButtonClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareButtonClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.share_edit_type, "field 'mShareTypeTabView'");
        // castView checks the type, so a layout that declares another class for this id fails
        // during binding rather than at first use.
        target.mShareTypeTabView = (ShareEditTabView) finder.castView(view, R.id.share_edit_type, "field 'mShareTypeTabView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_description, "field 'mDescriptionTextView'");
        target.mDescriptionTextView = (TextView) finder.castView(view, R.id.share_edit_description, "field 'mDescriptionTextView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_player_layout_container, "field 'mPlayerLayoutContainer'");
        target.mPlayerLayoutContainer = (LinearLayout) finder.castView(view, R.id.share_edit_player_layout_container, "field 'mPlayerLayoutContainer'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_player_layout, "field 'mPlayerLayout'");
        target.mPlayerLayout = (FrameLayout) finder.castView(view, R.id.share_edit_player_layout, "field 'mPlayerLayout'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = (FrameLayout) finder.castView(view, R.id.share_edit_player_container, "field 'mPlayerContainer'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_ratio, "field 'mRatioTextView'");
        target.mRatioTextView = (TextView) finder.castView(view, R.id.share_edit_ratio, "field 'mRatioTextView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_tip, "field 'mTipTextView'");
        target.mTipTextView = (TextView) finder.castView(view, R.id.share_edit_tip, "field 'mTipTextView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_extra, "field 'mExtraParamTabView'");
        target.mExtraParamTabView = (ShareEditTabView) finder.castView(view, R.id.share_edit_extra, "field 'mExtraParamTabView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_template_animation, "field 'mTemplateAnimationRecyclerView'");
        target.mTemplateAnimationRecyclerView = (RecyclerView) finder.castView(view, R.id.share_edit_template_animation, "field 'mTemplateAnimationRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_extra_description, "field 'mExtraDescriptionEditText'");
        target.mExtraDescriptionEditText = (EditText) finder.castView(view, R.id.share_edit_extra_description, "field 'mExtraDescriptionEditText'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_extra_accessibility, "field 'mExtraAccessibilityLayout'");
        target.mExtraAccessibilityLayout = (LinearLayout) finder.castView(view, R.id.share_edit_extra_accessibility, "field 'mExtraAccessibilityLayout'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_extra_accessibility_title, "field 'mExtraAccessibilityTitleTextView'");
        target.mExtraAccessibilityTitleTextView = (TextView) finder.castView(view, R.id.share_edit_extra_accessibility_title, "field 'mExtraAccessibilityTitleTextView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        target.mUploadToServerCheckBox = (CheckBox) finder.castView(view, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_scrollView, "field 'mScrollView'");
        // ShareEditScrollView has no import, so it is resolved from this same package.
        target.mScrollView = (ShareEditScrollView) finder.castView(view, R.id.share_edit_scrollView, "field 'mScrollView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
        target.mTipWrapperLinearLayout = (LinearLayout) finder.castView(view, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_cover, "field 'mCoverTextView'");
        target.mCoverTextView = (TextView) finder.castView(view, R.id.share_edit_cover, "field 'mCoverTextView'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_play_pause, "field 'mPlayPause'");
        target.mPlayPause = (ImageView) finder.castView(view, R.id.share_edit_play_pause, "field 'mPlayPause'");
        view = (View) finder.findRequiredView(source, R.id.share_edit_add_topic, "field 'mTvAddTopic'");
        target.mTvAddTopic = (TextView) finder.castView(view, R.id.share_edit_add_topic, "field 'mTvAddTopic'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared. The click listener set in bind stays on the share
        // view, and the views themselves are not changed.
        target.mHeaderBar = null;
        target.mShareTextView = null;
        target.mShareTypeTabView = null;
        target.mDescriptionTextView = null;
        target.mPlayerLayoutContainer = null;
        target.mPlayerLayout = null;
        target.mPlayerContainer = null;
        target.mRatioTextView = null;
        target.mTipTextView = null;
        target.mExtraParamTabView = null;
        target.mTemplateAnimationRecyclerView = null;
        target.mExtraDescriptionEditText = null;
        target.mExtraAccessibilityLayout = null;
        target.mExtraAccessibilityTitleTextView = null;
        target.mUploadToServerCheckBox = null;
        target.mScrollView = null;
        target.mTipWrapperLinearLayout = null;
        target.mCoverTextView = null;
        target.mPlayPause = null;
        target.mTvAddTopic = null;
    }
}
