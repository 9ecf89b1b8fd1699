/*
 * Builds a centred row of framework NumberPicker wheels, each followed by an optional label, for
 * the subclasses. Text size, focus colour, divider, wrap and weight are read when a wheel is
 * added, so they must be set before the view is made.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.qqtheme.framework.popup.ConfirmPopup;

/**
 * Stand-in for AndroidPicker 1.5's WheelPicker (not served): its wheels are the framework's
 * NumberPicker, which shows three rows and takes text size, colour and divider from API 29 on.
 */
public abstract class WheelPicker extends ConfirmPopup {
    private int textSize = 16;
    private int textColorFocus = 0xFF0288CE;
    private boolean dividerVisible = true;
    private boolean cycleDisable = true;
    private boolean useWeight = true;

    public WheelPicker(Activity activity) {
        super(activity);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColorFocus, int textColorNormal) {
        this.textColorFocus = textColorFocus;
    }

    public void setDividerColor(int dividerColor) {
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /** The rows shown on each side of the selection; NumberPicker always shows one. */
    public void setOffset(int offset) {
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    protected LinearLayout makeWheelRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    protected NumberPicker addWheel(LinearLayout row, int min, int max, int value, String[] displayed) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(displayed);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(!cycleDisable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
            wheel.setTextColor(textColorFocus);
            if (!dividerVisible) {
                wheel.setSelectionDividerHeight(0);
            }
        }
        row.addView(wheel, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    protected void addLabel(LinearLayout row, String label) {
        if (label == null || label.isEmpty()) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText(label);
        view.setTextSize(textSize);
        view.setTextColor(textColorFocus);
        row.addView(view);
    }
}
