/*
 * Connects the bullet-time preview screen's views to BulletTimePreviewActivity. It looks up the
 * player container, seek bar, time label and play button by id and stores them in the activity's
 * fields, then attaches click listeners that call clickPlayBtn, pressBackBtn and save. A missing
 * view fails with a message naming the field or method it was meant for. unbind clears the four
 * fields but leaves the listeners on the views.
 */
package com.melsatra.insta360one.mvp.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.FCSeekBar;

public class BulletTimePreviewActivity$$ViewBinder<T extends BulletTimePreviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bullet_time_preview_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = finder.castView(view, R.id.bullet_time_preview_player_container, "field 'mPlayerContainer'");
        view = finder.findRequiredView(source, R.id.bullet_time_preview_seek_bar, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.bullet_time_preview_seek_bar, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.bullet_time_progress_time, "field 'mTimeView'");
        target.mTimeView = finder.castView(view, R.id.bullet_time_progress_time, "field 'mTimeView'");
        // The play button is both stored and given a listener, which is why its description names
        // both the field and the method.
        view = finder.findRequiredView(source, R.id.bullet_time_play_btn, "field 'mPlayBtn' and method 'clickPlayBtn'");
        target.mPlayBtn = finder.castView(view, R.id.bullet_time_play_btn, "field 'mPlayBtn'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // first, so a double tap on these buttons acts only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickPlayBtn();
            }
        });
        // The back and save views are only click targets and are not kept in fields.
        view = finder.findRequiredView(source, R.id.bullet_time_preview_goback, "method 'pressBackBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.pressBackBtn();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_save, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mPlayerContainer = null;
        target.mSeekBar = null;
        target.mTimeView = null;
        target.mPlayBtn = null;
    }
}
