package com.melsatra.insta360.mvp.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.model.camera.settings.EVSetting;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.manager.AirCaptureBleManager;
import com.melsatra.insta360.model.manager.AirCaptureBleManager.CaptureBleMode;
import com.melsatra.insta360.mvp.contract.CaptureBleContract;
import com.melsatra.insta360.mvp.presenter.CaptureBlePresenter;
import com.melsatra.insta360.ui.view.CountDownView;
import com.melsatra.insta360.ui.view.dialog.AirTimeHourMinutePicker;
import com.melsatra.insta360.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360.ui.view.popupwindow.CaptureBleSettingPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.CaptureBleThumbPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360.util.SystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that implements the contract's View side. It holds no capture state of its own apart
 * from popup references and the cached dot animation, so the presenter decides which show/on
 * callback reflects the current mode and progress.
 */
public class CaptureBleActivity extends FrameworksActivity implements CaptureBleContract.View {

    /**
     * View references that are package-visible and unassigned at declaration. All of them are set
     * by findViewById in onCreate, so any use before onCreate finishes would hit null.
     */
    FrameLayout mFlControlHeader;
    ImageView mIvProblem;
    View mModeLineOne;
    View mModeLineTwo;
    View mModeLineThree;
    RadioGroup mRgModePanel;
    RadioButton mRbModeRecord;
    ImageView mIvBack;
    TextView mTvDesc;
    TextView mTvTimeCounter;
    CountDownView mCaptureCountDownView;
    ImageView mIvBattery;
    RadioButton mRbModeIntervalShooting;
    RadioButton mRbModeTimeLapse;
    TextView mTvTotalTime;
    View mVTotalTimeLine;
    TextView mTvInterval;
    LinearLayout mLlIntervalContainer;
    View mVIntervalLine;
    LinearLayout mLlTotalTimeContainer;
    LinearLayout mLlShutterContainer;
    LinearLayout mHeaderBar;
    CheckBox mCbSetting;
    ImageView mIvAnimationDot;
    TextView mTvTimelapseExplation;
    RadioButton mRbModeCapture;
    Button mBtnShutter;

    /**
     * Filled lazily by startAnimation from mIvAnimationDot and reused by every later start and
     * stop call.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * BLE settings popup, rebuilt on each tap of mIvProblem, so this field only holds the most
     * recent one.
     */
    private CaptureBleSettingPopupWindow mPopupWindow;
    private CaptureBleContract.Presenter mPresenter;
    /**
     * Latest thumbnail popup. Nearly every mode change, countdown, capture start and settings
     * display dismisses it first, so a stale preview does not stay over the controls.
     */
    private CaptureBleThumbPopupWindow mCaptureBleThumbPopupWindow;

    /**
     * Settings list popup created in showCaptureSettings. updateCaptureSettings dereferences it
     * without a null check, so it must have been shown at least once before an update.
     */
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    /**
     * Dialog pickers kept as fields so dismissDurationPopupWindow and dismissIntervalPopupWindow
     * can close them later. Those methods do nothing at all while the field is still null.
     */
    private AirTimeHourMinutePicker mTotalTimePicker;
    private AirTimeSecondPicker mIntervalPicker;
    /**
     * Interval choices offered by the second picker, built once in init. Entry i holds the text of
     * i + 2, so the list runs from "2" to "120" seconds.
     */
    private String[] mSecondArray;

    /**
     * Loads the layout, sets the mode and timelapse labels through FrameworksStringUtils, binds
     * all views, then creates and starts the presenter. Views must be bound before start, because
     * the presenter may call back into init or a show method at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_ble);

        ((TextView) findViewById(R.id.capture_ble_mode_interval_shooting)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_interval_shoot));
        ((TextView) findViewById(R.id.capture_ble_mode_record)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_record));
        ((TextView) findViewById(R.id.activity_capture_ble_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_timelapse_total_time));
        ((TextView) findViewById(R.id.activity_capture_ble_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_timelapse_interval));
        ((TextView) findViewById(R.id.capture_ble_mode_time_lapse)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_timelapse));
        ((TextView) findViewById(R.id.capture_ble_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_timelapse_description));
        ((TextView) findViewById(R.id.capture_ble_mode_capture)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_capture));

        // Binding happens after the label texts are set, but the labels use their own findViewById
        // calls, so this order does not matter for them.
        mRbModeRecord = (RadioButton) findViewById(R.id.capture_ble_mode_record);
        mVIntervalLine = findViewById(R.id.capture_ble_interval_line);
        mTvTimeCounter = (TextView) findViewById(R.id.capture_ble_time_counter);
        mRbModeIntervalShooting = (RadioButton) findViewById(R.id.capture_ble_mode_interval_shooting);
        mTvInterval = (TextView) findViewById(R.id.capture_ble_interval);
        mCbSetting = (CheckBox) findViewById(R.id.capture_ble_setting);
        mTvDesc = (TextView) findViewById(R.id.capture_ble_desc);
        mFlControlHeader = (FrameLayout) findViewById(R.id.capture_ble_control_header);
        mIvProblem = (ImageView) findViewById(R.id.capture_ble_problem);
        mRgModePanel = (RadioGroup) findViewById(R.id.capture_ble_mode_panel);
        mIvBack = (ImageView) findViewById(R.id.capture_ble_back);
        mCaptureCountDownView = (CountDownView) findViewById(R.id.capture_ble_count_down_view);
        mIvBattery = (ImageView) findViewById(R.id.capture_ble_header_bar_battery);
        mRbModeTimeLapse = (RadioButton) findViewById(R.id.capture_ble_mode_time_lapse);
        mLlIntervalContainer = (LinearLayout) findViewById(R.id.capture_ble_interval_container);
        mModeLineTwo = findViewById(R.id.capture_ble_mode_line_two);
        mLlShutterContainer = (LinearLayout) findViewById(R.id.capture_ble_shutter_container);
        mIvAnimationDot = (ImageView) findViewById(R.id.capture_ble_animation_dot);
        mVTotalTimeLine = findViewById(R.id.capture_ble_total_time_line);
        mRbModeCapture = (RadioButton) findViewById(R.id.capture_ble_mode_capture);
        mTvTimelapseExplation = (TextView) findViewById(R.id.capture_ble_timelapse_explanation);
        mModeLineThree = findViewById(R.id.capture_ble_mode_line_three);
        mTvTotalTime = (TextView) findViewById(R.id.capture_ble_total_time);
        mModeLineOne = findViewById(R.id.capture_ble_mode_line_one);
        mBtnShutter = (Button) findViewById(R.id.capture_ble_shutter);
        mLlTotalTimeContainer = (LinearLayout) findViewById(R.id.capture_ble_total_time_container);
        mHeaderBar = (LinearLayout) findViewById(R.id.capture_ble_header_bar);

        // The constructed presenter is not stored here. mPresenter is only assigned in
        // setPresenter, so the start call below depends on the presenter constructor having passed
        // itself back through setPresenter.
        new CaptureBlePresenter(this);
        mPresenter.start();
    }

    /**
     * The presenter is torn down before the framework's own onDestroy runs, while views and fields
     * are still intact.
     */
    @Override
    protected void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    /**
     * The only place mPresenter is assigned. Every listener and callback in this class reads it,
     * so it must be set before any of them fire.
     */
    @Override
    public void setPresenter(CaptureBleContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Called by the presenter with the starting battery level. It builds the interval choices and
     * attaches every click and check listener, so user input reaches the presenter only after this
     * has run.
     */
    @Override
    public void init(int batteryLevel) {
        // second array
        mSecondArray = new String[119];
        // Worked values: i = 0 gives "2" and i = 118 gives "120". A stored interval outside 2..120
        // seconds therefore has no matching entry in the picker.
        for (int i = 0; i < 119; i++) {
            mSecondArray[i] = "" + (i + 2);
        }

        // The back icon behaves exactly like the system back key.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each tap builds a fresh settings popup and anchors it to the top of the header bar. Its
        // change-device button routes to the presenter, not straight to another screen.
        mIvProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow = new CaptureBleSettingPopupWindow();

                // Read on every tap, not cached. If the launching intent lacks the
                // "ble_connect_name" extra, getStringExtra yields null, and that null is passed
                // on.
                String bleConnectedName = getIntent().getStringExtra("ble_connect_name");
                mPopupWindow
                        .setBleConnectedName(bleConnectedName)
                        .setICaptureBleSettingChangedListener(new CaptureBleSettingPopupWindow.ICaptureBleSettingChanged() {
                            @Override
                            public void onChangeBleClick() {
                                mPresenter.changeBleDevice();
                            }
                        })
                        .showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
            }
        });

        // The RadioGroup unchecks the previous mode when a new one is checked, which fires
        // listeners with false. The isChecked guard means only the newly selected mode reaches the
        // presenter. Calling setChecked(true) from a show method also fires this listener if the
        // button was not already checked.
        mRbModeCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeCapture " + isChecked);
                if (isChecked) {
                    mPresenter.onCaptureModeSelected();
                }
            }
        });

        // Same pattern as the capture button: only a transition to checked notifies the presenter
        // of record mode.
        mRbModeRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeRecord " + isChecked);
                if (isChecked) {
                    mPresenter.onRecordModeSelected();
                }
            }
        });

        // Notifies the presenter only when time lapse becomes the checked mode.
        mRbModeTimeLapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeTimeLapse " + isChecked);
                if (isChecked) {
                    mPresenter.onTimeLapseModeSelected();
                }
            }
        });

        // Notifies the presenter only when interval shooting becomes the checked mode.
        mRbModeIntervalShooting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeIntervalShooting " + isChecked);
                if (isChecked) {
                    mPresenter.onIntervalShootingModeSelected();
                }
            }
        });

        // The shutter button does not look at the current mode; the presenter decides whether a
        // tap starts, stops or counts down.
        mBtnShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShutterClicked();
            }
        });

        // Taps on the duration row are forwarded even when the row is visible but disabled by the
        // recording branches, because a disabled view does not deliver clicks.
        mLlTotalTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sLogger.i("click TotalTimeContainer");
                mPresenter.onDurationClicked();
            }
        });

        mLlIntervalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sLogger.i("click IntervalContainer");
                mPresenter.onIntervalClicked();
            }
        });

        // Forwards both checking and unchecking. dismissCaptureSettings unchecks the box, so a
        // dismissal from the presenter re-enters it here with false whenever the box was checked.
        mCbSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setCaptureSettingsChecked(isChecked);
            }
        });

        // setImageLevel picks the battery image by level, so batteryLevel must fall within the
        // levels the drawable defines.
        mIvBattery.setImageLevel(batteryLevel);
    }

    /**
     * Puts the screen in photo mode: the header stays visible, the timelapse rows and explanation
     * are hidden, and the settings box is enabled. Checking the radio button first can call back
     * into onCaptureModeSelected if photo was not already selected.
     */
    @Override
    public void showAsCapture() {
        sLogger.i("showAsCapture");
        // 拍照状态
        mRbModeCapture.setChecked(true);
        mTvDesc.setVisibility(View.GONE);
        mFlControlHeader.setVisibility(View.VISIBLE);
        mLlTotalTimeContainer.setVisibility(View.GONE);
        mVTotalTimeLine.setVisibility(View.GONE);
        mLlIntervalContainer.setVisibility(View.GONE);
        mVIntervalLine.setVisibility(View.GONE);
        mTvTimelapseExplation.setVisibility(View.GONE);

        // Each mode swaps the shutter background for its own drawable. The selected flag set
        // elsewhere then picks the active look within that drawable.
        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.capture_shutter));

        mCbSetting.setEnabled(true);

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
    }

    /**
     * Puts the screen in record mode. A timeMs of zero or less means no recording is running; a
     * positive value shows the running clock.
     */
    @Override
    public void showAsRecord(int timeMs) {
        sLogger.i("showAsRecord timeMs: " + timeMs);
        // 录像状态
        mRbModeRecord.setChecked(true);
        mTvDesc.setVisibility(View.GONE);
        mLlTotalTimeContainer.setVisibility(View.GONE);
        mVTotalTimeLine.setVisibility(View.GONE);
        mLlIntervalContainer.setVisibility(View.GONE);
        mVIntervalLine.setVisibility(View.GONE);
        mTvTimelapseExplation.setVisibility(View.GONE);

        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.record_shutter));

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        // Idle branch: every mode button, divider and the settings box are re-enabled, so a user
        // can leave record mode.
        if (timeMs <= 0) {
            // 录像未开始
            mBtnShutter.setSelected(false);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.GONE);
            mFlControlHeader.setEnabled(true);

            mRbModeCapture.setEnabled(true);
            mRbModeRecord.setEnabled(true);
            mRbModeTimeLapse.setEnabled(true);
            mRbModeIntervalShooting.setEnabled(true);
            mModeLineOne.setEnabled(true);
            mModeLineTwo.setEnabled(true);
            mModeLineThree.setEnabled(true);
            mCbSetting.setEnabled(true);
        } else {
            // Recording branch: the header with the mode buttons is hidden rather than disabled,
            // and the mode buttons keep whatever enabled state they already had.
            mBtnShutter.setSelected(true);
            // 录像中
            mFlControlHeader.setVisibility(View.GONE);
            mTvTimeCounter.setVisibility(View.VISIBLE);
            // The elapsed time is passed in whole seconds; for example 65400 ms becomes 65,
            // dropping the fraction.
            mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));

            mCbSetting.setEnabled(false);

            mBtnShutter.setSelected(true);
        }
    }

    /**
     * Puts the screen in time lapse mode with the duration and interval rows visible. While
     * running (timeMs > 0) it keeps the header visible but disables it, the mode buttons and both
     * rows, so settings cannot change mid-capture.
     */
    @Override
    public void showAsTimeLapse(int timeMs, int durationS, int intervalMs) {
        sLogger.i("showAsTimeLapse timeMs: " + timeMs);
        // 延时摄影状态
        mRbModeTimeLapse.setChecked(true);

        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.capture_ble_time_lapse_shutter));

        mLlTotalTimeContainer.setVisibility(View.VISIBLE);
        mVTotalTimeLine.setVisibility(View.VISIBLE);
        mLlIntervalContainer.setVisibility(View.VISIBLE);
        mVIntervalLine.setVisibility(View.VISIBLE);

        // 延时摄影说明
        mTvTimelapseExplation.setVisibility(View.VISIBLE);
        // The explanation text is recomputed from the given duration and interval. The estimated
        // time and memory are each formatted with 2 as the scale argument, and the memory figure
        // gets a "G" suffix.
        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalMs);
        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
        mTvTimelapseExplation.setText(FrameworksStringUtils.getInstance()
                .getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));

        // Seconds beyond whole minutes are dropped. For example 3660 s gives 3660 / 60 / 60 = 1
        // hour and 3660 / 60 % 60 = 1 minute, while 5400 s gives 1 hour and 30 minutes.
        mTvTotalTime.setText((durationS / 60 / 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit) + (durationS / 60 % 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit));
        // Integer division keeps whole seconds only, so 2500 ms shows as 2.
        mTvInterval.setText((intervalMs / 1000) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit));

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        // Idle branch: the description is hidden and every control, including the duration and
        // interval rows and their divider lines, is enabled again.
        if (timeMs <= 0) {
            // 录像未开始
            mTvDesc.setVisibility(View.GONE);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.GONE);

            mFlControlHeader.setEnabled(true);

            mRbModeCapture.setEnabled(true);
            mRbModeRecord.setEnabled(true);
            mRbModeTimeLapse.setEnabled(true);
            mRbModeIntervalShooting.setEnabled(true);
            mModeLineOne.setEnabled(true);
            mModeLineTwo.setEnabled(true);
            mModeLineThree.setEnabled(true);
            mCbSetting.setEnabled(true);

            mLlTotalTimeContainer.setEnabled(true);
            mVTotalTimeLine.setEnabled(true);

            mLlIntervalContainer.setEnabled(true);
            mVIntervalLine.setEnabled(true);

        } else {
            // Running branch: the description and the elapsed-time counter appear alongside the
            // still-visible but disabled header.
            mTvDesc.setVisibility(View.VISIBLE);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.VISIBLE);
            mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));

            // 录像中
            mFlControlHeader.setEnabled(false);

            mRbModeCapture.setEnabled(false);
            mRbModeRecord.setEnabled(false);
            mRbModeTimeLapse.setEnabled(false);
            mRbModeIntervalShooting.setEnabled(false);
            mModeLineOne.setEnabled(false);
            mModeLineTwo.setEnabled(false);
            mModeLineThree.setEnabled(false);
            mCbSetting.setEnabled(false);

            mLlTotalTimeContainer.setEnabled(false);
            mVTotalTimeLine.setEnabled(false);

            mLlIntervalContainer.setEnabled(false);
            mVIntervalLine.setEnabled(false);

            mBtnShutter.setSelected(true);
        }
    }

    /**
     * Same layout rules as showAsTimeLapse, except that interval shooting never shows the
     * timelapse explanation or computes estimates.
     */
    @Override
    public void showAsIntervalShooting(int timeMs, int durationS, int intervalMs) {
        sLogger.i("showAsIntervalShooting timeMs: " + timeMs);
        mRbModeIntervalShooting.setChecked(true);

        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.capture_ble_interval_shooting_shutter));

        mLlTotalTimeContainer.setVisibility(View.VISIBLE);
        mVTotalTimeLine.setVisibility(View.VISIBLE);
        mLlIntervalContainer.setVisibility(View.VISIBLE);
        mVIntervalLine.setVisibility(View.VISIBLE);

        mTvTimelapseExplation.setVisibility(View.GONE);

        // Uses the same hour/minute split as the time lapse rows. For example 7260 s shows as 2
        // hours and 1 minute.
        mTvTotalTime.setText((durationS / 60 / 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit) + (durationS / 60 % 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit));
        mTvInterval.setText((intervalMs / 1000) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit));

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        // timeMs of zero or less is treated as not running. Any positive value locks the mode
        // buttons and setting rows.
        if (timeMs <= 0) {
            mTvDesc.setVisibility(View.GONE);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.GONE);

            mFlControlHeader.setEnabled(true);

            mRbModeCapture.setEnabled(true);
            mRbModeRecord.setEnabled(true);
            mRbModeTimeLapse.setEnabled(true);
            mRbModeIntervalShooting.setEnabled(true);
            mModeLineOne.setEnabled(true);
            mModeLineTwo.setEnabled(true);
            mModeLineThree.setEnabled(true);
            mCbSetting.setEnabled(true);

            mLlTotalTimeContainer.setEnabled(true);
            mVTotalTimeLine.setEnabled(true);

            mLlIntervalContainer.setEnabled(true);
            mVIntervalLine.setEnabled(true);

        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.VISIBLE);
            mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));

            mFlControlHeader.setEnabled(false);

            mRbModeCapture.setEnabled(false);
            mRbModeRecord.setEnabled(false);
            mRbModeTimeLapse.setEnabled(false);
            mRbModeIntervalShooting.setEnabled(false);
            mModeLineOne.setEnabled(false);
            mModeLineTwo.setEnabled(false);
            mModeLineThree.setEnabled(false);
            mCbSetting.setEnabled(false);

            mLlTotalTimeContainer.setEnabled(false);
            mVTotalTimeLine.setEnabled(false);

            mLlIntervalContainer.setEnabled(false);
            mVIntervalLine.setEnabled(false);

            mBtnShutter.setSelected(true);
        }
    }

    /**
     * Closes any preview and then starts the countdown view. The listener is replaced on every
     * call, so only the latest countdown reports its end to the presenter through
     * onCaptureCountDownOver.
     */
    @Override
    public void startCaptureCountDown(int latency) {
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        mCaptureCountDownView.setOnCaptureCountDownListener(new CountDownView.IOnCaptureCountDownListener() {
            @Override
            public void onCaptureCountDownOver() {
                mPresenter.onCaptureCountDownOver();
            }
        });
        // The latency value is handed unchanged to the countdown view, which owns its units and
        // timing.
        mCaptureCountDownView.startCount(latency);
    }

    /**
     * Lets the presenter cancel a countdown it started, for example when the shutter is tapped
     * again.
     */
    @Override
    public void stopCaptureCountDown() {
        mCaptureCountDownView.stopCount();
    }

    /**
     * The answer comes straight from the countdown view, so it reflects the view's own counting
     * state, not anything stored here.
     */
    @Override
    public boolean isCaptureCountingDown() {
        return mCaptureCountDownView.isCounting();
    }

    /**
     * A new capture clears the previous thumbnail preview.
     */
    @Override
    public void onCaptureStart() {
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
    }

    /**
     * No UI change on success. The result appears when the presenter later calls
     * onThumbnailLoadSuccess.
     */
    @Override
    public void onCaptureSuccess() {
    }

    /**
     * The error code from the presenter is attached to the toast so the failure reason reaches the
     * user.
     */
    @Override
    public void onCaptureFail(int errorCode) {
        showToast(new AirToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
    }

    /**
     * Closes the old preview before building a new one, so at most one thumbnail popup is kept in
     * the field. The popup is shown for the file at filePath.
     */
    @Override
    public void onThumbnailLoadSuccess(String filePath) {
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        mCaptureBleThumbPopupWindow = new CaptureBleThumbPopupWindow()
                .setThumbPath(filePath)
                .show(this);
    }

    /**
     * The thumbnail failure toast carries the error code in the same way as a capture failure.
     */
    @Override
    public void onThumbnailLoadFail(int errorCode) {
        showToast(new AirToast().setInfoText(R.string.ble_get_thumbnail_fail).setErrorCode(errorCode));
    }

    /**
     * Hides the header so modes cannot be switched while recording, marks the shutter as selected,
     * locks settings, resets the counter and starts the blinking dot.
     */
    @Override
    public void onRecordStart() {
        mFlControlHeader.setVisibility(View.GONE);
        mBtnShutter.setSelected(true);

        mCbSetting.setEnabled(false);

        mTvTimeCounter.setVisibility(View.VISIBLE);
        // The counter is reset to a literal string, not passed through getFormattedTime, until the
        // first onRecordTimeChanged arrives.
        mTvTimeCounter.setText("00:00");
        startAnimation();
    }

    /**
     * Restores the idle record layout and stops the dot. The failure callback below makes exactly
     * the same changes; the error code it receives is not shown.
     */
    @Override
    public void onRecordSuccess() {
        sLogger.i("onRecordSuccess");
        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mBtnShutter.setSelected(false);

        mCbSetting.setEnabled(true);

        stopAnimation();
    }

    /**
     * Ends recording the same way as success, showing the header again and unlocking settings.
     * errorCode is not displayed.
     */
    @Override
    public void onRecordFail(int errorCode) {
        sLogger.i("onRecordFail");
        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mBtnShutter.setSelected(false);

        mCbSetting.setEnabled(true);

        stopAnimation();
    }

    /**
     * Called repeatedly with elapsed milliseconds; only whole seconds reach the formatter.
     */
    @Override
    public void onRecordTimeChanged(int timeMs) {
        mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));
    }

    /**
     * Unlike recording, the header stays visible but is disabled. The description switches to the
     * timelapse text, and the rows are disabled but their divider lines are left as they were.
     */
    @Override
    public void onTimeLapseStart() {

        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_timelapse_description));

        mFlControlHeader.setEnabled(false);

        mRbModeCapture.setEnabled(false);
        mRbModeRecord.setEnabled(false);
        mRbModeTimeLapse.setEnabled(false);
        mRbModeIntervalShooting.setEnabled(false);
        mModeLineOne.setEnabled(false);
        mModeLineTwo.setEnabled(false);
        mModeLineThree.setEnabled(false);

        mLlTotalTimeContainer.setEnabled(false);
        mLlIntervalContainer.setEnabled(false);

        mCbSetting.setEnabled(false);

        // The counter is reset to "00:00" here, before onTimeLapseTimeChanged supplies real
        // values.
        mTvTimeCounter.setVisibility(View.VISIBLE);
        mTvTimeCounter.setText("00:00");

        mBtnShutter.setSelected(true);
        startAnimation();
    }

    /**
     * Returns the time lapse controls to idle by enabling every mode button, both rows and their
     * divider lines, deselecting the shutter and stopping the dot. Failure below does the same;
     * errorCode is not shown.
     */
    @Override
    public void onTimeLapseSuccess() {
        mTvDesc.setVisibility(View.GONE);

        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);

        mFlControlHeader.setEnabled(true);

        mRbModeCapture.setEnabled(true);
        mRbModeRecord.setEnabled(true);
        mRbModeTimeLapse.setEnabled(true);
        mRbModeIntervalShooting.setEnabled(true);
        mModeLineOne.setEnabled(true);
        mModeLineTwo.setEnabled(true);
        mModeLineThree.setEnabled(true);

        mLlTotalTimeContainer.setEnabled(true);
        mVTotalTimeLine.setEnabled(true);
        mLlIntervalContainer.setEnabled(true);
        mVIntervalLine.setEnabled(true);

        mCbSetting.setEnabled(true);
        mBtnShutter.setSelected(false);
        stopAnimation();
    }

    /**
     * Same reset as onTimeLapseSuccess, so the screen is usable again after a failed run.
     */
    @Override
    public void onTimeLapseFail(int errorCode) {
        mTvDesc.setVisibility(View.GONE);

        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);

        mFlControlHeader.setEnabled(true);

        mRbModeCapture.setEnabled(true);
        mRbModeRecord.setEnabled(true);
        mRbModeTimeLapse.setEnabled(true);
        mRbModeIntervalShooting.setEnabled(true);
        mModeLineOne.setEnabled(true);
        mModeLineTwo.setEnabled(true);
        mModeLineThree.setEnabled(true);

        mLlTotalTimeContainer.setEnabled(true);
        mVTotalTimeLine.setEnabled(true);
        mLlIntervalContainer.setEnabled(true);
        mVIntervalLine.setEnabled(true);

        mCbSetting.setEnabled(true);
        mBtnShutter.setSelected(false);
        stopAnimation();
    }

    /**
     * Elapsed milliseconds are truncated to whole seconds before formatting.
     */
    @Override
    public void onTimeLapseTimeChanged(int timeMs) {
        mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));
    }

    /**
     * Mirrors onTimeLapseStart with the interval shooting description. This one makes the counter
     * visible without resetting its text, so it shows whatever it last held until
     * onIntervalShootingTimeChanged updates it.
     */
    @Override
    public void onIntervalShootingStart() {
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_interval_shooting_description));

        mFlControlHeader.setEnabled(false);

        mRbModeCapture.setEnabled(false);
        mRbModeRecord.setEnabled(false);
        mRbModeTimeLapse.setEnabled(false);
        mRbModeIntervalShooting.setEnabled(false);
        mModeLineOne.setEnabled(false);
        mModeLineTwo.setEnabled(false);
        mModeLineThree.setEnabled(false);

        mLlTotalTimeContainer.setEnabled(false);
        mLlIntervalContainer.setEnabled(false);

        mBtnShutter.setSelected(true);

        mTvTimeCounter.setVisibility(View.VISIBLE);
        mCbSetting.setEnabled(false);
        startAnimation();
    }

    /**
     * Re-enables every control locked by onIntervalShootingStart and hides the description and
     * counter. Failure below performs the identical reset.
     */
    @Override
    public void onIntervalShootingSuccess() {
        mTvDesc.setVisibility(View.GONE);

        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mFlControlHeader.setEnabled(true);

        mRbModeCapture.setEnabled(true);
        mRbModeRecord.setEnabled(true);
        mRbModeTimeLapse.setEnabled(true);
        mRbModeIntervalShooting.setEnabled(true);
        mModeLineOne.setEnabled(true);
        mModeLineTwo.setEnabled(true);
        mModeLineThree.setEnabled(true);
        mCbSetting.setEnabled(true);

        mLlTotalTimeContainer.setEnabled(true);
        mVTotalTimeLine.setEnabled(true);
        mLlIntervalContainer.setEnabled(true);
        mVIntervalLine.setEnabled(true);

        mBtnShutter.setSelected(false);
        stopAnimation();
    }

    /**
     * Same reset as onIntervalShootingSuccess; errorCode is not shown to the user.
     */
    @Override
    public void onIntervalShootingFail(int errorCode) {
        mTvDesc.setVisibility(View.GONE);

        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mFlControlHeader.setEnabled(true);

        mRbModeCapture.setEnabled(true);
        mRbModeRecord.setEnabled(true);
        mRbModeTimeLapse.setEnabled(true);
        mRbModeIntervalShooting.setEnabled(true);
        mModeLineOne.setEnabled(true);
        mModeLineTwo.setEnabled(true);
        mModeLineThree.setEnabled(true);
        mCbSetting.setEnabled(true);

        mLlTotalTimeContainer.setEnabled(true);
        mVTotalTimeLine.setEnabled(true);
        mLlIntervalContainer.setEnabled(true);
        mVIntervalLine.setEnabled(true);

        mBtnShutter.setSelected(false);
        stopAnimation();
    }

    /**
     * Elapsed milliseconds are truncated to seconds for the counter text.
     */
    @Override
    public void onIntervalShootingTimeChanged(int timeMs) {
        mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));
    }

    /**
     * Same level-based update as in init, for later battery reports.
     */
    @Override
    public void onBatteryChange(int batteryLevel) {
        mIvBattery.setImageLevel(batteryLevel);
    }

    /**
     * Hides the mode header, plus the duration and interval rows in the timelapse modes, then
     * opens the settings list for the given mode. dismissCaptureSettings restores the same views
     * for the same mode value.
     */
    @Override
    public void showCaptureSettings(CaptureBleMode captureBleMode) {
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }

        // Only time lapse hides the explanation, because interval shooting never shows it.
        switch (captureBleMode) {
            case CAPTURE:
                mFlControlHeader.setVisibility(View.GONE);
                break;
            case RECORD:
                mFlControlHeader.setVisibility(View.GONE);
                break;
            case TIMELAPSE:
                mFlControlHeader.setVisibility(View.GONE);
                mLlTotalTimeContainer.setVisibility(View.GONE);
                mLlIntervalContainer.setVisibility(View.GONE);
                mVIntervalLine.setVisibility(View.GONE);
                mVTotalTimeLine.setVisibility(View.GONE);
                mTvTimelapseExplation.setVisibility(View.GONE);
                break;
            case INTERVAL_SHOOTING:
                mFlControlHeader.setVisibility(View.GONE);
                mLlTotalTimeContainer.setVisibility(View.GONE);
                mLlIntervalContainer.setVisibility(View.GONE);
                mVIntervalLine.setVisibility(View.GONE);
                mVTotalTimeLine.setVisibility(View.GONE);
                break;
        }

        // Each tapped setting item is routed to the presenter method for its kind, with the item's
        // selected flag passed along. Item kinds not listed here are ignored.
        mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isSelected) {
                switch (captureSettingItem.mCaptureSetting) {
                    case EXPOSURE:
                        mPresenter.onExposureSettingsClicked(isSelected);
                        break;
                    case LATENCY:
                        mPresenter.onLatencySettingsClicked(isSelected);
                        break;
                    case EV:
                        mPresenter.onEvSettingsClicked(isSelected);
                        break;
                    case WB:
                        mPresenter.onWBSettingsClicked(isSelected);
                        break;
                    case ISO:
                        mPresenter.onISOSettingsClicked(isSelected);
                        break;
                    case SHUTTER:
                        mPresenter.onShutterSettingsClicked(isSelected);
                        break;
                    case RAW:
                        mPresenter.onRAWChecked(isSelected);
                        break;
                    case LOG:
                        mPresenter.onLOGChecked(isSelected);
                        break;
                }
            }
        });
        // The list stays open on outside touches, so it only closes through
        // dismissCaptureSettings.
        mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
        // Which settings appear is decided by AirCaptureBleManager for the current mode, not by
        // this screen.
        mCaptureSettingPopupWindow.update(AirCaptureBleManager.getInstance().getSupportedCaptureSettingList(captureBleMode));
        // Anchored to the root content view and shifted up by the shutter container's measured
        // height plus 56dp and 24dp. If layout has not run, the measured height is 0 and the popup
        // sits lower.
        mCaptureSettingPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(56.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * Refreshes the open list for a mode. It requires showCaptureSettings to have run, since
     * mCaptureSettingPopupWindow is only assigned there.
     */
    @Override
    public void updateCaptureSettings(CaptureBleMode captureBleMode) {
        mCaptureSettingPopupWindow.update(AirCaptureBleManager.getInstance().getSupportedCaptureSettingList(captureBleMode));
    }

    /**
     * Unchecks the settings box, closes the list if it exists and shows the rows hidden by
     * showCaptureSettings for the same mode.
     */
    @Override
    public void dismissCaptureSettings(CaptureBleMode captureBleMode) {
        // If the box was checked, this fires its listener and calls
        // setCaptureSettingsChecked(false) on the presenter before the popup is closed.
        mCbSetting.setChecked(false);

        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.dismiss();
        }

        // The mode passed here should match the one given to showCaptureSettings, or different
        // rows will be restored than were hidden.
        switch (captureBleMode) {
            case CAPTURE:
                mFlControlHeader.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                mFlControlHeader.setVisibility(View.VISIBLE);
                break;
            case TIMELAPSE:
                mFlControlHeader.setVisibility(View.VISIBLE);
                mLlTotalTimeContainer.setVisibility(View.VISIBLE);
                mLlIntervalContainer.setVisibility(View.VISIBLE);
                mVIntervalLine.setVisibility(View.VISIBLE);
                mVTotalTimeLine.setVisibility(View.VISIBLE);
                mTvTimelapseExplation.setVisibility(View.VISIBLE);
                break;
            case INTERVAL_SHOOTING:
                mFlControlHeader.setVisibility(View.VISIBLE);
                mLlTotalTimeContainer.setVisibility(View.VISIBLE);
                mLlIntervalContainer.setVisibility(View.VISIBLE);
                mVIntervalLine.setVisibility(View.VISIBLE);
                mVTotalTimeLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Closes every per-setting value popup that has ever been created. References are kept after
     * dismissal, so a popup dismissed twice receives two dismiss calls.
     */
    @Override
    public void dismissAllCaptureSettingPopupWindows() {
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.dismiss();
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.dismiss();
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.dismiss();
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.dismiss();
        }
    }

    /**
     * Builds a new exposure list, preselects the current value and reports each pick to the
     * presenter. It does not close an earlier exposure popup first.
     */
    @Override
    public void showExposurePopupWindow(List<Exposure> exposureList, Exposure exposure) {
        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Exposure value) {
                mPresenter.onExposureSelected(value);
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        // The current value is set before showing, so the list opens on the active exposure.
        mExposurePopupWindow.setValue(exposure);
        // Offset 112dp plus 24dp above the shutter container, 56dp higher than the settings list
        // in showCaptureSettings. The other value popups below use the same offset.
        mExposurePopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * Latency choices are plain integers; the picked value goes directly to onLatencySelected.
     */
    @Override
    public void showLatencyPopupWindow(List<Integer> latencyList, int latency) {
        mLatencyPopupWindow = new LatencyPopupWindow(latencyList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                mPresenter.onLatencySelected(value);
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(latency);
        mLatencyPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * The EV popup takes a setting description and the current value through its constructor, not
     * through setValue. Every value change is sent to onEvSelected.
     */
    @Override
    public void showEvPopupWindow(EVSetting evSetting, int ev) {
        mEvPopupWindow = new EVPopupWindow(evSetting, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                mPresenter.onEvSelected(value);
            }
        }, ev);
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * White balance list; the picked WB object is passed through unchanged to the presenter.
     */
    @Override
    public void showWBPopupWindow(List<WB> wbList, WB wb) {
        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, WB value) {
                mPresenter.onWBSelected(value);
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(wb);
        mWBPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * ISO values arrive boxed as Integer from the list and are unboxed when passed to
     * onISOSelected.
     */
    @Override
    public void showISOPopupWindow(List<Integer> ISOList, int iso) {
        mISOPopupWindow = new ISOPopupWindow(ISOList, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer value) {
                mPresenter.onISOSelected(value);
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(iso);
        mISOPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * Shutter speed list; picks go to onShutterSelected, which is a different call from the
     * shutter button's onShutterClicked.
     */
    @Override
    public void showShutterPopupWindow(List<Shutter> shutterList, Shutter shutter) {
        mShutterPopupWindow = new ShutterPopupWindow(shutterList, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Shutter value) {
                mPresenter.onShutterSelected(value);
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(shutter);
        mShutterPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0,
                -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(112.0F) + SystemUtils.dp2px(24.0F)),
                Gravity.BOTTOM);
    }

    /**
     * Opens an hours-and-minutes picker for the total duration, starting at the current value.
     * Confirm reports the total in seconds and cancel is reported separately, and the presenter is
     * expected to close the picker through dismissDurationPopupWindow.
     */
    @Override
    public void showDurationPopupWindow(int durationS) {
        // 时
        mTotalTimePicker = new AirTimeHourMinutePicker(this, 3);
        mTotalTimePicker.setUseWeight(false);
        mTotalTimePicker.setCycleDisable(false);
        mTotalTimePicker.setGravity(Gravity.CENTER);
        // The range runs from 0 h 1 min to 5 h 59 min, so a zero duration cannot be picked.
        mTotalTimePicker.setRangeStart(0, 1);
        mTotalTimePicker.setRangeEnd(5, 59);
        mTotalTimePicker.setTextSize(20);
        // Splits seconds the same way as the labels. For example 8100 s preselects 2 hours and 15
        // minutes.
        mTotalTimePicker.setSelectedItem(durationS / 60 / 60, durationS / 60 % 60);
        mTotalTimePicker.setTopLineVisible(false);
        mTotalTimePicker.setCanceledOnTouchOutside(false);
        mTotalTimePicker.setDividerVisible(false);
        mTotalTimePicker.setLabel(FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit), FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit));
        mTotalTimePicker.setTextColor(getResources().getColor(R.color.pick_time_text_foucus), getResources().getColor(R.color.pick_time_text_normal));
        mTotalTimePicker.setOnAirTimeHourMinutePickerListener(new AirTimeHourMinutePicker.OnAirTimeHourMinutePickerListener() {
            @Override
            public void onConfirm(String hour, String minute) {
                // Converts back to seconds. For example hour "2" and minute "15" give 2 * 3600 +
                // 15 * 60 = 8100.
                mPresenter.onDurationConfirm(Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60);
            }

            @Override
            public void onCancel() {
                mPresenter.onDurationCancel();
            }
        });
        mTotalTimePicker.show();
    }

    /**
     * Closes the duration picker and rewrites the duration label. In time lapse mode it also
     * refreshes the estimates for the new values.
     */
    @Override
    public void dismissDurationPopupWindow(final CaptureBleMode mode, final int durationS, final int intervalInMs) {
        // When the picker was never opened, nothing runs, including the label update.
        if (mTotalTimePicker != null) {
            // Posting through runOnUiThread lets the presenter call this from any thread. The
            // parameters are final so the Runnable can capture them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTotalTimePicker.dismiss();
                    mTvTotalTime.setText((durationS / 60 / 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit) + (durationS / 60 % 60) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit));
                    // Only time lapse shows estimates, so interval shooting leaves the explanation
                    // untouched.
                    if (mode == CaptureBleMode.TIMELAPSE) {
                        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalInMs);
                        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
                        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
                        mTvTimelapseExplation.setText(FrameworksStringUtils.getInstance()
                                .getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));
                    }
                }
            });
        }
    }

    /**
     * Opens the seconds picker built on mSecondArray, preselecting the current interval. init must
     * have run first, or the array is still null.
     */
    @Override
    public void showIntervalPopupWindow(int intervalMs) {
        mIntervalPicker = new AirTimeSecondPicker(this, mSecondArray);
        mIntervalPicker.setOffset(3);
        mIntervalPicker.setGravity(Gravity.CENTER);
        mIntervalPicker.setTextSize(20);
        mIntervalPicker.setHeadTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_setting_frame_interval_title));
        mIntervalPicker.setSize(SystemUtils.dp2px(280.0F), SystemUtils.dp2px(228.0F));
        mIntervalPicker.setCanceledOnTouchOutside(false);
        mIntervalPicker.setDividerVisible(false);
        mIntervalPicker.setTopLineVisible(false);
        // The selection is matched as text. For example 5000 ms becomes "5", while 1500 ms becomes
        // "1", which is not in the 2..120 list.
        mIntervalPicker.setSelectedItem("" + intervalMs / 1000);
        mIntervalPicker.setLabel(FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit));
        mIntervalPicker.setTextColor(getResources().getColor(R.color.pick_time_text_foucus), getResources().getColor(R.color.pick_time_text_normal));
        mIntervalPicker.setDividerColor(getResources().getColor(R.color.white));
        mIntervalPicker.setOnAirTimerSeconPickerListener(new AirTimeSecondPicker.OnAirTimerSeconPickerListener() {
            @Override
            public void onConfirm(int index, String item) {
                // The picked text is parsed back to seconds and scaled to milliseconds. For
                // example "10" is sent as 10000.
                mPresenter.onIntervalConfirm(Integer.parseInt(item) * 1000);
            }

            @Override
            public void onCancel() {
                mPresenter.onIntervalCancel();
            }

        });
        mIntervalPicker.show();
    }

    /**
     * Closes the interval picker on the UI thread and updates the interval label in whole seconds.
     * Time lapse estimates are also recomputed for the new interval.
     */
    @Override
    public void dismissIntervalPopupWindow(final CaptureBleMode mode, final int durationS, final int intervalInMs) {
        if (mIntervalPicker != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIntervalPicker.dismiss();
                    // For example intervalInMs 30000 shows as 30 plus the seconds unit.
                    mTvInterval.setText((intervalInMs / 1000) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit));
                    if (mode == CaptureBleMode.TIMELAPSE) {
                        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalInMs);
                        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
                        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
                        mTvTimelapseExplation.setText(FrameworksStringUtils.getInstance()
                                .getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));
                    }
                }
            });
        }
    }

    /**
     * Maps storage states 1 to 5 to their error toasts. Any other value, including 0, shows
     * nothing.
     */
    @Override
    public void showCameraStorageError(int storageState) {
        switch (storageState) {
            case 1:
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.capture_camera_storage_absent));
                break;
            case 2:
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.capture_camera_storage_no_space));
                break;
            case 3:
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.capture_camera_storage_invalid_format));
                break;
            case 4:
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.capture_camera_storage_write_protected));
                break;
            case 5:
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.capture_camera_storage_other_error));
                break;
        }
    }

    /**
     * Opens the device-connect screen, telling it which screen launched it through the extra, then
     * finishes this one so back does not return to a screen without a device.
     */
    @Override
    public void onChangeBleDevice() {
        // 切换连接设备界面
        Intent intent = new Intent(this, BleConnectActivity.class);
        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.CaptureBleActivity);
        startActivity(intent);
        finish();
    }

    /**
     * Caches the dot's drawable on first use. The cast requires mIvAnimationDot to hold an
     * AnimationDrawable, otherwise it throws ClassCastException.
     */
    private void startAnimation() {
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mIvAnimationDot.getDrawable();
        }
        // Start is called again on every start callback, whether or not the animation is already
        // running.
        mAnimationDrawable.start();
    }

    /**
     * Does nothing when no start ever happened, since the drawable is only cached by
     * startAnimation.
     */
    private void stopAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Delivered on the main thread, so finish and view changes are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {
        // Events with any other id are ignored.
        if (event.getEventId() == -114) {
            // Closes the screen only when the event has error code 0 and the shared AirCameraBle
            // instance reports DISCONNECTED.
            if (event.getErrorCode() == 0 && AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
                // 断开BLE连接，退出当前界面
                finish();
            }
        }
    }
}
