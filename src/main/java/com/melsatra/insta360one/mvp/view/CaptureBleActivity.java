/*
 * Drives a camera control screen for a camera reached over the Bluetooth link. It offers a
 * four-way mode selector (photo, video, time-lapse, interval shooting), a shutter button, a
 * battery icon, duration and interval pickers, and a stack of capture-setting popups. The activity
 * is the passive view of a CaptureBlePresenter: the listeners set in init forward user input
 * unchanged to mPresenter. The presenter then drives the screen through the contract methods here,
 * which only toggle visibility, enabled and selected states, texts and popups. Popups and pickers
 * are kept in fields so later calls can update or dismiss them, and a Bluetooth status event can
 * close the screen.
 */
package com.melsatra.insta360one.mvp.view;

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

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCameraBle;
import com.melsatra.insta360one.model.camera.settings.EVSetting;
import com.melsatra.insta360one.model.camera.settings.Exposure;
import com.melsatra.insta360one.model.camera.settings.Shutter;
import com.melsatra.insta360one.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360one.model.camera.settings.WB;
import com.melsatra.insta360one.model.manager.AirCaptureBleManager;
import com.melsatra.insta360one.mvp.contract.CaptureBleContract;
import com.melsatra.insta360one.mvp.presenter.CaptureBlePresenter;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.CountDownView;
import com.melsatra.insta360one.ui.view.dialog.AirTimeHourMinutePicker;
import com.melsatra.insta360one.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360one.ui.view.popupwindow.CaptureBleSettingPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.CaptureBleThumbPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_capture_ble)
public class CaptureBleActivity extends BaseActivity implements CaptureBleContract.View {

    /**
     * Only assigned in setPresenter. onCreate calls start() on it right after constructing
     * CaptureBlePresenter, so that constructor has to pass itself to setPresenter, or start()
     * throws a NullPointerException.
     */
    private CaptureBleContract.Presenter mPresenter;

    @Bind(R.id.capture_ble_count_down_view)
    CountDownView mCaptureCountDownView;

    @Bind(R.id.capture_ble_header_bar)
    LinearLayout mHeaderBar;
    @Bind(R.id.capture_ble_back) // 退回
    ImageView mIvBack;
    @Bind(R.id.capture_ble_header_bar_battery) // 电量图标
    ImageView mIvBattery;
    @Bind(R.id.capture_ble_problem) // 问题
    ImageView mIvProblem;


    @Bind(R.id.capture_ble_animation_dot) // 开拍时候红点动画
    ImageView mIvAnimationDot;

    @Bind(R.id.capture_ble_desc) // 连拍的时候描述
    TextView mTvDesc;

    @Bind(R.id.capture_ble_control_header) // 控制三个模式的父类
    FrameLayout mFlControlHeader;
    @Bind(R.id.capture_ble_mode_panel)
    RadioGroup mRgModePanel;
    @Bind(R.id.capture_ble_mode_capture)
    RadioButton mRbModeCapture; // 拍照的按钮
    @Bind(R.id.capture_ble_mode_record)
    RadioButton mRbModeRecord; // 录像的按钮
    @Bind(R.id.capture_ble_mode_time_lapse)
    RadioButton mRbModeTimeLapse; // 延时拍摄
    @Bind(R.id.capture_ble_mode_interval_shooting)
    RadioButton mRbModeIntervalShooting; // 间隔连拍摄
    /**
     * Separators between the mode buttons; this class only enables and disables them together with
     * the buttons and never hides them.
     */
    @Bind(R.id.capture_ble_mode_line_one)
    View mModeLineOne;
    @Bind(R.id.capture_ble_mode_line_two)
    View mModeLineTwo;
    @Bind(R.id.capture_ble_mode_line_three)
    View mModeLineThree;

    /**
     * The duration row only reports taps to the presenter; showAsTimeLapse and
     * showAsIntervalShooting make it visible and enabled.
     */
    @Bind(R.id.capture_ble_total_time_container) // 选择时间 父类
    LinearLayout mLlTotalTimeContainer;
    @Bind(R.id.capture_ble_total_time)
    TextView mTvTotalTime;
    @Bind(R.id.capture_ble_total_time_line)
    View mVTotalTimeLine;
    @Bind(R.id.capture_ble_interval_container) // 选择间隔 父类
    LinearLayout mLlIntervalContainer;
    @Bind(R.id.capture_ble_interval)
    TextView mTvInterval;
    @Bind(R.id.capture_ble_interval_line)
    View mVIntervalLine;
    /**
     * Holds the time-lapse estimate. Its text is set only by showAsTimeLapse and by the two picker
     * dismiss methods in time-lapse mode.
     */
    @Bind(R.id.capture_ble_timelapse_explanation)
    TextView mTvTimelapseExplation;

    @Bind(R.id.capture_ble_time_counter) // 计时器，正在录像的
    TextView mTvTimeCounter;

    /**
     * The selected state marks a running recording or shoot: the start and running paths set it,
     * and the success and fail callbacks clear it.
     */
    @Bind(R.id.capture_ble_shutter)  // shutter录像的
    Button mBtnShutter;

    @Bind(R.id.capture_ble_setting)
    CheckBox mCbSetting; // 设置
    @Bind(R.id.capture_ble_shutter_container)
    LinearLayout mLlShutterContainer;


    /**
     * Cached from mIvAnimationDot on the first startAnimation call; it stays null until then,
     * which stopAnimation relies on.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Settings list panel created by showCaptureSettings; updateCaptureSettings dereferences it
     * without a check.
     */
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    /**
     * Problem popup; each tap on mIvProblem creates a new instance.
     */
    private CaptureBleSettingPopupWindow mPopupWindow;
    /**
     * Each show*PopupWindow method replaces its field with a new instance, and
     * dismissAllCaptureSettingPopupWindows closes whichever of these fields are set.
     */
    private ExposurePopupWindow mExposurePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    private AirTimeHourMinutePicker mTotalTimePicker;
    private AirTimeSecondPicker mIntervalPicker;
    /**
     * Interval choices built once in init; showIntervalPopupWindow reads them, so init has to run
     * before it.
     */
    private String[] mSecondArray;
    /**
     * Thumbnail preview popup. Mode switches, capture starts and the settings panel dismiss it
     * before changing the screen.
     */
    private CaptureBleThumbPopupWindow mCaptureBleThumbPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not kept in a local; it reaches mPresenter only through
        // setPresenter.
        new CaptureBlePresenter(this);
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter before BaseActivity's own onDestroy runs.
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(CaptureBleContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Wires every listener once and sets the first battery icon. None of the listeners change
     * views themselves; each only calls mPresenter.
     */
    @Override
    public void init(int batteryLevel) {
        // 119 entries where index i holds i + 2, so i = 0 gives "2" and i = 118 gives "120"; the
        // interval picker offers whole seconds only.
        mSecondArray = new String[119];
        int index = 0;
        for (int i = 0; i < 119; i++) {//设置秒的范围2-120
            index = i;
            mSecondArray[i] = "" + (index + 2); //  interval 时间最小 为 2秒
        }

        // The back arrow behaves like the system back button.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mIvProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap. The device name comes from the launching
                // Intent's "ble_connect_name" extra, and getStringExtra yields null if the extra
                // was not supplied.
                mPopupWindow = new CaptureBleSettingPopupWindow();
                String bleConnectedName = getIntent().getStringExtra("ble_connect_name");
                mPopupWindow.setBleConnectedName(bleConnectedName)
                        .setICaptureBleSettingChangedListener(new CaptureBleSettingPopupWindow.ICaptureBleSettingChanged() {
                            @Override
                            public void onChangeBleClick() {
                                // Hands the device change to the presenter; onChangeBleDevice
                                // below is the view side that opens BleConnectActivity.
                                mPresenter.changeBleDevice();
                            }
                        })
                        .showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
            }
        });

        // The listener fires when the button is unchecked as well as checked, so only isChecked
        // true reaches the presenter. The setChecked(true) in showAsCapture also lands here when
        // the button was not already checked.
        mRbModeCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeCapture " + isChecked);
                if (isChecked) {
                    mPresenter.onCaptureModeSelected();
                }
            }
        });

        mRbModeRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeRecord " + isChecked);
                if (isChecked) {
                    mPresenter.onRecordModeSelected();
                }
            }
        });

        mRbModeTimeLapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeTimeLapse " + isChecked);
                if (isChecked) {
                    mPresenter.onTimeLapseModeSelected();
                }
            }
        });

        mRbModeIntervalShooting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i("show check mRbModeIntervalShooting " + isChecked);
                if (isChecked) {
                    mPresenter.onIntervalShootingModeSelected();
                }
            }
        });

        // One click handler serves every mode; what a press means is left to the presenter's
        // onShutterClicked.
        mBtnShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShutterClicked();
            }
        });

        // The two rows only report taps; the pickers open when the presenter calls
        // showDurationPopupWindow or showIntervalPopupWindow.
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
        // Forwards every change of the settings toggle. That includes the setChecked(false) in
        // dismissCaptureSettings when the box was checked.
        mCbSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setCaptureSettingsChecked(isChecked);
            }
        });

        // setImageLevel picks the battery graphic by level, so the icon's drawable has to be
        // level-based, such as a level-list, for the value to show.
        mIvBattery.setImageLevel(batteryLevel);
    }

    /*-************************* 切换模式相关******************************- */


    @Override
    public void showAsCapture() {
        // Switches to the idle photo layout: all time-lapse and interval rows are hidden and the
        // photo shutter graphic is used. setChecked(true) reaches the init listener, and so the
        // presenter, only if the button was not already checked.
        sLogger.i("showAsCapture");
        mRbModeCapture.setChecked(true);


        mTvDesc.setVisibility(View.GONE);
        mFlControlHeader.setVisibility(View.VISIBLE);
        mLlTotalTimeContainer.setVisibility(View.GONE);
        mVTotalTimeLine.setVisibility(View.GONE);
        mLlIntervalContainer.setVisibility(View.GONE);
        mVIntervalLine.setVisibility(View.GONE);
        mTvTimelapseExplation.setVisibility(View.GONE);
        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.capture_shutter));
        mCbSetting.setEnabled(true); // mCbSetting 状态和 拍照/录像提示列表是否展开的状态是一样的

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
    }

    /**
     * timeMs is the elapsed recording time. Zero or less gives the idle video layout; a positive
     * value shows a recording in progress with the counter already at that time.
     */
    @Override
    public void showAsRecord(int timeMs) {

        sLogger.i("showAsRecord timeMs: " + timeMs);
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

        if (timeMs <= 0) { // 还没开始录像
            mBtnShutter.setSelected(false);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.GONE);
            // Idle: re-enables every mode control, because a running time-lapse or interval layout
            // may have disabled them.
            mFlControlHeader.setEnabled(true);
            mRbModeCapture.setEnabled(true);
            mRbModeRecord.setEnabled(true);
            mRbModeTimeLapse.setEnabled(true);
            mRbModeIntervalShooting.setEnabled(true);
            mModeLineOne.setEnabled(true);
            mModeLineTwo.setEnabled(true);
            mModeLineThree.setEnabled(true);
            mCbSetting.setEnabled(true);
        } else { // 正在录像
            mBtnShutter.setSelected(true);
            // While recording, the mode header is hidden completely. The time-lapse and interval
            // layouts instead keep it visible but disabled.
            mFlControlHeader.setVisibility(View.GONE);
            mTvTimeCounter.setVisibility(View.VISIBLE);
            // Integer division drops the milliseconds, so 65400 ms becomes 65 s before formatting.
            mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));
            mCbSetting.setEnabled(false);
            mBtnShutter.setSelected(true);
        }
    }

    /**
     * durationS is the total length in seconds and intervalMs the gap in milliseconds. Both fill
     * the labels and the estimate line whether or not shooting is running.
     */
    @Override
    public void showAsTimeLapse(int timeMs, int durationS, int intervalMs) {
        sLogger.i("showAsTimeLapse timeMs: " + timeMs);

        mRbModeTimeLapse.setChecked(true);

        mBtnShutter.setBackground(getResources().getDrawable(R.drawable.capture_ble_time_lapse_shutter));
        mLlTotalTimeContainer.setVisibility(View.VISIBLE);
        mVTotalTimeLine.setVisibility(View.VISIBLE);
        mLlIntervalContainer.setVisibility(View.VISIBLE);
        mVIntervalLine.setVisibility(View.VISIBLE);
        mTvTimelapseExplation.setVisibility(View.VISIBLE);

        // The estimate uses the same TimeLapseParams inputs as the two picker dismiss methods, so
        // all three places must stay in step.
        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalMs);

        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
        // Both estimates are rounded by formatBigDecimal at 2 places, and the memory figure gets a
        // literal "G" suffix. The two values fill the placeholders of
        // capture_ble_timelapse_explanation.
        mTvTimelapseExplation.setText(getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));
        // Hours and minutes from seconds: 5400 s gives 5400/60 = 90 min, then 90/60 = 1 h and
        // 90%60 = 30 min, so the label reads 1 h 30 min. Leftover seconds are dropped.
        mTvTotalTime.setText((durationS / 60) / 60 + getString(R.string.picker_timer_hour_unit) + (durationS / 60) %60 + getString(R.string.picker_timer_minute_unit));
        // 5000 ms shows as 5 plus the seconds unit; sub-second parts are dropped.
        mTvInterval.setText((intervalMs / 1000) + getString(R.string.picker_timer_second_unit));
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }

        // Idle: the duration and interval rows are enabled so their pickers can be opened.
        if (timeMs <= 0) { // 还没开始拍摄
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
        } else { // 正在拍摄

            // mTvDesc is made visible without new text, so it keeps whatever onTimeLapseStart or
            // onIntervalShootingStart last set.
            mTvDesc.setVisibility(View.VISIBLE);
            mFlControlHeader.setVisibility(View.VISIBLE);
            mTvTimeCounter.setVisibility(View.VISIBLE);
            mTvTimeCounter.setText(SystemUtils.getFormattedTime(timeMs / 1000));
            // The header stays visible, but the mode buttons, both parameter rows and the settings
            // toggle are all disabled while shooting runs.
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
     * Same layout as showAsTimeLapse except for the shutter graphic, and the estimate line stays
     * hidden because no estimate is computed for this mode.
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

        // Same hours-and-minutes formatting as in showAsTimeLapse, for example 5400 s as 1 h 30
        // min.
        mTvTotalTime.setText((durationS / 60) / 60 + getString(R.string.picker_timer_hour_unit) + (durationS / 60) %60 + getString(R.string.picker_timer_minute_unit));
        mTvInterval.setText((intervalMs / 1000) + getString(R.string.picker_timer_second_unit));

        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }

        if (timeMs <= 0) { // 还没开始拍摄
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
        } else { // 正在拍摄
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

    /*-************************* 拍照相关******************************- */

    @Override
    public void startCaptureCountDown(int latency) {
        // latency goes straight to CountDownView.startCount, and a new listener is set before each
        // start. When the count ends, the presenter is told through onCaptureCountDownOver.
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }

        mCaptureCountDownView.setOnCaptureCountDownListener(new CountDownView.IOnCaptureCountDownListener() {
            @Override
            public void onCaptureCountDownOver() {
                mPresenter.onCaptureCountDownOver();
            }
        });
        mCaptureCountDownView.startCount(latency);
    }

    @Override
    public void stopCaptureCountDown() {
        mCaptureCountDownView.stopCount();
    }

    @Override
    public boolean isCaptureCountingDown() {
        // Reports the count-down view's own state; this activity keeps no separate flag.
        return mCaptureCountDownView.isCounting();
    }

    @Override
    public void onCaptureStart() {
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }

    }

    @Override
    public void onCaptureSuccess() {
    }

    @Override
    public void onCaptureFail(int errorCode) {
        // The toast carries the camera's error code next to the generic capture-failed message.
        showToast(new AirToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
    }


    @Override
    public void onThumbnailLoadSuccess(String filePath) {
        // The previous thumbnail popup is dismissed first, so the field tracks only the one on
        // screen; the field then holds whatever show(...) returns.
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        mCaptureBleThumbPopupWindow = new CaptureBleThumbPopupWindow().setThumbPath(filePath).show(CaptureBleActivity.this);
    }

    @Override
    public void onThumbnailLoadFail(int errorCode) {
        showToast(new AirToast().setInfoText(R.string.ble_get_thumbnail_fail).setErrorCode(errorCode));
    }

    /*-************************* 录像相关******************************- */

    @Override
    public void onRecordStart() {
        // Recording layout: the header is hidden, the shutter is selected and settings are locked.
        // The counter is reset to "00:00" before the first onRecordTimeChanged tick arrives.
        mFlControlHeader.setVisibility(View.GONE);
        mBtnShutter.setSelected(true);
        mCbSetting.setEnabled(false);
        mTvTimeCounter.setVisibility(View.VISIBLE);
        mTvTimeCounter.setText("00:00");
        startAnimation();
    }

    @Override
    public void onRecordSuccess() {
        sLogger.i("onRecordSuccess");
        // onRecordSuccess and onRecordFail restore the same idle video layout, so a change to one
        // needs the same change in the other.
        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mBtnShutter.setSelected(false);
        mCbSetting.setEnabled(true);
        stopAnimation();
    }

    @Override
    public void onRecordFail(int errorCode) {
        sLogger.i("onRecordFail");

        mFlControlHeader.setVisibility(View.VISIBLE);
        mTvTimeCounter.setVisibility(View.GONE);
        mBtnShutter.setSelected(false);
        mCbSetting.setEnabled(true);
        stopAnimation();
    }

    @Override
    public void onRecordTimeChanged(int timeMs) {
        // Same millisecond-to-second truncation as in showAsRecord.
        mTvTimeCounter.setText(SystemUtils.getFormattedTime((timeMs / 1000)));
    }


    /*-************************* 延时拍摄相关******************************- */


    @Override
    public void onTimeLapseStart() {
        // Locks every control that could change the mode or its parameters. Unlike recording, the
        // header stays visible in its disabled state.
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(getString(R.string.capture_ble_timelapse_description));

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
        mTvTimeCounter.setVisibility(View.VISIBLE);
        mTvTimeCounter.setText("00:00");
        mBtnShutter.setSelected(true);
        startAnimation();
    }

    @Override
    public void onTimeLapseSuccess() {
        // onTimeLapseSuccess and onTimeLapseFail undo onTimeLapseStart the same way, also
        // re-enabling the separators, and both stop the dot animation.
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

    @Override
    public void onTimeLapseFail(int errorCode) {
        // errorCode is not used here; the layout is reset exactly as on success.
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

    @Override
    public void onTimeLapseTimeChanged(int timeMs) {
        mTvTimeCounter.setText(SystemUtils.getFormattedTime((timeMs / 1000)));
    }


    /*-************************* 间隔连拍相关******************************- */


    @Override
    public void onIntervalShootingStart() {
        // Mirrors onTimeLapseStart with the interval-shooting description; the counter is made
        // visible without resetting its text.
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(getString(R.string.capture_ble_interval_shooting_description));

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

    @Override
    public void onIntervalShootingSuccess() {

        // Interval success and failure restore the idle interval layout the same way, so they must
        // change together.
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

    @Override
    public void onIntervalShootingTimeChanged(int timeMs) {
        mTvTimeCounter.setText(SystemUtils.getFormattedTime((timeMs / 1000)));
    }

    /*-************************* 电量相关******************************- */


    @Override
    public void onBatteryChange(int batteryLevel) {
        // Same level-based battery icon update as in init.
        mIvBattery.setImageLevel(batteryLevel);
    }


    /*-************************* 曝光/ISO/白平衡/EV相关******************************- */


    @Override
    public void showCaptureSettings(AirCaptureBleManager.CaptureBleMode captureBleMode) {
        // The settings list takes the space of the mode header and the mode's parameter rows, so
        // those are hidden first, case by case. dismissCaptureSettings reverses exactly these
        // choices; a mode not listed hides nothing.
        if (mCaptureBleThumbPopupWindow != null) {
            mCaptureBleThumbPopupWindow.dismiss();
        }
        switch (captureBleMode){
            case CAPTURE:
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
        // Each setting type forwards to its own presenter method together with whether the item is
        // now selected; types not in the switch are ignored.
        mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener<CaptureSettingPopupWindow.CaptureSettingItem>() {
            @Override
            public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isSelected) {
                switch (captureSettingItem.mCaptureSetting) {
                    case EXPOSURE: // 曝光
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
                    case LOG: // 对数模式
                        mPresenter.onLOGChecked(isSelected);
                        break;
                }
            }
        });
        // Outside touches do not dismiss the panel, so closing is left to dismissCaptureSettings.
        mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
        // Only the settings that AirCaptureBleManager reports as supported for this mode are
        // listed.
        mCaptureSettingPopupWindow.update(AirCaptureBleManager.getInstance().getSupportedCaptureSettingList(captureBleMode));
        // The negative y offset lifts the panel by the shutter bar's measured height plus
        // dp2px(56) plus dp2px(24). getMeasuredHeight is 0 until the bar has been measured, so
        // this has to run after the first layout pass.
        mCaptureSettingPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content), 0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+19) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }


    @Override
    public void updateCaptureSettings(AirCaptureBleManager.CaptureBleMode captureBleMode) {
        // Assumes showCaptureSettings has already created the panel; before that the field is null
        // and this call throws.
        mCaptureSettingPopupWindow.update(AirCaptureBleManager.getInstance().getSupportedCaptureSettingList(captureBleMode));
    }

    @Override
    public void dismissCaptureSettings(AirCaptureBleManager.CaptureBleMode captureBleMode) {
        // Unchecking first fires the toggle's listener with false, if it was checked, so the
        // presenter learns that the settings are closed.
        mCbSetting.setChecked(false);
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.dismiss();
        }
        // Restores exactly what showCaptureSettings hid for the same mode, so the two switches
        // must stay mirrored.
        switch (captureBleMode){
            case CAPTURE:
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

    @Override
    public void dismissAllCaptureSettingPopupWindows() {
        // Each field holds its latest popup; null means that popup was never opened.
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

    @Override
    public void showExposurePopupWindow(List<Exposure> exposureList, Exposure exposure) {
        // Each call builds a new popup and overwrites the field, so
        // dismissAllCaptureSettingPopupWindows reaches only the latest one.
        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener<Exposure>() {
            @Override
            public void onItemClick(int position, Exposure value) {
                mPresenter.onExposureSelected(value);
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        // setValue marks the camera's current exposure as selected in the list.
        mExposurePopupWindow.setValue(exposure);
        // Lifted by dp2px(37+75) rather than the dp2px(37+19) used for the settings list, so every
        // value popup sits about 56 dp higher than that list.
        mExposurePopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }

    @Override
    public void showLatencyPopupWindow(List<Integer> latencyList, int latency) {
        // Same build, preselect and show order as the exposure popup, with Integer latency values.
        mLatencyPopupWindow = new LatencyPopupWindow(latencyList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener<Integer>() {
            @Override
            public void onItemClick(int position, int value) {
                mPresenter.onLatencySelected(value);
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(latency);
        mLatencyPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);

    }

    @Override
    public void showEvPopupWindow(EVSetting evSetting, int ev) {
        // The EV popup takes its range as an EVSetting and the current ev through its constructor.
        // It reports changes through onValueChange instead of item clicks.
        mEvPopupWindow = new EVPopupWindow(evSetting, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                mPresenter.onEvSelected(value);
            }
        }, ev);
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }

    @Override
    public void showWBPopupWindow(List<WB> wbList, WB wb) {
        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener<WB>() {
            @Override
            public void onItemClick(int position, WB value) {
                mPresenter.onWBSelected(value);
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(wb);
        mWBPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }

    @Override
    public void showISOPopupWindow(List<Integer> ISOList, int iso) {
        mISOPopupWindow = new ISOPopupWindow(ISOList, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener<Integer>() {
            @Override
            public void onItemClick(int position, Integer value) {
                mPresenter.onISOSelected(value);
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(iso);
        mISOPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }

    @Override
    public void showShutterPopupWindow(List<Shutter> shutterList, Shutter shutter) {
        mShutterPopupWindow = new ShutterPopupWindow(shutterList, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener<Shutter>() {
            @Override
            public void onItemClick(int position, Shutter value) {
                mPresenter.onShutterSelected(value);
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(shutter);
        mShutterPopupWindow.showAsDropDown(getWindow().getDecorView().findViewById(android.R.id.content),
                0, -(mLlShutterContainer.getMeasuredHeight() + SystemUtils.dp2px(37+75) + SystemUtils.dp2px(24)), Gravity.BOTTOM);
    }

    /*********************** 时间控制 *********************************** */

    @Override
    public void showDurationPopupWindow(int durationS) {
        mTotalTimePicker = new AirTimeHourMinutePicker(this, 3);
        mTotalTimePicker.setUseWeight(false);
        mTotalTimePicker.setCycleDisable(false);
        mTotalTimePicker.setGravity(Gravity.CENTER);
        // With the end at 5 h 59 min, the range starts at 0 h 1 min, so a zero duration cannot be
        // picked.
        mTotalTimePicker.setRangeStart(0, 1);//设置开始区间
        mTotalTimePicker.setRangeEnd(5, 59); // 最大设置成 5 小时 59 分
        mTotalTimePicker.setTextSize(20);
        // Preselects the current value: 5400 s selects hour 1 and minute 30.
        mTotalTimePicker.setSelectedItem(durationS/60/60, (durationS/60)%60);
        mTotalTimePicker.setTopLineVisible(false);
        mTotalTimePicker.setCanceledOnTouchOutside(false);
        mTotalTimePicker.setDividerVisible(false);
        mTotalTimePicker.setLabel(
                AirApplication.getInstance().getResources().getString(R.string.picker_timer_hour_unit),
                AirApplication.getInstance().getResources().getString(R.string.picker_timer_minute_unit));
        mTotalTimePicker.setTextColor(getResources().getColor(R.color.pick_time_text_foucus),
                getResources().getColor(R.color.pick_time_text_normal));

        mTotalTimePicker.setOnAirTimeHourMinutePickerListener(new AirTimeHourMinutePicker.OnAirTimeHourMinutePickerListener() {
            @Override
            public void onConfirm(String hour, String minute) {
                // The picker's strings are turned back into seconds: "1" and "30" give 3600 + 1800
                // = 5400. parseInt throws if the text is not numeric.
                mPresenter.onDurationConfirm(Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60);
            }

            @Override
            public void onCancel() {
                mPresenter.onDurationCancel();
            }
        });
        mTotalTimePicker.show();
    }

    @Override
    public void dismissDurationPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int durationS, int intervalInMs) {
        // Does nothing, not even the label update, if no duration picker has been shown yet.
        if (mTotalTimePicker != null) {
            // runOnUiThread lets this be called from any thread; the dismiss and the text updates
            // then run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTotalTimePicker.dismiss();
                    // The label and, in time-lapse mode, the estimate line are recomputed from the
                    // arguments with the same formulas as showAsTimeLapse.
                    mTvTotalTime.setText((durationS / 60) / 60 + getString(R.string.picker_timer_hour_unit) + (durationS / 60) %60 + getString(R.string.picker_timer_minute_unit));
                    if (mode == AirCaptureBleManager.CaptureBleMode.TIMELAPSE) {
                        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalInMs);

                        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
                        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
                        mTvTimelapseExplation.setText(getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));
                    }
                }
            });
        }
    }

    @Override
    public void showIntervalPopupWindow(int intervalMs) {
        // Picks from mSecondArray, so init must have run. The current value is preselected by
        // matching intervalMs / 1000 as text, so 5000 ms matches "5".
        mIntervalPicker = new AirTimeSecondPicker(this, mSecondArray);
        mIntervalPicker.setOffset(3);
        mIntervalPicker.setGravity(Gravity.CENTER);
        mIntervalPicker.setTextSize(20);
        mIntervalPicker.setHeadTitle(AirApplication.getInstance().getString(R.string.timer_setting_frame_interval_title));
        mIntervalPicker.setSize(SystemUtils.dp2px(280), SystemUtils.dp2px(228));
        mIntervalPicker.setCanceledOnTouchOutside(false);
        mIntervalPicker.setDividerVisible(false);
        mIntervalPicker.setTopLineVisible(false);
        mIntervalPicker.setSelectedItem(intervalMs / 1000 + "");
        mIntervalPicker.setLabel(getString(R.string.picker_timer_second_unit));
        mIntervalPicker.setTextColor(getResources().getColor(R.color.pick_time_text_foucus),
                getResources().getColor(R.color.pick_time_text_normal));
        mIntervalPicker.setDividerColor(getResources().getColor(R.color.white));
        mIntervalPicker.setOnAirTimerSeconPickerListener(new AirTimeSecondPicker.OnAirTimerSeconPickerListener() {
            @Override
            public void onConfirm(int index, String item) {
                // The chosen string goes back to milliseconds, so "5" becomes 5000.
                mPresenter.onIntervalConfirm(Integer.parseInt(item) * 1000);
            }

            @Override
            public void onCancel() {
                mPresenter.onIntervalCancel();
            }
        });
        mIntervalPicker.show();
    }

    @Override
    public void dismissIntervalPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int durationS, int intervalInMs) {
        // Same guard and main-thread handoff as dismissDurationPopupWindow, updating the interval
        // label instead.
        if (mIntervalPicker != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIntervalPicker.dismiss();
                    mTvInterval.setText((intervalInMs / 1000) + getString(R.string.picker_timer_second_unit));
                    if (mode == AirCaptureBleManager.CaptureBleMode.TIMELAPSE) {
                        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS, intervalInMs);

                        float estimateLapseTimeTime = SystemUtils.getEstimateLapseTimeTime(timeLapseParams);
                        float estimateLapseTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timeLapseParams);
                        mTvTimelapseExplation.setText(getString(R.string.capture_ble_timelapse_explanation, "" + SystemUtils.formatBigDecimal(estimateLapseTimeTime, 2), SystemUtils.formatBigDecimal(estimateLapseTimeMemory, 2) + "G"));
                    }
                }
            });
        }
    }


    @Override
    public void showCameraStorageError(int storageState) {

        // Each state from 1 to 5 shows its own error toast, named by its string resource; any
        // other value, 0 included, shows nothing.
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


    @Override
    public void onChangeBleDevice() {
        // The extra tells BleConnectActivity which screen started it.
        Intent intent = new Intent(this, BleConnectActivity.class);
        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.CaptureBleActivity);
        startActivity(intent);
        // finish removes this screen from the back stack, so leaving BleConnectActivity does not
        // return here.
        finish();
    }

    /**
     * @Description:
     *         开启录像的 计时器动画
     */
    private void startAnimation() {
        // The dot's drawable is cast once and cached. It must be an AnimationDrawable or the cast
        // throws ClassCastException, and a later drawable change on the view is not picked up.
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mIvAnimationDot.getDrawable();
        }
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        // Does nothing if startAnimation was never called, since the field is still null.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so finish and view work are
     * allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {

        // 蓝牙已断开时关闭页面
        if (event.getEventId() == -114
                && event.getErrorCode() == 0
                && AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
            // Closes only when the event id matches, the error code is 0 and the AirCameraBle
            // singleton also reports DISCONNECTED; any other event leaves the screen open.
            finish();
        }
    }
}
