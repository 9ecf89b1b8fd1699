/*
 * Holds an hour range and a minute range and clamps the selection into them when the view is
 * built.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Stand-in for AndroidPicker 1.5's TimePicker (not served): an hour wheel and a minute wheel
 * within a start and end time; hour and minute are read back as two digits.
 */
public class TimePicker extends WheelPicker {
    public static final int HOUR_12 = 4;

    private int startHour;
    private int startMinute = 0;
    private int endHour;
    private int endMinute = 59;
    private int selectedHour;
    private int selectedMinute;
    private String hourLabel;
    private String minuteLabel;
    private NumberPicker minuteWheel;

    public TimePicker(Activity activity, int mode) {
        super(activity);
        startHour = mode == HOUR_12 ? 1 : 0;
        endHour = mode == HOUR_12 ? 12 : 23;
        selectedHour = startHour;
    }

    public void setRangeStart(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public void setRangeEnd(int endHour, int endMinute) {
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    public String getSelectedHour() {
        return twoDigits(selectedHour);
    }

    public String getSelectedMinute() {
        return twoDigits(selectedMinute);
    }

    @Override
    protected View makeCenterView() {
        selectedHour = Math.max(startHour, Math.min(endHour, selectedHour));
        LinearLayout row = makeWheelRow();
        NumberPicker hourWheel = addWheel(row, startHour, endHour, selectedHour, null);
        hourWheel.setFormatter(TWO_DIGITS);
        addLabel(row, hourLabel);
        minuteWheel = addWheel(row, 0, 59, 0, null);
        minuteWheel.setFormatter(TWO_DIGITS);
        addLabel(row, minuteLabel);
        updateMinuteRange();
        hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHour = newVal;
                updateMinuteRange();
            }
        });
        minuteWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMinute = newVal;
            }
        });
        return row;
    }

    /** The first hour starts at the start minute and the last hour ends at the end minute. */
    private void updateMinuteRange() {
        int min = selectedHour == startHour ? startMinute : 0;
        int max = selectedHour == endHour ? endMinute : 59;
        selectedMinute = Math.max(min, Math.min(max, selectedMinute));
        minuteWheel.setMinValue(min);
        minuteWheel.setMaxValue(max);
        minuteWheel.setValue(selectedMinute);
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return twoDigits(value);
        }
    };
}
