/*
 * Connects StickerActivity to its layout. bind looks up each view by id, stores eight of them in
 * the activity's fields and attaches click listeners that forward taps to five activity handlers.
 * unbind clears the stored fields. Every lookup is required, so binding fails if the layout lacks
 * any of these ids.
 */
package com.melsatra.insta360one.ui.player.sticker;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

/**
 * The type parameter lets this binder serve StickerActivity subclasses too, since it only touches
 * fields and methods declared in StickerActivity.
 */
public class StickerActivity$$ViewBinder<T extends StickerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent, and the quoted description names the
        // field or method in that error. castView then casts the view to the field's declared
        // type.
        view = finder.findRequiredView(source, R.id.sticker_player_container, "field 'mStickerPlayerContainer'");
        target.mStickerPlayerContainer = finder.castView(view, R.id.sticker_player_container, "field 'mStickerPlayerContainer'");
        view = finder.findRequiredView(source, R.id.sticker_layout, "field 'mStickerLayout'");
        target.mStickerLayout = finder.castView(view, R.id.sticker_layout, "field 'mStickerLayout'");
        view = finder.findRequiredView(source, R.id.sticker_sticker_viewpager, "field 'mStickerViewPager'");
        target.mStickerViewPager = finder.castView(view, R.id.sticker_sticker_viewpager, "field 'mStickerViewPager'");
        view = finder.findRequiredView(source, R.id.sticker_page_indicator, "field 'mStickerPageIndicator'");
        target.mStickerPageIndicator = finder.castView(view, R.id.sticker_page_indicator, "field 'mStickerPageIndicator'");
        view = finder.findRequiredView(source, R.id.sticker_tab_recyclerview, "field 'mTab'");
        target.mTab = finder.castView(view, R.id.sticker_tab_recyclerview, "field 'mTab'");
        view = finder.findRequiredView(source, R.id.sticker_sticker_zoom_rotation, "field 'mStickerZoomRotation'");
        target.mStickerZoomRotation = finder.castView(view, R.id.sticker_sticker_zoom_rotation, "field 'mStickerZoomRotation'");
        view = finder.findRequiredView(source, R.id.sticker_sticker_frame_view, "field 'mStickerFrameView'");
        target.mStickerFrameView = finder.castView(view, R.id.sticker_sticker_frame_view, "field 'mStickerFrameView'");
        // The save view is both stored and wired to a handler, so its description names the field
        // and the click method together.
        view = finder.findRequiredView(source, R.id.sticker_save, "field 'mStickerSave' and method 'onStickerSaveClicked'");
        target.mStickerSave = finder.castView(view, R.id.sticker_save, "field 'mStickerSave'");
        // DebouncingOnClickListener drops a repeat tap that arrives before the current one has
        // been handled. This stops one quick double tap from starting two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerSaveClicked();
            }
        });
        // The remaining four buttons are wired only to methods. No field keeps them, so unbind has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.sticker_close, "method 'onCloseClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sticker_sticker_close, "method 'onStickerCloseClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerCloseClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.sticker_sticker_flip, "method 'onStickerFlipClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerFlipClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.sticker_back, "method 'onStickerBackClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerBackClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mStickerPlayerContainer = null;
        target.mStickerLayout = null;
        target.mStickerViewPager = null;
        target.mStickerPageIndicator = null;
        target.mTab = null;
        target.mStickerZoomRotation = null;
        target.mStickerFrameView = null;
        target.mStickerSave = null;
    }
}
