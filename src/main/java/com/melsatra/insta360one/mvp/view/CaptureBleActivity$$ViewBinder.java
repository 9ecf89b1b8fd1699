/*
 * Connects each view field of CaptureBleActivity to its widget in the inflated layout, and later
 * clears those references. ButterKnife calls bind with a Finder and a source to search. For each
 * field, the binder looks the view up by its resource id, casts it to the field's declared type
 * and writes it straight into the activity's package-private field. unbind sets the same fields
 * back to null, so both methods must list the same fields, and the ids here must match the @Bind
 * annotations on the activity.
 */
package com.melsatra.insta360one.mvp.view;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

/**
 * T is bounded to CaptureBleActivity so the binder can write the activity's fields directly. The
 * class sits in the same package because those fields have no access modifier and are therefore
 * package-private.
 */
public class CaptureBleActivity$$ViewBinder<T extends CaptureBleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each lookup overwrites it before its cast, so the
    // order of the pairs below does not matter.
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from source.
    // A layout missing any of these ids therefore makes binding fail at once instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.capture_ble_count_down_view, "field 'mCaptureCountDownView'");
    // castView converts the found View to the field's declared type, here CountDownView, and uses
    // the same description in its error if the layout holds a widget of another type.
    target.mCaptureCountDownView = finder.castView(view, R.id.capture_ble_count_down_view, "field 'mCaptureCountDownView'");
    view = finder.findRequiredView(source, R.id.capture_ble_header_bar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.capture_ble_header_bar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.capture_ble_back, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.capture_ble_back, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.capture_ble_header_bar_battery, "field 'mIvBattery'");
    target.mIvBattery = finder.castView(view, R.id.capture_ble_header_bar_battery, "field 'mIvBattery'");
    view = finder.findRequiredView(source, R.id.capture_ble_problem, "field 'mIvProblem'");
    target.mIvProblem = finder.castView(view, R.id.capture_ble_problem, "field 'mIvProblem'");
    view = finder.findRequiredView(source, R.id.capture_ble_animation_dot, "field 'mIvAnimationDot'");
    target.mIvAnimationDot = finder.castView(view, R.id.capture_ble_animation_dot, "field 'mIvAnimationDot'");
    view = finder.findRequiredView(source, R.id.capture_ble_desc, "field 'mTvDesc'");
    target.mTvDesc = finder.castView(view, R.id.capture_ble_desc, "field 'mTvDesc'");
    view = finder.findRequiredView(source, R.id.capture_ble_control_header, "field 'mFlControlHeader'");
    target.mFlControlHeader = finder.castView(view, R.id.capture_ble_control_header, "field 'mFlControlHeader'");
    view = finder.findRequiredView(source, R.id.capture_ble_mode_panel, "field 'mRgModePanel'");
    target.mRgModePanel = finder.castView(view, R.id.capture_ble_mode_panel, "field 'mRgModePanel'");
    view = finder.findRequiredView(source, R.id.capture_ble_mode_capture, "field 'mRbModeCapture'");
    target.mRbModeCapture = finder.castView(view, R.id.capture_ble_mode_capture, "field 'mRbModeCapture'");
    view = finder.findRequiredView(source, R.id.capture_ble_mode_record, "field 'mRbModeRecord'");
    target.mRbModeRecord = finder.castView(view, R.id.capture_ble_mode_record, "field 'mRbModeRecord'");
    view = finder.findRequiredView(source, R.id.capture_ble_mode_time_lapse, "field 'mRbModeTimeLapse'");
    target.mRbModeTimeLapse = finder.castView(view, R.id.capture_ble_mode_time_lapse, "field 'mRbModeTimeLapse'");
    view = finder.findRequiredView(source, R.id.capture_ble_mode_interval_shooting, "field 'mRbModeIntervalShooting'");
    target.mRbModeIntervalShooting = finder.castView(view, R.id.capture_ble_mode_interval_shooting, "field 'mRbModeIntervalShooting'");
    // The three mode separators are declared as plain View, so the found view is assigned without
    // castView.
    view = finder.findRequiredView(source, R.id.capture_ble_mode_line_one, "field 'mModeLineOne'");
    target.mModeLineOne = view;
    view = finder.findRequiredView(source, R.id.capture_ble_mode_line_two, "field 'mModeLineTwo'");
    target.mModeLineTwo = view;
    view = finder.findRequiredView(source, R.id.capture_ble_mode_line_three, "field 'mModeLineThree'");
    target.mModeLineThree = view;
    view = finder.findRequiredView(source, R.id.capture_ble_total_time_container, "field 'mLlTotalTimeContainer'");
    target.mLlTotalTimeContainer = finder.castView(view, R.id.capture_ble_total_time_container, "field 'mLlTotalTimeContainer'");
    view = finder.findRequiredView(source, R.id.capture_ble_total_time, "field 'mTvTotalTime'");
    target.mTvTotalTime = finder.castView(view, R.id.capture_ble_total_time, "field 'mTvTotalTime'");
    // Plain View field, assigned without a cast like the mode separators; the interval separator
    // below is handled the same way.
    view = finder.findRequiredView(source, R.id.capture_ble_total_time_line, "field 'mVTotalTimeLine'");
    target.mVTotalTimeLine = view;
    view = finder.findRequiredView(source, R.id.capture_ble_interval_container, "field 'mLlIntervalContainer'");
    target.mLlIntervalContainer = finder.castView(view, R.id.capture_ble_interval_container, "field 'mLlIntervalContainer'");
    view = finder.findRequiredView(source, R.id.capture_ble_interval, "field 'mTvInterval'");
    target.mTvInterval = finder.castView(view, R.id.capture_ble_interval, "field 'mTvInterval'");
    view = finder.findRequiredView(source, R.id.capture_ble_interval_line, "field 'mVIntervalLine'");
    target.mVIntervalLine = view;
    view = finder.findRequiredView(source, R.id.capture_ble_timelapse_explanation, "field 'mTvTimelapseExplation'");
    target.mTvTimelapseExplation = finder.castView(view, R.id.capture_ble_timelapse_explanation, "field 'mTvTimelapseExplation'");
    view = finder.findRequiredView(source, R.id.capture_ble_time_counter, "field 'mTvTimeCounter'");
    target.mTvTimeCounter = finder.castView(view, R.id.capture_ble_time_counter, "field 'mTvTimeCounter'");
    // mBtnShutter is declared as Button and mCbSetting as CheckBox in the activity, and castView
    // checks the found widgets against those types.
    view = finder.findRequiredView(source, R.id.capture_ble_shutter, "field 'mBtnShutter'");
    target.mBtnShutter = finder.castView(view, R.id.capture_ble_shutter, "field 'mBtnShutter'");
    view = finder.findRequiredView(source, R.id.capture_ble_setting, "field 'mCbSetting'");
    target.mCbSetting = finder.castView(view, R.id.capture_ble_setting, "field 'mCbSetting'");
    view = finder.findRequiredView(source, R.id.capture_ble_shutter_container, "field 'mLlShutterContainer'");
    target.mLlShutterContainer = finder.castView(view, R.id.capture_ble_shutter_container, "field 'mLlShutterContainer'");
  }

  /**
   * Releases every reference that bind set, in the same order, so the activity holds no views
   * after unbinding. Any field added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.mCaptureCountDownView = null;
    target.mHeaderBar = null;
    target.mIvBack = null;
    target.mIvBattery = null;
    target.mIvProblem = null;
    target.mIvAnimationDot = null;
    target.mTvDesc = null;
    target.mFlControlHeader = null;
    target.mRgModePanel = null;
    target.mRbModeCapture = null;
    target.mRbModeRecord = null;
    target.mRbModeTimeLapse = null;
    target.mRbModeIntervalShooting = null;
    target.mModeLineOne = null;
    target.mModeLineTwo = null;
    target.mModeLineThree = null;
    target.mLlTotalTimeContainer = null;
    target.mTvTotalTime = null;
    target.mVTotalTimeLine = null;
    target.mLlIntervalContainer = null;
    target.mTvInterval = null;
    target.mVIntervalLine = null;
    target.mTvTimelapseExplation = null;
    target.mTvTimeCounter = null;
    target.mBtnShutter = null;
    target.mCbSetting = null;
    target.mLlShutterContainer = null;
  }
}
