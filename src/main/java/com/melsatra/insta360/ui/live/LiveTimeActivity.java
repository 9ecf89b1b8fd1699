/*
 * Lets the user pick the start or the end moment of a scheduled live broadcast and returns it to
 * the caller as milliseconds in the "time" extra. The "start" extra chooses the mode: start mode
 * hides the end-time switch and bounds the choice by the current moment, while end mode shows a
 * switch that turns the end time on or off and bounds it by the passed start time. The date and
 * time pickers change the shared time field and refresh the two labels through setDate and
 * setTime. confirm then checks time against minTime before returning it.
 */
package com.melsatra.insta360.ui.live;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveTimeActivity extends FrameworksActivity {

    LinearLayout endTimeContent;
    RelativeLayout endTimeLayout;
    SwitchCompat switcher;

    /**
     * The chosen moment; null until the user picks something or a stored value is loaded, and the
     * labels show placeholder text while it is null.
     */
    private Time time;
    /**
     * True when picking the start time, false when picking the end time; read from the "start"
     * extra.
     */
    private boolean isStartOrEnd;
    /**
     * Lower bound that confirm requires the chosen time to be strictly after.
     */
    private Time minTime;
    TextView timeTitle;
    TextView tvDate;
    TextView tvTime;

    private void back() {
        finish();
    }

    private void confirm() {
        // Start mode always validates, and end mode validates only when the switch is on; with the
        // switch off, 0 is returned to mean no end time.
        if (isStartOrEnd || switcher.isChecked()) {
            // Raises the bound to the current moment when it lies in the past, so a time that was
            // valid when picked but has since passed is rejected.
            Time now = new Time();
            now.setToNow();
            if (now.after(minTime)) {
                minTime.set(now);
            }
            // With nothing picked the activity closes without setResult, so the caller receives
            // RESULT_CANCELED.
            if (time == null) {
                finish();
            } else {
                // Time.after is strict, so a moment equal to the bound is rejected as well.
                if (time.after(minTime)) {
                    // The extra is added to the launching intent, so the result also carries the
                    // extras the activity was started with.
                    setResult(RESULT_OK, getIntent().putExtra("time", time.toMillis(false)));
                    finish();
                } else {
                    showToast(new AirToast()
                            .setInfoText(R.string.time_before_current_error)
                            .setType(AirToast.Type.Error));
                }
            }
        } else {
            // 0 is the value for no end time, matching the endTime != 0 checks in onCreate when
            // the screen is opened again.
            setResult(RESULT_OK, getIntent().putExtra("time", 0l));
            finish();
        }
    }

    /**
     * Starts from now when nothing is chosen so the dialog opens on today. Earlier days are
     * blocked by the picker's minimum date, but the time of day is only checked later in confirm.
     */
    private void selectData() {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        DatePickerDialog dialog = new DatePickerDialog(LiveTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Only the date fields change; the hour and minute picked earlier are kept. Time
                // and DatePicker both count months from 0.
                time.year = year;
                time.month = month;
                time.monthDay = dayOfMonth;
                setDate();
            }
        }, time.year, time.month, time.monthDay);

        Time minDateTime = new Time();
        minDateTime.setToNow();
        dialog.getDatePicker().setMinDate(minDateTime.toMillis(false));
        dialog.show();
    }

    private void selectTime() {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        // Opens in 24-hour mode and changes only hour and minute, leaving the date and the seconds
        // of time as they were.
        TimePickerDialog dialog = new TimePickerDialog(LiveTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                time.hour = hourOfDay;
                time.minute = minute;
                setTime();
            }
        }, time.hour, time.minute, true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_time);

        ((TextView) findViewById(R.id.live_time_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.live_time_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        ((TextView) findViewById(R.id.activity_live_time_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.live_hour_minute));
        ((TextView) findViewById(R.id.activity_live_time_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.live_date));
        ((TextView) findViewById(R.id.activity_live_time_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.set_youtube_end_time));

        tvTime = ((TextView) findViewById(R.id.tv_live_hour_minute));
        switcher = (SwitchCompat) findViewById(R.id.switcher);
        timeTitle = (TextView) findViewById(R.id.live_time_title);
        tvDate = (TextView) findViewById(R.id.tv_live_date);
        endTimeLayout = (RelativeLayout) findViewById(R.id.set_youtube_end_time);
        endTimeContent = (LinearLayout) findViewById(R.id.ll_youtube_end_time);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.live_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.rl_live_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectData();
            }
        });
        findViewById(R.id.rl_hour_minute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });

        // getExtras() must not be null here. A missing "startTime" or "endTime" reads as 0, which
        // this code treats as unset.
        isStartOrEnd = getIntent().getExtras().getBoolean("start");
        long startTime = getIntent().getExtras().getLong("startTime");
        long endTime = getIntent().getExtras().getLong("endTime");

        minTime = new Time();
        // In start mode the bound is always now, and an existing start time is loaded so the
        // labels show it.
        if (isStartOrEnd) {
            endTimeLayout.setVisibility(View.GONE);
            if (startTime == 0l) {
                minTime.setToNow();
            } else {
                time = new Time();
                time.set(startTime);
                minTime.setToNow();
            }
        } else {
            // The listener is registered before setChecked below, so opening with an end time
            // fires it once; the endTime block that follows then replaces the time it built.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (!isStartOrEnd) {
                        endTimeContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        if (isChecked) {
                            time = new Time();
                            // The default end is one hour (3600000 ms) after the bound, so a start
                            // of 10:00 gives 11:00.
                            time.set(minTime.toMillis(false) + 3600000l);
                            setDate();
                            setTime();
                        }
                    }
                }
            });
            endTimeLayout.setVisibility(View.VISIBLE);
            // The switch and the date/time rows are both shown only when an end time already
            // exists.
            switcher.setChecked(endTime != 0l);
            endTimeContent.setVisibility(endTime != 0l ? View.VISIBLE : View.GONE);
            if (startTime == 0l) {
                minTime.setToNow();
            } else {
                // An end time must come after the given start time; without one it must come after
                // now.
                minTime.set(startTime);
            }
            if (endTime != 0l) {
                time = new Time();
                time.set(endTime);
            }
        }
        // Fills both labels, showing placeholder text when time is still null.
        setDate();
        setTime();
        if (isStartOrEnd) {
            timeTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        } else {
            timeTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time));
        }
    }

    /**
     * 设置日期
     */
    private void setDate() {
        if (time == null) {
            tvDate.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        } else {
            // The date is shown in MEDIUM style. The locale follows the app's language setting,
            // not the device: Chinese for Simplified Chinese and English for every other language.
            String formatTime = "";
            Date date = new Date(time.toMillis(false));
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) { // 中文
                formatTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINESE).format(date);
            } else {
                formatTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date);
            }
            tvDate.setText(formatTime);
        }
    }

    /**
     * 设置时间
     */
    private void setTime() {
        if (time == null) {
            // With no time chosen the time label stays blank, while the date label shows a
            // placeholder.
            tvTime.setText("");
        } else {
            String formatTime = "";
            Date date = new Date(time.toMillis(false));
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) { // 中文
                // SHORT style shows only hour and minute, in the same language-driven locale as
                // setDate.
                formatTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINESE).format(date);
            } else {
                formatTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvTime.setText(formatTime);
        }
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        // Toasts on this screen use the light theme.
        return AirToast.AirToastTheme.light;
    }
}
