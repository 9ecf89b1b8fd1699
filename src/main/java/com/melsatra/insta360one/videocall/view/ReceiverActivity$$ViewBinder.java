/*
 * Wires the receiver call screen's layout views into ReceiverActivity's fields and routes their
 * clicks to its handler methods. bind looks up each view by resource id in the source, casts it to
 * the field's type, and attaches a debouncing listener to the clickable ones. unbind later clears
 * the same fields. bind must run after the layout is inflated, because every lookup is required.
 */
package com.melsatra.insta360one.videocall.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ReceiverActivity$$ViewBinder<T extends ReceiverActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted text names the
    // member in that error. A missing or renamed layout id therefore fails at bind time rather
    // than showing up later as a null field.
    view = finder.findRequiredView(source, R.id.video_call_tip_container, "field 'mTipContainer'");
    // castView converts the found View to the declared field type, so a layout element of the
    // wrong widget class is reported here too.
    target.mTipContainer = finder.castView(view, R.id.video_call_tip_container, "field 'mTipContainer'");
    view = finder.findRequiredView(source, R.id.video_call_tip_text, "field 'mTipText'");
    target.mTipText = finder.castView(view, R.id.video_call_tip_text, "field 'mTipText'");
    view = finder.findRequiredView(source, R.id.video_call_360_guide_container, "field 'm360Guide' and method 'clickGuideImage'");
    target.m360Guide = finder.castView(view, R.id.video_call_360_guide_container, "field 'm360Guide'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one's
    // handling has been released. A fast double tap therefore calls clickGuideImage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGuideImage();
      }
    });
    view = finder.findRequiredView(source, R.id.video_call_visual_mode, "field 'mVisualImage' and method 'clickVisualModeBtn'");
    target.mVisualImage = finder.castView(view, R.id.video_call_visual_mode, "field 'mVisualImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVisualModeBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.video_call_camera, "field 'mCameraImage' and method 'clickCameraBtn'");
    target.mCameraImage = finder.castView(view, R.id.video_call_camera, "field 'mCameraImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCameraBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.video_call_control_container, "field 'mControllerBar'");
    target.mControllerBar = finder.castView(view, R.id.video_call_control_container, "field 'mControllerBar'");
    view = finder.findRequiredView(source, R.id.video_call_end_container, "field 'mFinishTipContainer'");
    target.mFinishTipContainer = finder.castView(view, R.id.video_call_end_container, "field 'mFinishTipContainer'");
    view = finder.findRequiredView(source, R.id.video_call_end_duration, "field 'mDurationText'");
    target.mDurationText = finder.castView(view, R.id.video_call_end_duration, "field 'mDurationText'");
    view = finder.findRequiredView(source, R.id.video_call_full_screen_frame, "field 'mFullScreenChatFrame'");
    target.mFullScreenChatFrame = finder.castView(view, R.id.video_call_full_screen_frame, "field 'mFullScreenChatFrame'");
    // This is the only frame that is clickable; the full-screen frame gets a field but no
    // listener.
    view = finder.findRequiredView(source, R.id.video_call_small_frame, "field 'mSmallChatFrame' and method 'clickSmallFrame'");
    target.mSmallChatFrame = finder.castView(view, R.id.video_call_small_frame, "field 'mSmallChatFrame'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSmallFrame();
      }
    });
    // The hangup button has a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.video_call_hangup, "method 'clickHangupBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHangupBtn();
      }
    });
  }

  /**
   * Nulls each of the ten fields set in bind, while the click listeners stay attached to their
   * views. Afterward the null checks in updateTips and updateGuideView turn those methods into
   * no-ops.
   */
  @Override
  public void unbind(T target) {
    target.mTipContainer = null;
    target.mTipText = null;
    target.m360Guide = null;
    target.mVisualImage = null;
    target.mCameraImage = null;
    target.mControllerBar = null;
    target.mFinishTipContainer = null;
    target.mDurationText = null;
    target.mFullScreenChatFrame = null;
    target.mSmallChatFrame = null;
  }
}
