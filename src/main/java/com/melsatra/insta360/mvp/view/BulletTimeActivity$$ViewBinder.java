/*
 * Connects BulletTimeActivity's layout to the activity. bind looks up each view by id through the
 * finder, casts it into the matching field, and attaches click or touch listeners that forward to
 * the activity's handler methods. unbind nulls the same fields afterward. The binder keeps no
 * state of its own, and each listener captures target, so events reach the activity for as long as
 * the views hold those listeners.
 */
package com.melsatra.insta360.mvp.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360.ui.view.FCSeekBar;

/**
 * ButterKnife binder for BulletTimeActivity. The fields it assigns must not be private. Every view
 * is looked up as required, so a missing id in the layout throws at bind time.
 */
public class BulletTimeActivity$$ViewBinder<T extends com.melsatra.insta360.mvp.view.BulletTimeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused throughout. Each step reassigns it before casting and attaching a
        // listener, so every listener goes on the view that was just looked up.
        View view;
        view = finder.findRequiredView(source, R.id.bullet_time_back_btn, "field 'mBackBtn' and method 'onBackBtnClick'");
        // castView converts the found view to the field's declared type. A layout view of a
        // different class fails here instead of later, when the activity uses the field.
        target.mBackBtn = finder.castView(view, R.id.bullet_time_back_btn, "field 'mBackBtn'");
        // Click handlers are debounced, which drops a second click that arrives very soon after
        // the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is final and captured, so the view's listener keeps a reference to the
                // activity and calls into it on each debounced click.
                target.onBackBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_title_text, "field 'mTitleView'");
        target.mTitleView = finder.castView(view, R.id.bullet_time_title_text, "field 'mTitleView'");
        view = finder.findRequiredView(source, R.id.bullet_time_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = finder.castView(view, R.id.bullet_time_player_container, "field 'mPlayerContainer'");
        view = finder.findRequiredView(source, R.id.bullet_time_progress_text, "field 'mProgressText'");
        target.mProgressText = finder.castView(view, R.id.bullet_time_progress_text, "field 'mProgressText'");
        // The seek bar gets no listener here. The activity sets its own thumb listener in initView
        // after binding.
        view = finder.findRequiredView(source, R.id.bullet_time_seek_bar, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.bullet_time_seek_bar, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.bullet_time_smoother_prompt_view, "field 'mSmootherPromptView'");
        target.mSmootherPromptView = finder.castView(view, R.id.bullet_time_smoother_prompt_view, "field 'mSmootherPromptView'");
        // The group is bound only as a field. The activity reads getCheckedRadioButtonId and calls
        // clearCheck on it to track which speed button is being held.
        view = finder.findRequiredView(source, R.id.bullet_time_speed_group, "field 'mSpeedGroupView'");
        target.mSpeedGroupView = finder.castView(view, R.id.bullet_time_speed_group, "field 'mSpeedGroupView'");
        view = finder.findRequiredView(source, R.id.bullet_time_speed_fasted, "field 'mSpeedFastedBtn' and method 'onTouch'");
        target.mSpeedFastedBtn = finder.castView(view, R.id.bullet_time_speed_fasted, "field 'mSpeedFastedBtn'");
        // Each speed button gets a plain touch listener with no debounce. Down and up both have to
        // reach the activity's press-and-hold logic.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The handler's result is returned unchanged. The activity returns true for a
                // RadioButton with a non-null event, which consumes the touch so the button does
                // not check itself through its normal click handling.
                return target.onTouch(p0, p1);
            }
        });
        // All four speed buttons forward to the same onTouch. The activity tells them apart by
        // view id, mapping them to 4.0, 2.0, 1.0 and 0.5.
        view = finder.findRequiredView(source, R.id.bullet_time_speed_fast, "field 'mSpeedFastBtn' and method 'onTouch'");
        target.mSpeedFastBtn = finder.castView(view, R.id.bullet_time_speed_fast, "field 'mSpeedFastBtn'");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouch(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_speed_normal, "field 'mSpeedNormalBtn' and method 'onTouch'");
        target.mSpeedNormalBtn = finder.castView(view, R.id.bullet_time_speed_normal, "field 'mSpeedNormalBtn'");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouch(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_speed_slow, "field 'mSpeedSlowBtn' and method 'onTouch'");
        target.mSpeedSlowBtn = finder.castView(view, R.id.bullet_time_speed_slow, "field 'mSpeedSlowBtn'");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouch(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_filter, "field 'mFilterBtn' and method 'onFilterBtnClick'");
        target.mFilterBtn = finder.castView(view, R.id.bullet_time_filter, "field 'mFilterBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_edit, "field 'mEditBtn' and method 'onEditBtnClick'");
        target.mEditBtn = finder.castView(view, R.id.bullet_time_edit, "field 'mEditBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_cut_screen, "field 'mScreenShotBtn' and method 'onScreenShotBtnClick'");
        target.mScreenShotBtn = finder.castView(view, R.id.bullet_time_cut_screen, "field 'mScreenShotBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScreenShotBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_delete, "field 'mDeleteBtn' and method 'onDeleteBtnClick'");
        target.mDeleteBtn = finder.castView(view, R.id.bullet_time_delete, "field 'mDeleteBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteBtnClick();
            }
        });
        // The activity disables this button when the work already has a local copy or after a
        // successful download, and a disabled view receives no clicks.
        view = finder.findRequiredView(source, R.id.bullet_time_download, "field 'mDownloadBtn' and method 'onDownloadBtnClick'");
        target.mDownloadBtn = finder.castView(view, R.id.bullet_time_download, "field 'mDownloadBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDownloadBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_export, "field 'mExportBtn' and method 'onExportBtnClick'");
        target.mExportBtn = finder.castView(view, R.id.bullet_time_export, "field 'mExportBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExportBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.guide_video_image, "field 'mGudieImage' and method 'onGuideVideoClick'");
        target.mGudieImage = finder.castView(view, R.id.guide_video_image, "field 'mGudieImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGuideVideoClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_guide, "field 'mGuideView'");
        // mGuideView is a plain View, so it is stored without a cast.
        target.mGuideView = view;
        view = finder.findRequiredView(source, R.id.guide_check_box, "field 'mGuideCheckBox'");
        target.mGuideCheckBox = finder.castView(view, R.id.guide_check_box, "field 'mGuideCheckBox'");
        // onPlayBtnClick reads the player created in initView, which runs after binding in
        // onCreate.
        view = finder.findRequiredView(source, R.id.bullet_time_play_btn, "field 'mPlayBtn' and method 'onPlayBtnClick'");
        target.mPlayBtn = finder.castView(view, R.id.bullet_time_play_btn, "field 'mPlayBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayBtnClick();
            }
        });
        // These guide views are bound only for clicks. No field keeps them, so unbind has nothing
        // to clear for them.
        view = finder.findRequiredView(source, R.id.guide_close, "method 'onCloseGuideBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseGuideBtn();
            }
        });
        // onGuideSureClick reads mGuideCheckBox, which bind assigned earlier in this method.
        view = finder.findRequiredView(source, R.id.guide_sure, "method 'onGuideSureClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGuideSureClick();
            }
        });
        view = finder.findRequiredView(source, R.id.bullet_time_guide_video_text, "method 'onWatchVideoTextClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWatchVideoTextClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mBackBtn = null;
        target.mTitleView = null;
        target.mPlayerContainer = null;
        target.mProgressText = null;
        target.mSeekBar = null;
        target.mSmootherPromptView = null;
        target.mSpeedGroupView = null;
        target.mSpeedFastedBtn = null;
        target.mSpeedFastBtn = null;
        target.mSpeedNormalBtn = null;
        target.mSpeedSlowBtn = null;
        target.mFilterBtn = null;
        target.mEditBtn = null;
        target.mScreenShotBtn = null;
        target.mDeleteBtn = null;
        target.mDownloadBtn = null;
        target.mExportBtn = null;
        target.mGudieImage = null;
        target.mGuideView = null;
        target.mGuideCheckBox = null;
        // The activity's onVideoPlaying and onVideoPaused callbacks check mPlayBtn for null,
        // because a callback posted to the UI thread can run after this line.
        target.mPlayBtn = null;
    }
}
