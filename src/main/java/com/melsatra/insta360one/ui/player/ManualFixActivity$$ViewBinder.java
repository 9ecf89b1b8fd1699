/*
 * Binds three views from the source by id into the target's fields, failing if any is missing. The
 * done view also gets a debounced click listener that calls onDoneButtonClick. unbind clears the
 * same three fields so the target no longer holds the views.
 */
package com.melsatra.insta360one.ui.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ManualFixActivity$$ViewBinder<T extends ManualFixActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manual_fix_player_container, "field 'mManualFixPlayerContainer'");
    target.mManualFixPlayerContainer = finder.castView(view, R.id.manual_fix_player_container, "field 'mManualFixPlayerContainer'");
    view = finder.findRequiredView(source, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
    target.mAngleWheelView = finder.castView(view, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
    // The description string names both the field and the method, because this one view serves as
    // a bound field and as a click source.
    view = finder.findRequiredView(source, R.id.manual_fix_done, "field 'mDoneTextView' and method 'onDoneButtonClick'");
    target.mDoneTextView = finder.castView(view, R.id.manual_fix_done, "field 'mDoneTextView'");
    // A debounced listener is used so that rapid repeated taps do not call onDoneButtonClick
    // several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mManualFixPlayerContainer = null;
    target.mAngleWheelView = null;
    target.mDoneTextView = null;
  }
}
