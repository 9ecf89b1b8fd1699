/*
 * Connects FreeCapturePreviewActivity's fields to views in its layout and attaches its click
 * handlers. bind looks up each id through the Finder with findRequiredView, which fails when the
 * view is missing, then casts it to the field's type. For the go-back, save and play views it also
 * installs a listener that forwards to onGobackClicked, onSaveClicked or onClickPlayPauseBtn.
 * unbind sets the same nine fields back to null.
 */
package com.melsatra.insta360one.mvp.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class FreeCapturePreviewActivity$$ViewBinder<T extends com.melsatra.insta360one.mvp.view.FreeCapturePreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener is attached to the view that was just
    // found and cast.
    View view;
    // The quoted text describes the field and only appears in the error raised when the id is not
    // in the layout.
    view = finder.findRequiredView(source, R.id.free_capture_preview_loader_container, "field 'mFragmentContainer'");
    target.mFragmentContainer = finder.castView(view, R.id.free_capture_preview_loader_container, "field 'mFragmentContainer'");
    view = finder.findRequiredView(source, R.id.free_capture_preview_goback, "field 'mPreviewGoback' and method 'onGobackClicked'");
    target.mPreviewGoback = finder.castView(view, R.id.free_capture_preview_goback, "field 'mPreviewGoback'");
    // The debouncing listener ignores further clicks until the current one has been dispatched, so
    // a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGobackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.free_capture_preview_tv_save, "field 'mPreviewTvSave' and method 'onSaveClicked'");
    target.mPreviewTvSave = finder.castView(view, R.id.free_capture_preview_tv_save, "field 'mPreviewTvSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.free_capture_preview_title_bar, "field 'mPreviewTitleBar'");
    target.mPreviewTitleBar = finder.castView(view, R.id.free_capture_preview_title_bar, "field 'mPreviewTitleBar'");
    view = finder.findRequiredView(source, R.id.free_capture_preview_fc_seekbar, "field 'mPreviewFcSeekbar'");
    target.mPreviewFcSeekbar = finder.castView(view, R.id.free_capture_preview_fc_seekbar, "field 'mPreviewFcSeekbar'");
    view = finder.findRequiredView(source, R.id.video_edit_audio_seekbar, "field 'mAudioSeekbar'");
    target.mAudioSeekbar = finder.castView(view, R.id.video_edit_audio_seekbar, "field 'mAudioSeekbar'");
    view = finder.findRequiredView(source, R.id.free_capture_preview_audio_mixture, "field 'mAudioMixture'");
    target.mAudioMixture = finder.castView(view, R.id.free_capture_preview_audio_mixture, "field 'mAudioMixture'");
    view = finder.findRequiredView(source, R.id.free_capture_progress_time, "field 'mProgressText'");
    target.mProgressText = finder.castView(view, R.id.free_capture_progress_time, "field 'mProgressText'");
    view = finder.findRequiredView(source, R.id.free_capture_play_btn, "field 'mPlayBtn' and method 'onClickPlayPauseBtn'");
    target.mPlayBtn = finder.castView(view, R.id.free_capture_play_btn, "field 'mPlayBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayPauseBtn();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views. Because mPlayBtn can end
   * up null, the activity's player callbacks check it before use.
   */
  @Override
  public void unbind(T target) {
    target.mFragmentContainer = null;
    target.mPreviewGoback = null;
    target.mPreviewTvSave = null;
    target.mPreviewTitleBar = null;
    target.mPreviewFcSeekbar = null;
    target.mAudioSeekbar = null;
    target.mAudioMixture = null;
    target.mProgressText = null;
    target.mPlayBtn = null;
  }
}
