/*
 * Lets the user pick a live broadcast start time, or an optional end time, and returns it as epoch
 * milliseconds in the "time" result extra. onCreate reads the mode and any existing times from the
 * intent, then chooses the working time and the lower bound minTime. The date and time pickers
 * change the shared Time object in place, and setDate and setTime redraw the two labels from it.
 * confirm checks the chosen time against minTime before returning it.
 */
package com.melsatra.insta360one.ui.live;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@LayoutId(R.layout.activity_live_time)
public class LiveTimeActivity extends BaseActivity {

    @Bind(R.id.switcher)
    SwitchCompat switcher;
    @Bind(R.id.live_time_title)
    TextView timeTitle;
    @Bind(R.id.set_youtube_end_time)
    RelativeLayout endTimeLayout;
    @Bind(R.id.ll_youtube_end_time)
    LinearLayout endTimeContent;
    @Bind(R.id.tv_live_date)
    TextView tvDate;
    @Bind(R.id.tv_live_hour_minute)
    TextView tvTime;
    /**
     * True for start-time mode and false for end-time mode. It comes from the "start" extra and
     * decides which rows show and how confirm behaves.
     */
    private boolean isStartOrEnd;
    /**
     * The moment being edited. Null means nothing has been picked yet: the labels then show
     * default text and confirm closes without a result.
     */
    private Time time;
    /**
     * Lower bound for an accepted time. It is now in start mode, and the start time (or now, if
     * none) in end mode.
     */
    private Time minTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used directly, so the launching intent must carry extras. A missing long
        // extra reads as 0, which means "not set" everywhere below.
        isStartOrEnd = getIntent().getExtras().getBoolean("start");
        long startTime = getIntent().getExtras().getLong("startTime");
        long endTime = getIntent().getExtras().getLong("endTime");
        minTime = new Time();
        if (isStartOrEnd) {
            endTimeLayout.setVisibility(View.GONE);
            // With no start time yet, time stays null and the label shows the default text.
            if (startTime == 0) {
                minTime.setToNow();
            } else {
                time = new Time();
                time.set(startTime);
                minTime.setToNow();
            }
        } else {
            // The listener is attached before setChecked below, so checking the switch from code
            // also runs it. It shows the end-time rows and fills in a default end time.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isStartOrEnd) {
                        endTimeContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        if (isChecked) {
                            // default end time: one hour after the minimum time
                            time = new Time();
                            // For a start at 10:00 the default end is 11:00, because 3600000 ms is
                            // one hour.
                            time.set(minTime.toMillis(false) + 3600000L);
                            setDate();
                            setTime();
                        }
                    }
                }
            });
            endTimeLayout.setVisibility(View.VISIBLE);
            switcher.setChecked(endTime != 0);
            endTimeContent.setVisibility(endTime == 0 ? View.GONE : View.VISIBLE);
            if (startTime == 0) {
                minTime.setToNow();
            } else {
                minTime.set(startTime);
            }
            // This runs after setChecked, so a saved end time replaces any default the listener
            // wrote before minTime was given its value.
            if (endTime != 0) {
                time = new Time();
                time.set(endTime);
            }
        }
        setDate();
        setTime();
        if (isStartOrEnd) {
            timeTitle.setText(getString(R.string.youtube_start_time));
        } else {
            timeTitle.setText(getString(R.string.youtube_end_time));
        }
    }

    /**
     * Uses a medium date format in Chinese when the app language is simplified Chinese and in
     * English otherwise, whatever the device locale is.
     */
    private void setDate() {
        if (time == null) {
            tvDate.setText(getString(R.string.youtube_start_time_default));
        } else {
            Date date = new Date(time.toMillis(false));
            String dateStr;
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINESE).format(date);
            } else {
                dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date);
            }
            tvDate.setText(dateStr);
        }

    }

    /**
     * Makes the same language choice as setDate but with a short time format; the label is empty
     * while time is null.
     */
    private void setTime() {
        if (time == null) {
            tvTime.setText("");
        } else {
            Date date = new Date(time.toMillis(false));
            String timeStr;
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                timeStr = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINESE).format(date);
            } else {
                timeStr = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH).format(date);

            }
            tvTime.setText(timeStr);
        }
    }

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.live_time_confirm)
    public void confirm() {
        // In end mode an unchecked switch means no end time, which is returned as 0.
        if (!isStartOrEnd && !switcher.isChecked()) {
            setResult(RESULT_OK, getIntent().putExtra("time", 0l));
            finish();
        } else {
            // The floor is raised to the current moment when it lies in the past, so in end mode a
            // future start time stays the bound.
            Time now = new Time();
            now.setToNow();
            if (now.after(minTime)) {
                minTime.set(now);
            }
            // Nothing was picked, so the activity closes without setResult and the caller gets no
            // time.
            if (time == null) {
                finish();
            } else if (time.after(minTime)) {
                setResult(RESULT_OK, getIntent().putExtra("time", time.toMillis(false)));
                finish();
            } else {
                showToast(new AirToast().setInfoText(R.string.time_before_current_error).setType(AirToast.Type.Error));
            }
        }
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    @OnClick(R.id.rl_live_date)
    public void selectData() {
        // Opening a picker with no value yet starts it from the current moment.
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change and hour and minute are kept, so the two pickers
                // together build a single moment.
                time.year = year;
                time.month = month;
                time.monthDay = dayOfMonth;
                setDate();
            }
        }, time.year, time.month, time.monthDay);
        Time now = new Time();
        now.setToNow();
        // Earlier days can't be picked, but earlier hours of today still can; confirm rejects
        // those.
        datePickerDialog.getDatePicker().setMinDate(now.toMillis(false));
        datePickerDialog.show();
    }

    @OnClick(R.id.rl_hour_minute)
    public void selectTime() {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time.hour = hourOfDay;
                time.minute = minute;
                setTime();
            }
        }, time.hour, time.minute, true);
        timePickerDialog.show();
    }
}
