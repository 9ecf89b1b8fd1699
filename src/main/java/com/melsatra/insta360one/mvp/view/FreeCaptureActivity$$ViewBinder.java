/*
 * Binds the free-capture activity's layout views to its fields and its click handlers, and later
 * clears those fields. bind finds each required view by id in the source through the Finder, casts
 * it to the field's type and stores it on the target. Views with a handler also get a
 * DebouncingOnClickListener that forwards the click to the matching method on the target. unbind
 * nulls each field that bind set, so the fields can only be read between the two calls. The
 * description string passed with each lookup names the field or method that needed the view.
 */
package com.melsatra.insta360one.mvp.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.AirSpeedView;
import com.melsatra.insta360one.ui.view.CoverView;
import com.melsatra.insta360one.ui.view.FCControlBar;
import com.melsatra.insta360one.ui.view.FCSeekBar;
import com.melsatra.insta360one.ui.view.TrackView;

/**
 * Typed on the activity or any subclass of it, so the binder writes straight into the
 * package-visible fields and calls the handler methods declared there.
 */
public class FreeCaptureActivity$$ViewBinder<T extends com.melsatra.insta360one.mvp.view.FreeCaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each lookup uses findRequiredView, so a layout that
    // lacks any of these ids makes binding fail instead of leaving a field null.
    View view;
    // Lookup and cast are two steps. findRequiredView checks that the view exists, and castView
    // checks that it matches the field's declared type, here FrameLayout, failing with the same
    // description if it does not.
    view = finder.findRequiredView(source, R.id.freeCapture_fragment_container, "field 'mFragmentContainer'");
    target.mFragmentContainer = (FrameLayout) finder.castView(view, R.id.freeCapture_fragment_container, "field 'mFragmentContainer'");
    view = finder.findRequiredView(source, R.id.freeCapture_coverview, "field 'mCoverView'");
    target.mCoverView = (CoverView) finder.castView(view, R.id.freeCapture_coverview, "field 'mCoverView'");
    view = finder.findRequiredView(source, R.id.freeCapture_trackview, "field 'mTrackView'");
    target.mTrackView = (TrackView) finder.castView(view, R.id.freeCapture_trackview, "field 'mTrackView'");
    // The description names both the field and the click method, because this one view feeds both.
    view = finder.findRequiredView(source, R.id.freeCapture_btn_goback, "field 'mBtnGoBack' and method 'onBtnGoBackClicked'");
    target.mBtnGoBack = (ImageView) finder.castView(view, R.id.freeCapture_btn_goback, "field 'mBtnGoBack'");
    // The debouncing listener from the library drops a click that follows another too quickly, so
    // a rapid double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final parameter captured by the listener, so the click always reaches the
        // activity instance that was bound here.
        target.onBtnGoBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_change_rate, "field 'mBtnChangeRate' and method 'onBtnChangeRateClicked'");
    target.mBtnChangeRate = (Button) finder.castView(view, R.id.freeCapture_btn_change_rate, "field 'mBtnChangeRate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnChangeRateClicked();
      }
    });
    // The two music radio buttons call different handler methods, but both of those methods in the
    // activity send the presenter the same request.
    view = finder.findRequiredView(source, R.id.freeCapture_btn_voice_none, "field 'mBtnMusic1' and method 'onBtnVoiceNoneClicked'");
    target.mBtnMusic1 = (RadioButton) finder.castView(view, R.id.freeCapture_btn_voice_none, "field 'mBtnMusic1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnVoiceNoneClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_voice, "field 'mBtnMusic2' and method 'onBtnVoiceClicked'");
    target.mBtnMusic2 = (RadioButton) finder.castView(view, R.id.freeCapture_btn_voice, "field 'mBtnMusic2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnVoiceClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_preview, "field 'mBtnPreview' and method 'onBtnPreviewClicked'");
    target.mBtnPreview = (Button) finder.castView(view, R.id.freeCapture_btn_preview, "field 'mBtnPreview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPreviewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_auto_track, "field 'mBtnAutoTrack' and method 'onBtnAutoTrackClicked'");
    target.mBtnAutoTrack = (RadioButton) finder.castView(view, R.id.freeCapture_btn_auto_track, "field 'mBtnAutoTrack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAutoTrackClicked();
      }
    });
    // The two time displays are bound only as fields and get no click handler.
    view = finder.findRequiredView(source, R.id.freeCapture_tv_time, "field 'mBtnTimeShow'");
    target.mBtnTimeShow = (RadioButton) finder.castView(view, R.id.freeCapture_tv_time, "field 'mBtnTimeShow'");
    view = finder.findRequiredView(source, R.id.freeCapture_tv_time2, "field 'mBtnTimeShow2'");
    target.mBtnTimeShow2 = (RadioButton) finder.castView(view, R.id.freeCapture_tv_time2, "field 'mBtnTimeShow2'");
    view = finder.findRequiredView(source, R.id.freeCapture_layout_toolbar, "field 'mLayoutToolBar'");
    target.mLayoutToolBar = (RelativeLayout) finder.castView(view, R.id.freeCapture_layout_toolbar, "field 'mLayoutToolBar'");
    view = finder.findRequiredView(source, R.id.freeCapture_fc_seekbar, "field 'mFCSeekBar'");
    target.mFCSeekBar = (FCSeekBar) finder.castView(view, R.id.freeCapture_fc_seekbar, "field 'mFCSeekBar'");
    view = finder.findRequiredView(source, R.id.freeCapture_fc_controlbar, "field 'mFcControlBar'");
    target.mFcControlBar = (FCControlBar) finder.castView(view, R.id.freeCapture_fc_controlbar, "field 'mFcControlBar'");
    view = finder.findRequiredView(source, R.id.freeCapture_btn_delete_section, "field 'mBtnDeleteSection' and method 'onBtnDeleteSectionClicked'");
    target.mBtnDeleteSection = (Button) finder.castView(view, R.id.freeCapture_btn_delete_section, "field 'mBtnDeleteSection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDeleteSectionClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_play, "field 'mBtnPlay' and method 'onBtnPlayClicked'");
    target.mBtnPlay = (Button) finder.castView(view, R.id.freeCapture_btn_play, "field 'mBtnPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPlayClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.freeCapture_btn_track_capture, "field 'mBtnTrackCapture' and method 'onBtnTrackCaptureClicked'");
    target.mBtnTrackCapture = (Button) finder.castView(view, R.id.freeCapture_btn_track_capture, "field 'mBtnTrackCapture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTrackCaptureClicked();
      }
    });
    // The tips text and the toast layout that holds it are bound separately. The activity sets the
    // text on one and shows or hides the other.
    view = finder.findRequiredView(source, R.id.freeCapture_tv_tips, "field 'mTvTips'");
    target.mTvTips = (TextView) finder.castView(view, R.id.freeCapture_tv_tips, "field 'mTvTips'");
    view = finder.findRequiredView(source, R.id.freeCapture_layout_toast, "field 'mToastView'");
    target.mToastView = (LinearLayout) finder.castView(view, R.id.freeCapture_layout_toast, "field 'mToastView'");
    view = finder.findRequiredView(source, R.id.freeCapture_speedview, "field 'mSpeedView'");
    target.mSpeedView = (AirSpeedView) finder.castView(view, R.id.freeCapture_speedview, "field 'mSpeedView'");
    view = finder.findRequiredView(source, R.id.guide_check_box, "field 'mGuideCheckBox'");
    target.mGuideCheckBox = (CheckBox) finder.castView(view, R.id.guide_check_box, "field 'mGuideCheckBox'");
    // The guide container is stored as a plain View, so it needs no castView step.
    view = finder.findRequiredView(source, R.id.free_capture_guide, "field 'mGuideView'");
    target.mGuideView = view;
    view = finder.findRequiredView(source, R.id.guide_text, "field 'mGuideText'");
    target.mGuideText = (TextView) finder.castView(view, R.id.guide_text, "field 'mGuideText'");
    // The close, confirm and video views of the guide get only click handlers and no fields, which
    // is why unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.guide_close, "method 'onGuideCloseBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideCloseBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.guide_sure, "method 'onClicGuideSureBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicGuideSureBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.guide_video_image, "method 'onClickGuideVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGuideVideo();
      }
    });
  }

  /**
   * unbind clears only the fields. The click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order they were bound, and each has a matching assignment
    // in bind.
    target.mFragmentContainer = null;
    target.mCoverView = null;
    target.mTrackView = null;
    target.mBtnGoBack = null;
    target.mBtnChangeRate = null;
    target.mBtnMusic1 = null;
    target.mBtnMusic2 = null;
    target.mBtnPreview = null;
    target.mBtnAutoTrack = null;
    target.mBtnTimeShow = null;
    target.mBtnTimeShow2 = null;
    target.mLayoutToolBar = null;
    target.mFCSeekBar = null;
    target.mFcControlBar = null;
    target.mBtnDeleteSection = null;
    target.mBtnPlay = null;
    target.mBtnTrackCapture = null;
    target.mTvTips = null;
    target.mToastView = null;
    target.mSpeedView = null;
    target.mGuideCheckBox = null;
    target.mGuideView = null;
    target.mGuideText = null;
  }
}
