/*
 * Connects the stitch-correction screen's layout to its fields: bind looks up each of nine views
 * by resource id in the given source, casts it to the field's type and stores it on the target,
 * and unbind clears the same nine fields back to null. Only the capture button gets a listener,
 * and its clicks are forwarded through a debouncing listener to the target's capture handler. bind
 * has to run after the layout exists and before the target touches any of these fields.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

/**
 * The type parameter is bounded by the activity, so subclasses can share this binder; fields are
 * assigned directly, so they cannot be private in the activity.
 */
public class SettingStitchActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingStitchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from the source; the
    // quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.setting_stitch_player_container, "field 'mPlayerContainer'");
    target.mPlayerContainer = finder.castView(view, R.id.setting_stitch_player_container, "field 'mPlayerContainer'");
    view = finder.findRequiredView(source, R.id.setting_stitch_guide_image, "field 'mGuideImage'");
    target.mGuideImage = finder.castView(view, R.id.setting_stitch_guide_image, "field 'mGuideImage'");
    view = finder.findRequiredView(source, R.id.setting_stitch_guide_text, "field 'mGuideText'");
    target.mGuideText = finder.castView(view, R.id.setting_stitch_guide_text, "field 'mGuideText'");
    view = finder.findRequiredView(source, R.id.setting_stitch_capture, "field 'mCapture' and method 'onStitchCaptureClicked'");
    target.mCapture = finder.castView(view, R.id.setting_stitch_capture, "field 'mCapture'");
    // The listener goes on the found view itself; the debouncing base class filters rapid repeat
    // clicks, so a double tap does not start two captures together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStitchCaptureClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_stitch_apply_container, "field 'mApplyContainer'");
    target.mApplyContainer = finder.castView(view, R.id.setting_stitch_apply_container, "field 'mApplyContainer'");
    view = finder.findRequiredView(source, R.id.setting_stitch_apply_cancel, "field 'mApplyCancel'");
    target.mApplyCancel = finder.castView(view, R.id.setting_stitch_apply_cancel, "field 'mApplyCancel'");
    view = finder.findRequiredView(source, R.id.setting_stitch_apply_sure, "field 'mApplySure'");
    target.mApplySure = finder.castView(view, R.id.setting_stitch_apply_sure, "field 'mApplySure'");
    view = finder.findRequiredView(source, R.id.setting_stitch_switch_offset, "field 'mSwitchOffset'");
    target.mSwitchOffset = finder.castView(view, R.id.setting_stitch_switch_offset, "field 'mSwitchOffset'");
    view = finder.findRequiredView(source, R.id.setting_stitch_desc, "field 'mStitchDesc'");
    target.mStitchDesc = finder.castView(view, R.id.setting_stitch_desc, "field 'mStitchDesc'");
  }

  @Override
  public void unbind(T target) {
    // Drops the view references held by the target; the click listener set in bind stays attached
    // to the capture view.
    target.mPlayerContainer = null;
    target.mGuideImage = null;
    target.mGuideText = null;
    target.mCapture = null;
    target.mApplyContainer = null;
    target.mApplyCancel = null;
    target.mApplySure = null;
    target.mSwitchOffset = null;
    target.mStitchDesc = null;
  }
}
