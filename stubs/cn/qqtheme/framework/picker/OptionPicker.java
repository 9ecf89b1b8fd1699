/*
 * Keeps the chosen index into a fixed item list, set from a matching item or from a single wheel
 * built by the base class.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

/** Stand-in for AndroidPicker 1.5's OptionPicker (not served): picks one of the given items. */
public class OptionPicker extends WheelPicker {
    private final String[] items;
    private int selectedIndex;
    private String label;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedItem(String item) {
        int index = Arrays.asList(items).indexOf(item);
        if (index >= 0) {
            selectedIndex = index;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        return items[selectedIndex];
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = makeWheelRow();
        NumberPicker wheel = addWheel(row, 0, items.length - 1, selectedIndex, items);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedIndex = newVal;
            }
        });
        addLabel(row, label);
        return row;
    }
}
