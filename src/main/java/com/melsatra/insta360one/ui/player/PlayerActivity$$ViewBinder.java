/*
 * Binds each view that PlayerActivity needs from its layout into the activity's fields and
 * attaches click handlers that call back into the activity. bind must run before the activity
 * touches any of those fields. unbind later clears the field references. Views bound for a click
 * only (back, share, settings) get a listener but no field. The free-capture view gets a field
 * here but no click handler, because PlayerActivity sets its own listener on it in onCreate.
 */
package com.melsatra.insta360one.ui.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

import discreteseekbar.DiscreteSeekBar;

/**
 * The type parameter lets the same binder fill any PlayerActivity subclass. The fields it writes
 * are package-private, so the binder has to live in the activity's package.
 */
public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Looks up every view in source through finder and stores it in target. If an id is missing,
     * findRequiredView fails at once and names the field or method from the description string. A
     * view of the wrong type makes castView fail the same way.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup, because every view is found, cast and optionally
        // given a listener before the next lookup replaces it.
        View view;
        view = (View) finder.findRequiredView(source, R.id.player_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = (LinearLayout) finder.castView(view, R.id.player_header_bar, "field 'mHeaderBar'");
        view = (View) finder.findRequiredView(source, R.id.player_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.player_title, "field 'mTitle'");
        // The description names both the field and the handler, because a missing view would break
        // both.
        view = (View) finder.findRequiredView(source, R.id.player_previous, "field 'mPrevious' and method 'onPreviousNextClick'");
        target.mPrevious = (ImageView) finder.castView(view, R.id.player_previous, "field 'mPrevious'");
        // DebouncingOnClickListener drops a click that arrives before it re-enables itself on the
        // main thread. This keeps a double tap from starting two previous/next switches.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousNextClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_next, "field 'mNext' and method 'onPreviousNextClick'");
        target.mNext = (ImageView) finder.castView(view, R.id.player_next, "field 'mNext'");
        // The next button shares onPreviousNextClick with previous. The handler tells them apart
        // by the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousNextClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_bottom_bar, "field 'mBottomBar'");
        target.mBottomBar = (LinearLayout) finder.castView(view, R.id.player_bottom_bar, "field 'mBottomBar'");
        view = (View) finder.findRequiredView(source, R.id.player_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = (FrameLayout) finder.castView(view, R.id.player_player_container, "field 'mPlayerContainer'");
        view = (View) finder.findRequiredView(source, R.id.player_video_progress, "field 'mVideoProgress'");
        target.mVideoProgress = (DiscreteSeekBar) finder.castView(view, R.id.player_video_progress, "field 'mVideoProgress'");
        view = (View) finder.findRequiredView(source, R.id.player_video_control, "field 'mVideoControl' and method 'onVideoControlClicked'");
        target.mVideoControl = (ImageView) finder.castView(view, R.id.player_video_control, "field 'mVideoControl'");
        // Play/pause drops the clicked view, since onVideoControlClicked reads play state from the
        // player itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVideoControlClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_video_time, "field 'mVideoTime'");
        target.mVideoTime = (TextView) finder.castView(view, R.id.player_video_time, "field 'mVideoTime'");
        view = (View) finder.findRequiredView(source, R.id.player_filter_text, "field 'mFilterText'");
        target.mFilterText = (TextView) finder.castView(view, R.id.player_filter_text, "field 'mFilterText'");
        view = (View) finder.findRequiredView(source, R.id.player_sticker, "field 'mSticker' and method 'onStickerClicked'");
        target.mSticker = (LinearLayout) finder.castView(view, R.id.player_sticker, "field 'mSticker'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_sticker_image, "field 'mStickerImage'");
        target.mStickerImage = (ImageView) finder.castView(view, R.id.player_sticker_image, "field 'mStickerImage'");
        view = (View) finder.findRequiredView(source, R.id.player_sticker_text, "field 'mStickerText'");
        target.mStickerText = (TextView) finder.castView(view, R.id.player_sticker_text, "field 'mStickerText'");
        view = (View) finder.findRequiredView(source, R.id.player_perspective_image, "field 'mPerspectiveImage'");
        target.mPerspectiveImage = (ImageView) finder.castView(view, R.id.player_perspective_image, "field 'mPerspectiveImage'");
        view = (View) finder.findRequiredView(source, R.id.player_perspective_text, "field 'mPerspectiveText'");
        target.mPerspectiveText = (TextView) finder.castView(view, R.id.player_perspective_text, "field 'mPerspectiveText'");
        view = (View) finder.findRequiredView(source, R.id.player_filter, "field 'mFilter' and method 'onFilterClicked'");
        target.mFilter = (LinearLayout) finder.castView(view, R.id.player_filter, "field 'mFilter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_perspective, "field 'mPerspective' and method 'onPerspectiveClicked'");
        target.mPerspective = (LinearLayout) finder.castView(view, R.id.player_perspective, "field 'mPerspective'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPerspectiveClicked();
            }
        });
        // Only the field is bound here; PlayerActivity installs the click listener for this view.
        view = (View) finder.findRequiredView(source, R.id.player_free_capture, "field 'mFreeCapture'");
        target.mFreeCapture = (ImageView) finder.castView(view, R.id.player_free_capture, "field 'mFreeCapture'");
        // Back, share and settings need only a click handler, so their views are looked up but
        // never cast or kept.
        view = (View) finder.findRequiredView(source, R.id.player_back, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_share, "method 'onShareClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_settings, "method 'onSettingsClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingsClicked();
            }
        });
    }

    /**
     * Nulls every field that bind set, so the activity no longer holds the views. The listeners
     * attached in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mTitle = null;
        target.mPrevious = null;
        target.mNext = null;
        target.mBottomBar = null;
        target.mPlayerContainer = null;
        target.mVideoProgress = null;
        target.mVideoControl = null;
        target.mVideoTime = null;
        target.mFilterText = null;
        target.mSticker = null;
        target.mStickerImage = null;
        target.mStickerText = null;
        target.mPerspectiveImage = null;
        target.mPerspectiveText = null;
        target.mFilter = null;
        target.mPerspective = null;
        target.mFreeCapture = null;
    }
}
