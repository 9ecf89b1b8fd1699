/*
 * Runs the camera screen for photos, video recording and two live-streaming modes, all through one
 * shared camera object. The mode in mCaptureMode picks the preview stream, render mode, settings
 * lists and shutter behaviour. Mode changes go through the mode radio group, which calls
 * updateSetting and updateUI. Camera changes arrive through onAirCameraStatusChange and the
 * EventBus handlers. These open or close the preview, add finished photos and recordings to the
 * work library, and refresh the views. In LIVE mode the camera pushes the live stream and in
 * LIVE_ANIMATION the preview player does. Live status is kept in a LiveManager, and a connectivity
 * receiver is registered only while a session runs.
 */
package com.melsatra.insta360one.main;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.live.LiveListener;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.live.platform.LivePlatform;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.settings.CameraStreamResolution;
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.insta360.model.camera.settings.EVSetting;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirLocationManager;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.AirSensorManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.CameraWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360.ui.live.LiveChoiceActivity;
import com.melsatra.insta360.ui.live.LiveInfoDialog;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.CaptureFlash;
import com.melsatra.insta360.ui.view.CaptureThumb;
import com.melsatra.insta360.ui.view.CountDownView;
import com.melsatra.insta360.ui.view.dialog.DialogUtils;
import com.melsatra.insta360.ui.view.player.CapturePlayerView;
import com.melsatra.insta360.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.onecamera.render.RenderMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the camera status callback so AirCamera can call onAirCameraStatusChange directly.
 * onCreate registers the callback and onDestroy clears it.
 */
public class CaptureActivity extends FrameworksActivity implements AirCamera.IAirCameraStatusChangeCallback {

    /**
     * Capture types passed by launch and read once in onWindowFocusChanged to choose which mode
     * button starts checked. Any other value falls back to photo capture.
     */
    public static final int CAPTURE_TYPE_CAPTURE = 0;
    public static final int CAPTURE_TYPE_RECORD = 1;
    public static final int CAPTURE_TYPE_360LIVE = 2;
    public static final int CAPTURE_TYPE_LIVE = 3;

    /**
     * Limits the captureType argument of launch to the four constants above, checked by lint
     * rather than at run time.
     */
    @IntDef({CAPTURE_TYPE_CAPTURE, CAPTURE_TYPE_RECORD, CAPTURE_TYPE_360LIVE, CAPTURE_TYPE_LIVE})
    public @interface CaptureType {
    }

    /**
     * Intent extra key that carries the capture type from launch to onWindowFocusChanged.
     */
    private static final String KEY_CAPTURE_TYPE = "key_capture_type";

    /**
     * Starts this screen from any context and passes the requested capture type as an extra. The
     * first mode is only applied after the window first gains focus.
     */
    public static void launch(Context context, @CaptureType int captureType) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        intent.putExtra(KEY_CAPTURE_TYPE, captureType);
        context.startActivity(intent);
    }

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    FrameLayout mCaptureRoot;

    FrameLayout mCaptureControlHeader;

    LinearLayout mCaptureHeaderBar;

    ImageView mCaptureIvBattery;

    TextView mCaptureTvResolutionBitrate;

    ImageView mCaptureBle;

    FrameLayout mPlayerContainer;

    ImageView mCaptureLastFrame;

    LinearLayout mCaptureLastFrameForeground;

    ScrollView mCaptureUnReadyTipsView;

    TextView mTvCaptureUnReadyTipsExtra;

    CountDownView mCaptureCountDownView;

    CaptureFlash mCaptureFlash;

    LinearLayout mCaptureControlPanel;

    CheckBox mCaptureFilter;

    CheckBox mCaptureSetting;

    CheckBox mCaptureLiveSetting;

    ImageButton mCaptureLivePlatForm;

    CaptureThumb mCaptureThumb;

    TextView mCaptureTimeText;

    RadioGroup mCaptureModeRadioGroup;

    RadioButton mCaptureModeCapture;

    RadioButton mCaptureModeRecord;

    /**
     * Bound to the capture_mode_live button, which the radio listener maps to CaptureMode.LIVE,
     * the camera-pushed live mode. CAPTURE_TYPE_360LIVE checks this button.
     */
    RadioButton mCaptureMode360Live;

    /**
     * Bound to the capture_mode_live_animation button, which the radio listener maps to
     * CaptureMode.LIVE_ANIMATION, the player-pushed live mode. CAPTURE_TYPE_LIVE checks this
     * button.
     */
    RadioButton mCaptureModeLive;

    Button mCaptureShutter;

    ImageView mCaptureHelp;

    ImageView mCaptureBack;

    ImageButton mLiveStopYt;

    TextView mCaptureTvLiveMsg;

    CircularProgress mCaptureCircularProgress;

    ImageView mCaptureLiveInfo;

    TextView mCaptureRecordStorage;

    FrameLayout mFLLiveDynamicContainer;

    TextView mCaptureYtChannelTitle;

    /**
     * Preview view created in initViews and inserted into mPlayerContainer. updateUI,
     * getExtraMetaData and the filter code use it without a null check, so initViews must run
     * before any of them.
     */
    private CapturePlayerView mPlayer;
    /**
     * Current mode: set to CAPTURE in initData and afterwards only by the mode radio group
     * listener. Nearly every AirCaptureManager lookup here is keyed by it, so settings are stored
     * and read per mode.
     */
    private AirCaptureManager.CaptureMode mCaptureMode;
    /**
     * Each popup is built anew every time it opens and kept only so it can be dismissed later. The
     * sub-setting popups stay null until first opened, which is why
     * dismissAllCaptureSettingPopupWindows checks them for null.
     */
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private BitratePopupWindow mBitratePopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    /**
     * Created in initData with LIVE as its starting mode. It holds the live status, platform, push
     * and play URLs and error state that the live methods below read. switchPlatform retargets it
     * whenever either live mode becomes current.
     */
    private LiveManager mLiveManager;

    private AirSensorManager mAirSensorManager;
    /**
     * Refreshed in initData, onResume and onRequestPermissionsResult. The live-animation start
     * path checks the microphone permission itself in detectionPermission.
     */
    private boolean mHasRecordAudioPermission;
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    /**
     * True from onCreate until the window first gains focus, so the mode selection and layout
     * setup in onWindowFocusChanged run once per activity instance.
     */
    private boolean mIsInit;
    /**
     * Id compared with incoming download-result events; events with any other id are ignored.
     */
    private int mDownloadCameraWorkEventId;
    /**
     * Size estimate in bytes from the previous status callback while recording. It is compared
     * with the new estimate to detect when a warning threshold is crossed upward. onCreate starts
     * it at the lowest int value and doRecord resets it to 0.
     */
    private long mLastRecordSize;
    /**
     * Byte budget for a phone recording, or -1 when recording to the camera card. -1 turns off the
     * size-based stop and makes isRecordStorageInCamera true.
     */
    private long mStorageTotalSize;

    /**
     * Opening the filter panel first unchecks the settings box, whose listener closes the settings
     * popups, so only one panel is open at a time. Both the style and beauty lists are rebuilt
     * from what the current mode supports each time the panel opens.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCaptureSetting.setChecked(false);

                mStyleFilterPopupWindow = new StyleFilterPopupWindow(AirCaptureManager.getInstance().getSupportedStyleFilterList(mCaptureMode),
                        new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, StyleFilter styleFilter) {
                                // The choice is stored per mode first, so updateStyleFilter reads
                                // it back from AirCaptureManager and pushes it to the player.
                                AirCaptureManager.getInstance().setStyleFilter(mCaptureMode, styleFilter);
                                updateStyleFilter();
                                updateUI();
                            }
                        });
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                // Preselects the filter the player currently applies, which updateStyleFilter
                // keeps equal to the stored value.
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                // Both popups sit at the left edge, a fixed number of dp above the bottom edge of
                // the control header in window coordinates. The beauty popup uses the larger
                // offset, so it sits above the style popup.
                mStyleFilterPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.LEFT | Gravity.TOP, 0,
                        location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(116));

                mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(AirCaptureManager.getInstance().getSupportedBeautyFilterLevelList(mCaptureMode),
                        new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, int level) {
                                AirCaptureManager.getInstance().setBeautyFilterLevel(mCaptureMode, level);
                                updateBeautyFilter();
                                updateUI();
                            }
                        });
                mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.LEFT | Gravity.TOP, 0,
                        location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(164));

                // The mode selector is hidden while a panel is open and shown again on close.
                // updateUI applies the same rule in RECORD mode, so the two agree after a refresh.
                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shared by the photo/record settings box and the live settings box. Checking either one
     * unchecks the filter box and builds the settings list for the current mode, live platform and
     * camera card presence.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                mCaptureFilter.setChecked(false);
                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(
                        new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isSelected) {
                                // Any open sub-setting popup is closed first. A value item that
                                // became selected then opens its own popup, and one that was
                                // deselected stays closed, so tapping the same item toggles its
                                // popup.
                                dismissAllCaptureSettingPopupWindows();

                                if (isSelected) {
                                    switch (captureSettingItem.mCaptureSetting) {
                                        case BITRATE:
                                            showBitratePopupWindow();
                                            break;
                                        case EXPOSURE:
                                            showExposurePopupWindow();
                                            break;
                                        case LATENCY:
                                            showLatencyPopupWindow();
                                            break;
                                        case RESOLUTION:
                                            showResolutionPopupWindow();
                                            break;
                                        case EV:
                                            showEvPopupWindow();
                                            break;
                                        case WB:
                                            showWBPopupWindow();
                                            break;
                                        case ISO:
                                            showISOPopupWindow();
                                            break;
                                        case SHUTTER:
                                            showShutterPopupWindow();
                                            break;
                                    }
                                }

                                // RAW, HDR and LOG are on/off items and run whether selected or
                                // not; the selection state itself becomes the new value.
                                switch (captureSettingItem.mCaptureSetting) {
                                    case RAW:
                                        setRAW(isSelected);
                                        break;
                                    case HDR:
                                        setHDR(isSelected);
                                        break;
                                    case LOG:
                                        setLOG(isSelected);
                                        break;
                                }
                            }
                        }
                );
                mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
                // The list is filled before showing. Each sub-setting change refreshes it again,
                // because which items appear can depend on other settings.
                mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                mCaptureSettingPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.LEFT | Gravity.TOP, 0,
                        location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(56));
                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                // Sub-popups are closed together with the panel so none stays on screen without
                // its parent list.
                dismissAllCaptureSettingPopupWindows();
                mCaptureSettingPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };
    private static final String TAG_WB_SHOW_LIVE_DIALOG = "dialog_wb_show_live";
    /**
     * Counts connectivity broadcasts since startLive registered the receiver. Only the broadcast
     * that arrives when the count is 1 schedules a network check.
     */
    private int netWorkChangeCount = 0;
    /**
     * Live duration in whole seconds, saved by stopLiveWithCamera or stopLiveWithPlayer and
     * reported later by stopLive once the stop completes.
     */
    private int mTempLiveTimeCount;

    public boolean isPaused = false;

    /**
     * Binds the views by id, wires the click handlers, marks the one-time focus setup as pending,
     * starts the sensors and registers the camera callback. It then builds the player and
     * listeners in initViews and the live manager and permissions in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        ((TextView) findViewById(R.id.capture_unready_tips_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.connect_help));
        ((TextView) findViewById(R.id.activity_capture_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_insert_tip));
        ((TextView) findViewById(R.id.capture_unready_tips_extra_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_insert_oppo_tip));

        mCaptureLiveInfo = (ImageView) findViewById(R.id.capture_live_info);
        mCaptureModeRecord = (RadioButton) findViewById(R.id.capture_mode_record);
        mCaptureLastFrameForeground = (LinearLayout) findViewById(R.id.capture_last_frame_foreground);
        mCaptureBle = (ImageView) findViewById(R.id.capture_ble);
        mTvCaptureUnReadyTipsExtra = (TextView) findViewById(R.id.capture_unready_tips_extra_tv);
        mCaptureMode360Live = (RadioButton) findViewById(R.id.capture_mode_live);
        mCaptureShutter = (Button) findViewById(R.id.capture_shutter);
        mCaptureHelp = (ImageView) findViewById(R.id.capture_help);
        mCaptureLastFrame = (ImageView) findViewById(R.id.capture_last_frame);
        mCaptureLiveSetting = (CheckBox) findViewById(R.id.capture_live_setting);
        mPlayerContainer = (FrameLayout) findViewById(R.id.capture_player_container);
        mCaptureIvBattery = (ImageView) findViewById(R.id.capture_header_bar_battery);
        mCaptureSetting = (CheckBox) findViewById(R.id.capture_setting);
        mCaptureControlHeader = (FrameLayout) findViewById(R.id.capture_control_header);
        mCaptureControlPanel = (LinearLayout) findViewById(R.id.capture_control_panel);
        mCaptureFlash = (CaptureFlash) findViewById(R.id.capture_flash);
        mCaptureThumb = (CaptureThumb) findViewById(R.id.capture_thumb);
        mCaptureBack = (ImageView) findViewById(R.id.capture_back);
        mCaptureModeRadioGroup = (RadioGroup) findViewById(R.id.capture_mode_panel);
        mCaptureModeLive = (RadioButton) findViewById(R.id.capture_mode_live_animation);
        mCaptureModeCapture = (RadioButton) findViewById(R.id.capture_mode_capture);
        mCaptureCountDownView = (CountDownView) findViewById(R.id.capture_count_down_view);
        mCaptureTimeText = (TextView) findViewById(R.id.capture_time_counter);
        mCaptureFilter = (CheckBox) findViewById(R.id.capture_filter);
        mCaptureTvResolutionBitrate = (TextView) findViewById(R.id.capture_tv_resolution_bitrate);
        mCaptureLivePlatForm = (ImageButton) findViewById(R.id.capture_live_platform);
        mLiveStopYt = (ImageButton) findViewById(R.id.stop_yt_live);
        mCaptureTvLiveMsg = (TextView) findViewById(R.id.capture_tv_live_msg);
        mCaptureCircularProgress = (CircularProgress) findViewById(R.id.capture_circularProgress);
        mCaptureUnReadyTipsView = (ScrollView) findViewById(R.id.capture_unready_tips_view);
        mCaptureYtChannelTitle = (TextView) findViewById(R.id.capture_yt_channel_title);
        mCaptureHeaderBar = (LinearLayout) findViewById(R.id.capture_header_bar);
        mCaptureRoot = (FrameLayout) findViewById(R.id.capture_root);
        mCaptureRecordStorage = (TextView) findViewById(R.id.capture_record_storage);
        mFLLiveDynamicContainer = (FrameLayout) findViewById(R.id.fl_live_dynamic_container);

        // Shows the play URL of the current broadcast in a dialog. updateLivePlatform makes this
        // icon visible only when a YouTube broadcast id exists.
        mCaptureLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog dialog = new LiveInfoDialog();
                dialog.setUrl(mLiveManager.getPlayUrl());
                dialog.show(getSupportFragmentManager(), "LiveInfoDialog");
            }
        });
        // All panels are closed before the platform choice screen opens, so no popup stays
        // attached to this window.
        mCaptureLivePlatForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureLiveSetting.setChecked(false);
                startLiveChoiceActivity();
            }
        });

        mCaptureShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureShutterClicked();
            }
        });

        mLiveStopYt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitLiveDialog();
            }
        });

        mCaptureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Logs the tap to analytics, then opens the support page in the default browser.
        mCaptureHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengCaptureAnalytics.captureHelpClicked();
                SystemUtils.openUrlWithDefaultBrowser(CaptureActivity.this, "https://support.vendor.example/supportdetail?name=one");
            }
        });

        // Opens the connection help inside the app's web view, choosing the page by the current
        // app language. Every language other than the two listed gets the default page.
        findViewById(R.id.capture_unready_tips_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaptureActivity.this, WebviewActivity.class);
                String url;
                switch (AirLanguageManager.getInstance().getCurrentLanguage()) {
                    case SIMPLIFIED_CHINESE:
                        url = "https://support.vendor.example/supportcourse?post_id=5423";
                        break;
                    case JAPANESE:
                        url = "https://support.vendor.example/supportcourse?post_id=5427";
                        break;
                    default:
                        url = "https://support.vendor.example/supportcourse?post_id=5425";
                        break;
                }
                intent.putExtra("webview_page_title", FrameworksStringUtils.getInstance().getString(R.string.connect_help));
                intent.putExtra("webview_page_url", url);
                startActivity(intent);
            }
        });

        UmengCaptureAnalytics.captureActivityEntered();
        // Arms the one-time setup that runs in onWindowFocusChanged.
        mIsInit = true;
        // -Integer.MAX_VALUE - 1 is Integer.MIN_VALUE widened to long, so the size estimate starts
        // below both warning thresholds checked while recording.
        mLastRecordSize = -Integer.MAX_VALUE - 1;

        // The sensor manager is initialised once here; onResume and onPause resume and pause it.
        mAirSensorManager = AirSensorManager.getInstance();
        mAirSensorManager.initSensor();

        // Registers this activity for direct camera status callbacks; onDestroy removes it.
        AirCamera.getInstance().setAirCameraCallback(this);

        // initViews creates mPlayer, which updateUI and the listeners need. initData creates
        // mLiveManager before onWindowFocusChanged checks a mode button and so fires the radio
        // listener that uses it.
        initViews();
        initData();
    }

    /**
     * Creates the live manager and fixes the starting mode. If any of the location or microphone
     * permissions is missing, it requests all three together. The answer arrives in
     * onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
     */
    private void initData() {
        mLiveManager = new LiveManager(this, AirCaptureManager.CaptureMode.LIVE);
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (!mHasRecordAudioPermission)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.RECORD_AUDIO,
                    },
                    PERMISSIONS_REQUEST_CODE);
        }
        //初始时固定进入拍照模式
        mCaptureMode = AirCaptureManager.CaptureMode.CAPTURE;
        //需要时弹框提示激活相机
        if (getIntent().getBooleanExtra("show_capture_activity_active_dialog", false)) {
            // The activation dialog appears only when the caller asked for it and the camera check
            // reported a non-zero error code.
            if (AirCamera.getInstance().getCameraCheckErrorCode() != 0) {
                DialogUtils.showCameraCheckActivationDialog(CaptureActivity.this, AirCamera.getInstance().getCameraCheckStep());
            }
        }
    }

    /**
     * 第一步：界面获取焦点后打开相机预览流
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The one-time block below needs the root view to be measured, which it is by the time the
        // window first gains focus. It chooses the first mode, opens the preview if possible and
        // records the capture area for live animation.
        super.onWindowFocusChanged(hasFocus);
        // mIsInit is cleared at once, so later focus changes, such as after a dialog closes, skip
        // this setup.
        if (mIsInit && hasFocus) {
            mIsInit = false;
            //选择拍照模式
            int captureType = getIntent().getIntExtra(KEY_CAPTURE_TYPE, CAPTURE_TYPE_CAPTURE);
            // Checking a button fires the radio group listener set in initViews, which sets
            // mCaptureMode and calls updateSetting and updateUI.
            switch (captureType) {
                case CAPTURE_TYPE_RECORD:
                    mCaptureModeRecord.setChecked(true);
                    break;
                case CAPTURE_TYPE_360LIVE:
                    mCaptureMode360Live.setChecked(true);
                    break;
                case CAPTURE_TYPE_LIVE:
                    mCaptureModeLive.setChecked(true);
                    break;
                case CAPTURE_TYPE_CAPTURE:
                default:
                    mCaptureModeCapture.setChecked(true);
            }
            //打开预览
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
                // The preview opens here only if the camera is already ready. Otherwise the READY
                // branch of onAirCameraStatusChangeEvent opens it later.
                AirCamera.getInstance().openPreviewStream(
                        getCameraStreamResolution(),
                        AirCaptureManager.getInstance().getAudioCodec(
                                mCaptureMode,
                                AirCamera.getInstance().getStorageCardState()
                        ),
                        AirCaptureManager.getInstance().getRenderMode(
                                mCaptureMode
                        )
                );
            }

            // 拿到播放区域的窗口位置，以设置直播模式的区域
            int rootWidth = mCaptureRoot.getMeasuredWidth();
            // The player container is sized to the full measured root so the preview fills the
            // whole capture area.
            int rootHeight = mCaptureRoot.getMeasuredHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootWidth, rootHeight);
            mPlayerContainer.setLayoutParams(lp);
            int[] location = new int[2];
            mCaptureRoot.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = location[0] + mCaptureRoot.getMeasuredWidth();
            int bottom = location[1] + mCaptureRoot.getMeasuredHeight();
            // The root size is stored for startLiveWithPlayer, which derives the pushed frame
            // width from this aspect ratio.
            int[] sourceViewSize = new int[]{rootWidth, rootHeight};
            AirCaptureManager.getInstance().setSourceViewSize(sourceViewSize);
            int statusBarHeight = SystemUtils.getStatusBarHeight();
            // Screen coordinates include the status bar, so its height is taken off top and
            // bottom. For example, a root at y = 72 with a 72 px status bar gives a rectangle that
            // starts at 0.
            AirCaptureManager.getInstance().setLiveAnimationRectangle(new Rect(left, top - statusBarHeight, right, bottom - statusBarHeight));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes the live notification that onStop may have posted, now that the screen is
        // visible again.
        dismissNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes before the preview stream is reopened below.
        mPlayer.onResume();
        setScreenAlwaysWaked(true);
        mAirSensorManager.resumeSensor();
        //开启GPS定位
        AirLocationManager.getInstance().registerLocation();
        //检测录音权限
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        //根据相机状态执行相关操作
        switch (AirCamera.getInstance().getCameraStatus()) {
            // ABSENT calls showCameraNotConnectedToast. READY reopens the preview that onPause
            // closed, using the current mode's stream resolution, audio codec and render mode. Any
            // other state waits for a later status event.
            case ABSENT:
                showCameraNotConnectedToast();
                break;
            case READY:
                //恢复预览
                AirCamera.getInstance().openPreviewStream(
                        getCameraStreamResolution(),
                        AirCaptureManager.getInstance().getAudioCodec(
                                mCaptureMode,
                                AirCamera.getInstance().getStorageCardState()
                        ),
                        AirCaptureManager.getInstance().getRenderMode(
                                mCaptureMode
                        )
                );
                break;
        }
        // On every resume, mLiveManager is re-synced to the platform of the current live mode,
        // which another screen may have changed.
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE
                || mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            mLiveManager.switchPlatform(mCaptureMode);
        }
        updateUI();
    }

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        mAirSensorManager.pauseSensor();
        //停止GPS定位
        AirLocationManager.getInstance().unregisterLocation();
        //拍照、录像及全景动画直播模式下关闭预览
        if (mCaptureMode == AirCaptureManager.CaptureMode.CAPTURE
                || mCaptureMode == AirCaptureManager.CaptureMode.RECORD
                || mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            // LIVE is left out, so a camera-pushed stream keeps running in the background. Closing
            // the preview would reach the CLOSED branch of onAirCameraStatusChange, which stops
            // recording and any live session; in LIVE_ANIMATION that does happen.
            AirCamera.getInstance().closePreviewStream();
        }
        // The player pauses after the preview is closed and before the superclass pause.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Posts the ongoing-live notification when the screen leaves view. showNotification itself
        // posts only while a session is active.
        if (mLiveManager != null) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The preview is closed in every mode, including LIVE. The camera callback is then
        // detached so no status call reaches the destroyed activity, and the player is released.
        AirCamera.getInstance().closePreviewStream();
        AirCamera.getInstance().setAirCameraCallback(null);
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to mLiveManager without filtering by request code.
        mLiveManager.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only the microphone result is stored. The location results are not read here, and
            // onResume calls registerLocation either way.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    mHasRecordAudioPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        sLogger.d("back pressed");
        // While recording, Back only stops the recording and the screen stays; a second press then
        // leaves. With no live session (INIT) or one already stopping, the preview is closed and
        // the activity finishes. An active live session asks for confirmation instead.
        if (AirCamera.getInstance().getRecordStatus() == AirCamera.RecordStatus.RECORDING) {
            AirCamera.getInstance().stopRecord(getExtraMetaData());
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            AirCamera.getInstance().closePreviewStream();
            super.onBackPressed();
        } else {
            showExitLiveDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up, volume down and Enter act as a hardware shutter. startTracking lets the
        // framework report a long press. These keys count as handled in every mode, so they never
        // change the volume on this screen and do nothing in live modes.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER:
                event.startTracking();
                // A repeat count of 0 fires the shutter once per press, not on key auto-repeat.
                // Only photo and record modes respond.
                if (event.getRepeatCount() == 0
                        && (mCaptureMode == AirCaptureManager.CaptureMode.CAPTURE || mCaptureMode == AirCaptureManager.CaptureMode.RECORD)) {
                    mCaptureShutter.callOnClick();
                }
                break;
            // Back goes through onBackPressed, so recording and live sessions are handled the same
            // way as with the on-screen back button.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * 相机拍摄和录像，包含拍摄，录像，直播的状态流转
     */
    private void onCaptureShutterClicked() {
        // Unchecking the three boxes closes any open filter or settings popups through their
        // listeners before the shutter action runs.
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);
        AirCamera airCamera = AirCamera.getInstance();
        // Nothing happens unless the camera reports ready, so the shutter does nothing during
        // plugin, checking or error states.
        if (!airCamera.isReady()) {
            return;
        }
        switch (mCaptureMode) {
            case CAPTURE:
                UmengCaptureAnalytics.captureDoCapture();
                tryCapture();
                break;
            case RECORD:
                if (AirCamera.getInstance().getRecordStatus() == AirCamera.RecordStatus.RECORDING) {
                    AirCamera.getInstance().stopRecord(getExtraMetaData());
                } else {
                    UmengCaptureAnalytics.captureDoRecord();
                    tryRecord();
                }
                break;
            case LIVE:
            case LIVE_ANIMATION:
                // For live modes the shutter acts as a state machine. INIT starts a session. On
                // YouTube a running stream is paused and a paused one resumed. Every other state,
                // including a running stream on another platform, logs the elapsed seconds and
                // asks to stop.
                if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                    tryGeneryLive();
                    UmengCaptureAnalytics.CameraPage_ClickShutter(mCaptureMode);
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING && getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.pause();
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE && getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.resume();
                } else {
                    // Elapsed time comes from the camera in LIVE mode and from the player in
                    // LIVE_ANIMATION, because each one pushes and times its own stream.
                    UmengCaptureAnalytics.CameraPage_LiveStop(mCaptureMode,
                            (int) (mCaptureMode == AirCaptureManager.CaptureMode.LIVE ? (AirCamera.getInstance().getLiveTimeMillis() / 1000) : (mPlayer.getLiveTimeMillis() / 1000)));
                    showExitLiveDialog();
                }
                break;

        }
    }

    //拍照
    private void tryCapture() {
        sLogger.d("tryCapture");
        // A null storage means getAirWorkStorage has already shown a toast about the card, so
        // nothing more happens.
        final AirCamera.Storage storage = getAirWorkStorage();
        if (storage != null) {
            // Capturing to the phone needs at least 200 MiB free. Capturing to the camera card
            // skips the phone check.
            if (storage != AirCamera.Storage.PHONE || checkPhoneStorage(true)) {
                // Pressing the shutter during a countdown cancels it and captures at once.
                if (mCaptureCountDownView.isCounting()) {
                    mCaptureCountDownView.stopCount();
                    doCapture(storage);
                } else if (AirCaptureManager.getInstance().getLatency() > 0) {
                    mCaptureCountDownView.setOnCaptureCountDownListener(new CountDownView.IOnCaptureCountDownListener() {
                        @Override
                        public void onCaptureCountDownOver() {
                            doCapture(storage);
                        }
                    });
                    mCaptureCountDownView.startCount(AirCaptureManager.getInstance().getLatency());
                } else {
                    doCapture(storage);
                }
            }
        }
    }

    //拍照
    private void doCapture(AirCamera.Storage storage) {
        sLogger.d("onShutterClicked");
        // Path, image mode and metadata are read at the moment of capture, so settings changed
        // during a countdown are included.
        AirCamera.getInstance().takeCapture(storage, AirFileManager.getInstance().getCapturePhotoPath(), AirCaptureManager.getInstance().getImageMode(), getExtraMetaData());
    }

    /**
     * Called when the camera reports a finished capture with error code 0. Phone captures are
     * already local: they get a flash and are added at once. Camera-card captures are loaded
     * through CameraWork first and added only if that load succeeds.
     */
    private void onCaptureFinish(String filePath) {
        sLogger.d("onCaptureFinish " + filePath);
        UmengCaptureAnalytics.captureCaptureSuccess();
        // A 500 ms vibration confirms the capture. The null check skips it when no vibrator
        // service is returned.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500L);
        }
        switch (AirCamera.getInstance().getCaptureStorage()) {
            case PHONE:
                sLogger.d("use phone storage detected");
                mCaptureFlash.doFlash();
                AirWork airWork = new AirWork();
                airWork.setLocalWork(new LocalWork(filePath));
                AirFileManager.getInstance().addAirWorkToCategory(airWork);
                mCaptureThumb.load();
                break;
            case CAMERA:
                sLogger.d("use camera storage detected");
                showLoading();
                final CameraWork cameraWork = new CameraWork(filePath);
                // In RAW mode the companion raw file is found by replacing "insv" with "dng" in
                // the camera URL, so IMG_1.insv becomes IMG_1.dng. String.replace changes every
                // occurrence in the URL.
                if (AirCaptureManager.getInstance().getIsRawMode()) {
                    cameraWork.setRawUrl(cameraWork.getUrlInCamera().replace("insv", "dng"));
                }
                cameraWork.load(new CameraWork.ICameraWorkLoadListener() {
                    @Override
                    public void onExtraThumbnailLoadFinish(int errorCode) {
                        sLogger.d("camera work photo load finish, errorCode is " + errorCode);
                        hideLoading();
                        // Any non-negative code counts as success here. A failed load shows a
                        // toast and the work is not added.
                        if (errorCode >= 0) {
                            AirWork airWork = new AirWork();
                            airWork.setCameraWork(cameraWork);
                            AirFileManager.getInstance().addAirWorkToCategory(airWork);
                            mCaptureThumb.load();
                        } else {
                            showToast(new AirToast().setInfoText(R.string.camera_work_load_fail));
                        }
                    }

                    @Override
                    public void onExtraMetaDataLoadFinish(int errorCode) {

                    }
                });
                break;
            default:
                sLogger.e("onCaptureFinish, but getCaptureStorage() is invalid!!!");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // Download results for other requests share this event type, so only the one matching
        // mDownloadCameraWorkEventId is handled.
        if (event.getEventId() == mDownloadCameraWorkEventId) {
            sLogger.d("CameraWork download finish, errorCode: " + event.getErrorCode());
            hideLoading();
            // Only error code 0 counts as success here, unlike the camera-work loaders, which
            // accept any non-negative code.
            if (event.getErrorCode() == 0) {
                mCaptureFlash.doFlash();
                AirFileManager.getInstance().addAirWorkToCategory(event.getAirWork());
                mCaptureThumb.load();
            } else {
                showToast(new AirToast().setInfoText(R.string.player_download_from_camera_fail));
            }
        }
    }

    //录像
    private void tryRecord() {
        sLogger.d("tryRecord");
        final AirCamera.Storage storage = getAirWorkStorage();
        if (storage != null) {
            // A phone recording needs 300 MiB free, more than the 200 MiB needed for a photo.
            if (storage != AirCamera.Storage.PHONE || checkPhoneStorage(false)) {
                doRecord(storage);
            }
        }
    }

    //录像
    private void doRecord(AirCamera.Storage storage) {
        sLogger.d("doRecord");
        // Starts the size estimate for this recording at 0.
        mLastRecordSize = 0;
        // For phone storage the budget is the free space minus 300 MiB. With 2 GiB free that is
        // 2147483648 - 314572800 = 1832910848 bytes, and the recording stops when getRecordSize
        // reaches it. Card storage gets -1: no size stop and no size display.
        if (storage == AirCamera.Storage.PHONE) {
            //预留300M空间
            mStorageTotalSize = SystemUtils.getCurrentStorageAvailableSize() - 150 * 1024 * 1024 * 2;
        } else {
            //不会停止
            mStorageTotalSize = -1;
        }
        // Resolution is looked up for the current mode and live platform when the recording
        // starts.
        AirCamera.getInstance().startRecord(storage, AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform()), AirFileManager.getInstance().getCaptureVideoPath());
    }

    //录像
    private void onRecordFinish(String filePath) {
        // Adds a finished recording to the work library. Phone files under 1 MiB (1048576 bytes)
        // or with a duration under 1 count as too short: a toast is shown and the file is deleted.
        // Camera-card files are loaded through CameraWork and added only when the load code is
        // non-negative.
        sLogger.d("onRecordFinish " + filePath);
        UmengCaptureAnalytics.captureRecordSuccess(AirCamera.getInstance().getRecordTimeMillis());
        switch (AirCamera.getInstance().getRecordStorage()) {
            case PHONE:
                sLogger.d("use phone storage detected");
                File file = new File(filePath);
                // The cast assumes SourceFactory returns a video source for a recorded file.
                VideoSource videoSource = (VideoSource) SourceFactory.createSourceFromFile(file);
                if (file.length() < 1024 * 1024 || videoSource.getDuration() < 1) {
                    UmengCaptureAnalytics.captureRecordStopQuick();
                    showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.giveup_content)));
                    file.delete();
                } else {
                    final AirWork airWork = new AirWork();
                    airWork.setLocalWork(new LocalWork(filePath));
                    AirFileManager.getInstance().addAirWorkToCategory(airWork);
                    mCaptureThumb.load();
                }

                break;
            case CAMERA:
                sLogger.d("use camera storage detected");
                showLoading();
                final CameraWork cameraWork = new CameraWork(filePath);
                cameraWork.load(new CameraWork.ICameraWorkLoadListener() {
                    @Override
                    public void onExtraThumbnailLoadFinish(int errorCode) {
                        sLogger.d("camera work video load finish, errorCode is " + errorCode);
                        hideLoading();
                        if (errorCode >= 0) {
                            AirWork airWork = new AirWork();
                            airWork.setCameraWork(cameraWork);
                            AirFileManager.getInstance().addAirWorkToCategory(airWork);
                            mCaptureThumb.load();
                        } else {
                            showToast(new AirToast().setInfoText(R.string.camera_work_load_fail));
                        }
                    }

                    @Override
                    public void onExtraMetaDataLoadFinish(int errorCode) {

                    }
                });
                break;
            default:
                sLogger.e("onRecordFinish, but getRecordStorage() is invalid!!!");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Other ids of this event type are ignored. The branch is chosen by the camera's current
        // status, not by data in the event.
        if (event.getEventId() == -100) {
            switch (AirCamera.getInstance().getCameraStatus()) {
                case ABSENT:
                    if (mPlayer != null) {
                        Resources resources = getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // On disconnect, the player captures a screenshot at full display size.
                        // The result is posted to the UI thread, shown at once and saved, so the
                        // same frame appears when the screen next opens with no camera.
                        CaptureConfig captureConfig = new CaptureConfig(0, 0, width, height, Bitmap.Config.ARGB_8888, 10, true, 10, new CaptureScreenCallback() {
                            @Override
                            public void onCapture(final Bitmap bitmap) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            mCaptureLastFrame.setImageBitmap(bitmap);
                                            saveLastFrame(bitmap);
                                        }
                                    }
                                });
                            }
                        });
                        mPlayer.captureScreen(captureConfig);
                    }
                    // Any loading indicator left by a pending preview, capture or recording is
                    // hidden, since the camera is gone.
                    hideLoading();
                    showCameraNotConnectedToast();
                    break;
                case READY:
                    // A camera that becomes ready opens the preview with the current mode's stream
                    // parameters.
                    AirCamera.getInstance().openPreviewStream(
                            getCameraStreamResolution(),
                            AirCaptureManager.getInstance().getAudioCodec(
                                    mCaptureMode,
                                    AirCamera.getInstance().getStorageCardState()
                            ),
                            AirCaptureManager.getInstance().getRenderMode(
                                    mCaptureMode
                            )
                    );
                    break;
            }
            updateUI();
        }
    }

    /**
     * Direct callback from AirCamera. It handles preview, capture and record changes in that
     * order, runs the recording limits on each call while recording, and always ends by posting
     * updateUI to the main thread.
     */
    @Override
    public void onAirCameraStatusChange() {
        // Each change block runs only when the matching onPreviewStatusChanged,
        // onCaptureStatusChanged or onRecordStatusChanged call returns true. The recording limit
        // checks run on every callback while recording.
        final AirCamera airCamera = AirCamera.getInstance();
        // 预览
        if (airCamera.onPreviewStatusChanged()) {
            switch (airCamera.getPreviewStatus()) {
                case OPENING:
                    showLoading();
                    break;
                case OPENED:
                    hideLoading();
                    // Settings are pushed each time the stream opens. This is how a preview
                    // reopened by updateSetting gets the current mode's values.
                    updatePhotoSetting();
                    if (mPlayer != null) {
                        mPlayer.playSource();
                    }
                    break;
                case CLOSED:
                    //预览流关闭时停止延迟拍摄、录像及直播
                    mCaptureCountDownView.stopCount();
                    // stopLive(false) returns at once when no live session exists, so this is
                    // harmless when nothing is live.
                    AirCamera.getInstance().stopRecord(getExtraMetaData());
                    stopLive(false);
                    break;
            }
        }

        // 拍摄
        if (airCamera.onCaptureStatusChanged()) {
            // While capturing, a spinner shows. On completion, code 0 with a path goes to
            // onCaptureFinish; any other code is logged to analytics and shown with its error
            // code.
            if (airCamera.isCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = AirCamera.getInstance().getCaptureErrorCode();
                if (errorCode == 0) {
                    String photoPath = airCamera.getCapturePath();
                    if (photoPath != null) {
                        onCaptureFinish(photoPath);
                    }
                } else {
                    UmengCaptureAnalytics.captureCaptureFail(errorCode);
                    showToast(new AirToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }

        // 录像中：检查录制时长及存储空间
        if (airCamera.getRecordStatus() == AirCamera.RecordStatus.RECORDING) {
            // Time limit in seconds: 29 * 60 = 1740 when the app language is German, otherwise
            // Integer.MAX_VALUE, which is never reached. At 1735 s leftTime is 5 and a countdown
            // toast shows on that callback. From 1741 s leftTime is negative, the recording stops
            // and the toast gives the limit as 29 minutes.
            long currentTime = airCamera.getRecordTimeMillis() / 1000;
            long limitTime;
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.GERMAN)) {
                limitTime = 29 * 60;
            } else {
                limitTime = Integer.MAX_VALUE;
            }
            long leftTime = limitTime - currentTime;
            if (leftTime < 10) {
                if (leftTime < 0) {
                    AirCamera.getInstance().stopRecord(getExtraMetaData());
                    showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.auto_stop, "" + limitTime / 60)));
                } else {
                    showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.countdown, leftTime)));
                }
            }

            // The size comes from bitrate and elapsed time, not from the file. Each check fires
            // only on the callback where the estimate first rises from below its threshold to at
            // or above it: the first shows a stop warning toast, the second hides it.
            long currentRecordSize = getRecordSize();
            if (mLastRecordSize < -214748364L && currentRecordSize >= -214748364L) {
                showToast(new AirToast().setInfoText(R.string.capture_record_stop_toast).setIconType(AirToast.IconType.Close).setType(AirToast.Type.Error));
            }
            if (mLastRecordSize < -10737418L && currentRecordSize >= -10737418L) {
                hideToast();
            }
            mLastRecordSize = currentRecordSize;
            //录像大小达到可用空间时，停止录像
            if (mStorageTotalSize != -1 && mLastRecordSize >= mStorageTotalSize) {
                // Phone recordings stop once the estimate reaches the budget set in doRecord. Card
                // recordings carry -1 and never stop here.
                AirCamera.getInstance().stopRecord(getExtraMetaData());
                showToast(new AirToast().setInfoText(R.string.not_enough_storage_stop_record_tip).setType(AirToast.Type.Warn));
            }
        }

        //录像
        if (airCamera.onRecordStatusChanged()) {
            switch (airCamera.getRecordStatus()) {
                case RECORDING:
                    break;
                case STOPPING:
                    showLoading();
                    break;
                case IDLE:
                    hideLoading();
                    // When the camera stopped the recording by itself, the stop reason picks a
                    // warning toast. The outer case then ends, so the normal finish path below
                    // does not run for that stop; only reason 1 goes on to finish the file.
                    if (airCamera.onInnerRecordStopped()) {
                        final String recordPath = airCamera.getInnerRecordStoppedPath();
                        switch (airCamera.getInnerRecordStoppedErrorCode()) {
                            case 0:
                                showToast(
                                        new AirToast()
                                                .setInfoText(R.string.record_stop_for_over_time_limit)
                                                .setType(AirToast.Type.Warn)
                                );
                                break;
                            case 1:
                                showToast(
                                        new AirToast()
                                                .setInfoText(R.string.record_stop_for_storage_full)
                                                .setType(AirToast.Type.Warn)
                                );
                                // For a storage-full stop, the file keeps its existing metadata
                                // with this screen's fields written over it, and only then is it
                                // finished. The spinner stays up until the write callback arrives;
                                // a blank path ends here with it still showing.
                                showLoading();
                                if (recordPath == null || recordPath.trim().equals("")) {
                                    break;
                                }
                                AirCamera.getInstance().getFileExtraMetaData(recordPath, new AirCamera.IAirCameraFileOperationResultCallback() {
                                    @Override
                                    public void onAirCameraGetFileExtra(int errorCode, byte[] data) {
                                        if (errorCode == 0 && data != null) {
                                            try {
                                                //读取文件原有的metadata
                                                ARObject arObject = ARObject.create(null);
                                                // Decoding into an ARObject first keeps the fields
                                                // that getExtraMetaData does not set;
                                                // getExtraMetaData(arObject) then overwrites the
                                                // ones it does.
                                                ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(data);
                                                ARObject.readFromExtraMetadata(extraMetadata, arObject);

                                                //用当前页面数据更新文件metadata
                                                AirCamera.getInstance().setFileExtraMetaData(recordPath, getExtraMetaData(arObject), new AirCamera.IAirCameraFileOperationResultCallback() {
                                                    @Override
                                                    public void onAirCameraGetFiles(int errorCode, List<String> files) {

                                                    }

                                                    @Override
                                                    public void onAirCameraGetFileExtra(int errorCode, byte[] data) {

                                                    }

                                                    @Override
                                                    public void onAirCameraSetFileExtra(int errorCode) {
                                                        hideLoading();
                                                        //handle the same way as a normal record
                                                        onRecordFinish(recordPath);
                                                    }

                                                    @Override
                                                    public void onAirCameraDeleteFiles(int errorCode) {

                                                    }
                                                });
                                            } catch (Exception e) {
                                                // If decoding fails or the write cannot be started,
                                                // the recording is still finished, without the
                                                // merged metadata.
                                                e.printStackTrace();
                                                hideLoading();
                                                onRecordFinish(recordPath);
                                            }
                                        } else {
                                            // A failed or empty metadata read also finishes the
                                            // recording as it is.
                                            sLogger.d("get file extra failed when record stopped for storage full");
                                            hideLoading();
                                            onRecordFinish(recordPath);
                                        }
                                    }

                                    @Override
                                    public void onAirCameraGetFiles(int errorCode, List<String> files) {

                                    }

                                    @Override
                                    public void onAirCameraSetFileExtra(int errorCode) {

                                    }

                                    @Override
                                    public void onAirCameraDeleteFiles(int errorCode) {

                                    }
                                });
                                break;
                            case 2:
                                showToast(
                                        new AirToast()
                                                .setInfoText(R.string.record_stop_for_other_situation)
                                                .setType(AirToast.Type.Warn)
                                );
                                break;
                            case 3:
                                showToast(
                                        new AirToast()
                                                .setInfoText(R.string.record_stop_for_over_file_number_limit)
                                                .setType(AirToast.Type.Warn)
                                );
                                break;
                        }
                        break;
                    }
                    // Normal stop: code 0 with a non-blank path finishes the recording, and a
                    // blank path is skipped. Any other code is logged to analytics and shown as a
                    // failure with its code.
                    int errorCode = AirCamera.getInstance().getRecordErrorCode();
                    final String recordPath = airCamera.getRecordPath();
                    if (errorCode == 0) {
                        if (recordPath == null || recordPath.trim().equals("")) {
                            break;
                        } else {
                            onRecordFinish(recordPath);
                        }
                    } else {
                        UmengCaptureAnalytics.captureRecordFail(errorCode);
                        showToast(new AirToast().setInfoText(R.string.record_fail).setErrorCode(errorCode));
                        break;
                    }
                    break;
            }
        }

        // updateUI touches views, so it is posted to the main thread. This keeps the shutter art,
        // timer and storage text current on every callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        // Reacts only to a successful storage-state event while the preview is open. RAW is
        // switched off, the open settings list is rebuilt for the new card state, and
        // updateSetting may reopen the preview because the audio codec depends on the card state.
        if (event.getEventId() == -113 && event.getErrorCode() == 0) {
            if (AirCamera.getInstance().getPreviewStatus() == AirCamera.PreviewStatus.OPENED) {
                sLogger.d("detected storage card state update");
                setRAW(false);
                if (mCaptureSettingPopupWindow != null && mCaptureSettingPopupWindow.isShowing()) {
                    mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                }
                updateSetting();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() == -104 && event.getErrorCode() == 0) {
            sLogger.d("detected category update");
            // State 1 is the one that isCameraStorageExist treats as no camera storage. The
            // thumbnail therefore covers all works only when the camera is ready with any other
            // card state, and phone works otherwise.
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY && AirCamera.getInstance().getStorageCardState() != 1) {
                sLogger.d("capture thumb category is set to Category.ALL");
                mCaptureThumb.setCategory(AirFileManager.Category.ALL);
            } else {
                sLogger.d("capture thumb category is set to Category.PHONE");
                mCaptureThumb.setCategory(AirFileManager.Category.PHONE);
            }
        }
    }

    /**
     * 根据相机状态及拍摄模式更新界面
     */
    private void updateUI() {
        // 界面更新
        switch (AirCamera.getInstance().getCameraStatus()) {
            // The camera-status pass sets visibility and enables or disables controls, and the
            // mode pass after it adds mode-specific visibility, shutter art and timers. For a
            // control written by both passes, such as the shutter's enabled state in live states,
            // the mode pass wins.
            case ABSENT:
                mCaptureBle.setVisibility(View.VISIBLE);
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mCaptureLastFrameForeground.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.GONE);
                // Only ABSENT unchecks the filter and settings boxes, which closes their popups.
                // PLUGIN, CHECKING and ERROR only disable them.
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureUnReadyTipsView.setVisibility(View.VISIBLE);

                // The extra tip text is chosen per device by SystemUtils and refreshed on every
                // update while the camera is not ready.
                mTvCaptureUnReadyTipsExtra.setText(SystemUtils.getCaptureTipByDevice());
                break;
            case READY:
                mCaptureBle.setVisibility(View.GONE);
                mCaptureShutter.setEnabled(true);
                mCaptureFilter.setEnabled(true);
                mCaptureSetting.setEnabled(true);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureLastFrameForeground.setVisibility(View.GONE);
                mPlayer.setVisibility(View.VISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);
                mCaptureYtChannelTitle.setVisibility(View.VISIBLE);
                mCaptureIvBattery.setVisibility(View.VISIBLE);
                mCaptureUnReadyTipsView.setVisibility(View.GONE);
                break;
            case PLUGIN:
            case CHECKING:
            case ERROR:
                mCaptureBle.setVisibility(View.VISIBLE);
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mCaptureLastFrameForeground.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.GONE);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureUnReadyTipsView.setVisibility(View.VISIBLE);

                mTvCaptureUnReadyTipsExtra.setText(SystemUtils.getCaptureTipByDevice());
                break;
        }

        switch (mCaptureMode) {
            case CAPTURE:
                // CAPTURE, RECORD and LIVE preview with FishEye2LittleStartStrategy; only
                // LIVE_ANIMATION uses LittleStarStrategy.
                mPlayer.setEffectStrategy(new FishEye2LittleStartStrategy());
                mCaptureShutter.setBackgroundResource(R.drawable.capture_shutter);
                mCaptureThumb.setVisibility(View.VISIBLE);
                mCaptureFilter.setVisibility(View.VISIBLE);
                mCaptureSetting.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);

                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                mCaptureHelp.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                mPlayer.setEffectStrategy(new FishEye2LittleStartStrategy());
                // While recording, back and help are disabled and the thumbnail, filter, settings
                // and mode selector are hidden, so neither mode nor settings can change
                // mid-recording.
                boolean isRecording = AirCamera.getInstance().getRecordStatus() == AirCamera.RecordStatus.RECORDING;
                mCaptureBack.setEnabled(!isRecording);
                mCaptureHelp.setEnabled(!isRecording);
                mCaptureShutter.setBackgroundResource(R.drawable.record_shutter);
                mCaptureShutter.setSelected(isRecording);
                mCaptureThumb.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureFilter.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSetting.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureModeRadioGroup.setVisibility(
                        isRecording
                                ? View.GONE
                                : mCaptureSetting.isChecked() || mCaptureFilter.isChecked()
                                ? View.GONE
                                : View.VISIBLE
                );
                mCaptureTimeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                mCaptureTimeText.setText(SystemUtils.getFormattedTime(AirCamera.getInstance().getRecordTimeMillis() / 1000));
                // The storage text shows only for a phone recording in progress; card recordings
                // have no budget to show.
                mCaptureRecordStorage.setVisibility(isRecording ? (isRecordStorageInCamera() ? View.GONE : View.VISIBLE) : View.GONE);
                mCaptureRecordStorage.setText(getRecordStorageSpace());
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);

                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                mCaptureHelp.setVisibility(View.VISIBLE);
                break;
            case LIVE:
            case LIVE_ANIMATION:
                mLiveStopYt.setVisibility(View.GONE);
                mPlayer.setEffectStrategy(mCaptureMode == AirCaptureManager.CaptureMode.LIVE ? new FishEye2LittleStartStrategy() : new LittleStarStrategy());
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.VISIBLE);
                mCaptureThumb.setVisibility(View.GONE);
                mCaptureHelp.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.VISIBLE);
                mCaptureTvLiveMsg.setText(mLiveManager.getMsg());
                switch (mLiveManager.getLiveStatus()) {
                    case STATUS_INIT: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mLiveStopYt.setVisibility(View.GONE);
                        // In INIT the mode selector shows unless the live settings panel is open,
                        // and the platform and settings buttons follow camera readiness. Every
                        // later state hides the selector, so the mode cannot change during a
                        // session.
                        mCaptureModeRadioGroup.setVisibility(mCaptureLiveSetting.isChecked() ? View.GONE : View.VISIBLE);
                        mCaptureLivePlatForm.setEnabled(AirCamera.getInstance().isReady());
                        mCaptureLiveSetting.setEnabled(AirCamera.getInstance().isReady());
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    }
                    case STATE_PREPARING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    }
                    case STATE_PUSHING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    }
                    case STATE_LIVING: {
                        // Only YouTube gets the pause-style shutter and a separate stop button,
                        // matching the pause and resume handling in onCaptureShutterClicked.
                        if (getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                            mLiveStopYt.setVisibility(View.VISIBLE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn_pause);
                        } else {
                            mLiveStopYt.setVisibility(View.GONE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        }
                        mCaptureShutter.setEnabled(mLiveManager.isProgressing() ? false : true);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    }
                    case STATUS_PAUSE: {
                        mCaptureShutter.setEnabled(mLiveManager.isProgressing() ? false : true);
                        mLiveStopYt.setVisibility(View.VISIBLE);
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_resume);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    }
                    case STATE_STOPPING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mCaptureShutter.setEnabled(false);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                }
                break;
        }
        int batteryLevel = AirCamera.getInstance().getBatteryLevel();
        // Maps the battery level to ten image levels. 100 gives (100 - 1) / 10 = 9 and 50 gives 4;
        // 1 and 0 both give 0, because Java integer division rounds toward zero.
        mCaptureIvBattery.setImageLevel((batteryLevel - 1) / 10);
        // Runs on every refresh but acts only in the two live modes.
        updateLivePlatform();
    }


    /**
     * Shows the chosen platform's icon and a bitrate, frame rate and resolution summary. For
     * YouTube, the info icon and channel title appear only once a broadcast id exists, and an
     * empty title leaves the previous text. A bitrate of 4 prints "4Mbps / 30fps / " followed by
     * the resolution's name for this mode and platform.
     */
    private void updateLivePlatform() {
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE || mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            int livePlatform = LiveManager.getPlatform(mCaptureMode);
            CaptureResolution captureResolution = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, livePlatform);
            int bitrate = AirCaptureManager.getInstance().getBitrate(mCaptureMode, livePlatform);
            if (livePlatform == LiveManager.PLATFORM_FACEBOOK) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_fb_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == LiveManager.PLATFORM_YOUTUBE) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_yt_selector);
                YtLiveInfo ytLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);

                if (ytLiveInfo == null || TextUtils.isEmpty(ytLiveInfo.broadcastId)) {
                    mCaptureLiveInfo.setVisibility(View.GONE);
                    mCaptureYtChannelTitle.setText("");
                } else {
                    mCaptureLiveInfo.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(ytLiveInfo.title)) {
                        mCaptureYtChannelTitle.setText(ytLiveInfo.title);
                    }
                }
            } else if (livePlatform == LiveManager.PLATFORM_RTMP) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_rtmp_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == LiveManager.PLATFORM_WEIBO) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_weibo_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }
            // The frame rate is fixed text; only bitrate and resolution come from the stored
            // settings.
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / 30fps / " + captureResolution.getCustomizedName(mCaptureMode, getLivePlatform()));
        }
    }

    /**
     * Gives "used / budget" for phone recordings, built from getRecordSize and the doRecord
     * budget, and an empty string for card recordings.
     */
    private String getRecordStorageSpace() {
        return isRecordStorageInCamera() ? "" : SystemUtils.formatFileSize(getRecordSize()) + " / " + SystemUtils.formatFileSize(mStorageTotalSize);
    }

    /**
     * Depends on the -1 marker that doRecord sets, so it describes the most recently started
     * recording.
     */
    private boolean isRecordStorageInCamera() {
        return mStorageTotalSize == -1;
    }

    /**
     * Estimates bytes written as (video Mbps × 1048576 + 65536 audio bits/s) × whole seconds ÷ 8.
     * At 40 Mbps for 10 s: (41943040 + 65536) × 10 ÷ 8 = 52510720 bytes. It always reads the
     * RECORD resolution with platform -1, and elapsed time is cut to whole seconds.
     */
    private long getRecordSize() {
        long bitrate = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.RECORD, -1).mBitrate * 1024 * 1024;
        bitrate += 65536;   //要加上音频比特率，固定为65536bits/s
        return bitrate * (AirCamera.getInstance().getRecordTimeMillis() / 1000) / 8;
    }

    /**
     * Applies the current mode's stream needs to the camera. If the stream resolution or audio
     * codec changes, the preview is closed and reopened, and the settings then reach the camera
     * through the OPENED branch of onAirCameraStatusChange. Otherwise the render mode is switched
     * in place and the settings are pushed directly.
     */
    private void updateSetting() {
        CameraStreamResolution cameraStreamResolutionNew = getCameraStreamResolution();
        int audioCodecNew = AirCaptureManager.getInstance().getAudioCodec(mCaptureMode, AirCamera.getInstance().getStorageCardState());
        RenderMode renderModeNew = AirCaptureManager.getInstance().getRenderMode(mCaptureMode);
        if (cameraStreamResolutionNew != AirCamera.getInstance().getCameraStreamResolution()
                || audioCodecNew != AirCamera.getInstance().getAudioCodec()) {
            AirCamera.getInstance().closePreviewStream();
            AirCamera.getInstance().openPreviewStream(cameraStreamResolutionNew, audioCodecNew, renderModeNew);
        } else {
            if (renderModeNew != AirCamera.getInstance().getRenderMode()) {
                AirCamera.getInstance().setRenderMode(renderModeNew);
            }
            updatePhotoSetting();
        }
    }

    /**
     * Scans CameraStreamResolution in declaration order and returns the first preview-capable
     * entry whose height is at least the capture height, so the enum order decides the result. For
     * a capture height of 1504, a preview entry of 1440 is skipped and the first of 1504 or more
     * wins. It returns null when no entry is tall enough.
     */
    private CameraStreamResolution getCameraStreamResolution() {
        CameraStreamResolution cameraStreamResolutionNew;
        CaptureResolution captureResolution = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform());
        for (int i = 0; i < CameraStreamResolution.values().length; i++) {
            cameraStreamResolutionNew = CameraStreamResolution.values()[i];
            if (cameraStreamResolutionNew.mCanBeUsedForPreview) {
                if (captureResolution.mHeight <= cameraStreamResolutionNew.mHeight) {
                    sLogger.d("cameraStreamResolution is set to " + cameraStreamResolutionNew);
                    return cameraStreamResolutionNew;
                }
            }
        }
        return null;
    }

    /**
     * Latency, bitrate, resolution and RAW are only logged here, because tryCapture, the record
     * and live start paths and onCaptureFinish read them when needed. Filter, beauty and logo go
     * to the player; LOG, exposure, EV and white balance go to the camera. HDR is not part of this
     * pass.
     */
    private void updatePhotoSetting() {
        updateLatency();
        updateBitrate();
        updateCaptureResolution();
        updateStyleFilter();
        updateBeautyFilter();
        updateLogo();
        updateRAW();
        updateLOG();
        updateExposureAndISOAndShutter();
        updateEV();
        updateWB();
    }

    //记录延迟拍摄的设置
    private void updateLatency() {
        int latencyNew = AirCaptureManager.getInstance().getLatency();
        sLogger.d("latency is set to " + latencyNew + "s");
    }

    //记录比特率的设置
    private void updateBitrate() {
        int bitrateNew = AirCaptureManager.getInstance().getBitrate(mCaptureMode, getLivePlatform());
        sLogger.d("bitrate is set to " + bitrateNew + "M");
    }

    //记录录制分辨率的设置
    private void updateCaptureResolution() {
        CaptureResolution captureResolutionNew = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform());
        sLogger.d("captureResolution is set to " + captureResolutionNew);
    }

    //将滤镜设置应用到预览
    private void updateStyleFilter() {
        StyleFilter styleFilterNew = AirCaptureManager.getInstance().getStyleFilter(mCaptureMode);
        // getSaveName is called on the result, so AirCaptureManager must return a filter for every
        // mode, never null.
        sLogger.d("styleFilter is set to " + styleFilterNew.getSaveName());
        mPlayer.setStyleFilter(styleFilterNew);
    }

    //将美颜设置应用到预览
    private void updateBeautyFilter() {
        int beautyFilterLevelNew = AirCaptureManager.getInstance().getBeautyFilterLevel(mCaptureMode);
        sLogger.d("beautyFilter level is set to " + beautyFilterLevelNew);
        mPlayer.setBeautyFilterLevel(beautyFilterLevelNew);
    }

    //将logo设置应用到预览
    private void updateLogo() {
        boolean needLogoNew = AirCaptureManager.getInstance().needLogo(mCaptureMode);
        sLogger.d("logo is " + (needLogoNew ? "added" : "removed"));
        mPlayer.setApplyLogo(needLogoNew);
    }

    //记录RAW的设置
    private void updateRAW() {
        boolean isRawNew = AirCaptureManager.getInstance().getIsRawMode();
        sLogger.d("RAW is set to " + isRawNew);
    }

    //将LOG设置同步到相机
    private void updateLOG() {
        boolean isLogNew = AirCaptureManager.getInstance().getIsLogMode(mCaptureMode);
        sLogger.d("LOG is set to " + isLogNew);
        AirCamera.getInstance().setPluginRecordLog(isLogNew);
    }

    //记录HDR的设置
    private void updateHDR() {
        boolean isHdrNew = AirCaptureManager.getInstance().getIsHdrMode();
        sLogger.d("HDR is set to " + isHdrNew);
    }

    //记录曝光模式及感光度及快门
    private void updateExposureAndISOAndShutter() {
        // ISO and shutter are looked up under the exposure mode now in force, since
        // AirCaptureManager keeps them per mode and exposure. The camera receives their mValue
        // codes.
        Exposure exposureNew = AirCaptureManager.getInstance().getExposure(mCaptureMode);
        int isoNew = AirCaptureManager.getInstance().getISO(mCaptureMode, exposureNew);
        Shutter shutterNew = AirCaptureManager.getInstance().getShutter(mCaptureMode, exposureNew);
        sLogger.d("exposure, iso, shutter is set to " + exposureNew + ", " + isoNew + ", " + shutterNew);
        AirCamera.getInstance().setExposureModeAndISOAndShutter(mCaptureMode, exposureNew.mValue, isoNew, shutterNew.mValue);
    }

    //记录曝光补偿
    private void updateEV() {
        // EV, and white balance below, re-read the exposure so they use the value stored for the
        // exposure mode now in force.
        Exposure exposureNew = AirCaptureManager.getInstance().getExposure(mCaptureMode);
        int evSettingNew = AirCaptureManager.getInstance().getEVSetting(mCaptureMode, exposureNew);
        sLogger.d("evSetting is set to " + evSettingNew);
        AirCamera.getInstance().setExposureEV(mCaptureMode, evSettingNew);
    }

    //记录白平衡
    private void updateWB() {
        Exposure exposureNew = AirCaptureManager.getInstance().getExposure(mCaptureMode);
        WB wbNew = AirCaptureManager.getInstance().getWB(mCaptureMode, exposureNew);
        sLogger.d("wb is set to " + wbNew);
        AirCamera.getInstance().setWhiteBalance(mCaptureMode, wbNew.mValue);
    }

    /**
     * 获取作品的存储位置，主要用于处理存储卡无卡、不可用的状态
     */
    private AirCamera.Storage getAirWorkStorage() {
        // Card state 0 saves to the camera card and 1 to the phone. States 2 to 5 show the
        // matching card-problem toast and return null; any other value returns null with no toast.
        // Callers stop on null.
        AirCamera.Storage storage = null;
        switch (AirCamera.getInstance().getStorageCardState()) {
            case 0:
                storage = AirCamera.Storage.CAMERA;
                break;
            case 1:
                storage = AirCamera.Storage.PHONE;
                break;
            case 2:
                showToast(new AirToast().setInfoText(R.string.capture_camera_storage_no_space));
                break;
            case 3:
                showToast(new AirToast().setInfoText(R.string.capture_camera_storage_invalid_format));
                break;
            case 4:
                showToast(new AirToast().setInfoText(R.string.capture_camera_storage_write_protected));
                break;
            case 5:
                showToast(new AirToast().setInfoText(R.string.capture_camera_storage_other_error));
                break;
        }
        return storage;
    }

    /**
     * True for every card state except 1, including the error states 2 to 5, so the settings list
     * treats a faulty card as present.
     */
    private boolean isCameraStorageExist() {
        return AirCamera.getInstance().getStorageCardState() != 1;
    }

    /**
     * 判断手机存储剩余空间是否足够
     *
     * @param isCapture 是否是拍照
     * @return 是否空间足够
     */
    private boolean checkPhoneStorage(boolean isCapture) {
        // Returns false with a warning toast when no storage path is set, or when free space is
        // below 209715200 bytes (200 MiB) for a photo or 314572800 bytes (300 MiB) for a video.
        // Both products fit in an int. Returns true otherwise.
        boolean result = false;
        //提醒是否有可用的存储位置
        if (!isCurrentStorageAvailable()) {
            showToast(
                    new AirToast()
                            .setInfoText(R.string.operation_with_missing_external_storage)
                            .setOperationText(R.string.toast_operation_text_change_storage_location)
                            .setIconType(AirToast.IconType.Close)
                            .setType(AirToast.Type.Warn)
            );
        }
        //提醒拍摄及录像额剩余空间是否足够
        else if (SystemUtils.getAvailableSize(SystemUtils.getCurrentStoragePath()) < (isCapture ? 200 * 1024 * 1024 : 300 * 1024 * 1024)) {
            showToast(
                    new AirToast()
                            .setInfoText(R.string.phone_storage_few)
                            .setType(AirToast.Type.Warn)
            );
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Metadata for a new file, built on a fresh ARObject.
     */
    private byte[] getExtraMetaData() {
        return getExtraMetaData(ARObject.create(null));
    }

    /**
     * Fills camera identity, trigger source, logo, gamma (RECORD only), GPS, creation time, IP,
     * filter and beauty level into arObject, then returns it encoded as protobuf bytes. Fields not
     * set here keep whatever arObject held, which the storage-full path relies on to merge.
     */
    private byte[] getExtraMetaData(ARObject arObject) {
        sLogger.d("get extra meta data");
        arObject.setOffset(AirCamera.getInstance().getMediaOffset());
        arObject.setSerialNumber(AirCamera.getInstance().getSerial());
        arObject.setCameraType("Sample Camera");
        arObject.setFWVersion(AirCamera.getInstance().getFWVersion());
        arObject.setTriggerSource(ExtraMetadata.TriggerSource.USB.getValue());
        sLogger.i("isSetLogo:" + AirLogoManager.getInstance().isLogoOn());
        arObject.setLogoType(AirLogoManager.getInstance().isLogoOn() ? ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue() : ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        if (mCaptureMode == AirCaptureManager.CaptureMode.RECORD) {
            if (AirCaptureManager.getInstance().getIsLogMode(mCaptureMode)) {
                arObject.setGammaMode("log");
            } else {
                arObject.setGammaMode("linear");
            }
        }

        //查询地址
        Gps gps = new Gps();
        Location location = AirLocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        // The Gps object is attached even when no location is known, in which case it has no
        // coordinates set.
        arObject.setGps(gps);

        arObject.setCreationTime(System.currentTimeMillis());
        // The IP is written only after the app has fetched it.
        if (OneApplication.getInstance().mFetchIPResultData != null) {
            arObject.setIp(OneApplication.getInstance().mFetchIPResultData.ip);
        }

        // The filter name comes from the player, not from AirCaptureManager; a null filter is
        // recorded as the original filter's name.
        StyleFilter styleFilter = mPlayer.getStyleFilter();
        if (styleFilter != null) {
            arObject.setFilter(styleFilter.getFilterName());
        } else {
            arObject.setFilter(StyleFilterOriginal.getInstance().getFilterName());
        }
        int beautifyFilterLevel = mPlayer.getBeautyFilterLevel();
        // Level 0 is written as "none" and any other level as "Beautify" plus the number, so 3
        // gives "Beautify3".
        arObject.setBeFilter(beautifyFilterLevel == 0 ? "none" : "Beautify" + beautifyFilterLevel);
        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
        return ExtraMetadata.ADAPTER.encode(extraMetadata);
    }

    private boolean isCurrentStorageAvailable() {
        // A null or empty storage path means no usable storage location is configured.
        String path = SystemUtils.getCurrentStoragePath();
        return path != null && !path.equals("");
    }

    /**
     * Loads the last preview frame saved on disconnect, or a bundled default image when none is
     * saved. Returns null if the asset cannot be read or the file does not decode.
     */
    private Bitmap getLastFrame() {
        File lastFrameFile = new File(Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_LASTFRAME);
        Bitmap lastFrameBitmap = null;
        if (lastFrameFile.exists()) {
            lastFrameBitmap = BitmapFactory.decodeFile(lastFrameFile.getAbsolutePath());
        } else {
            try {
                lastFrameBitmap = BitmapFactory.decodeStream(getAssets().open("camera_bg_defult.jpg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lastFrameBitmap;
    }

    /**
     * Writes the frame as a JPEG at quality 100 to the same path getLastFrame reads, creating the
     * parent folder first. Write errors are only printed.
     */
    private void saveLastFrame(Bitmap bitmap) {
        File lastFrameFile = new File(Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_LASTFRAME);
        File parentFile = lastFrameFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(lastFrameFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用light主题
     */
    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    private void showCameraNotConnectedToast() {
    }

    private void initViews() {
        // Index 0 places the player beneath any other children of the container.
        mPlayer = new CapturePlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);

        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        // The live settings box shares the settings listener, so it opens the same list, built for
        // the current live mode and platform.
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);

        // Each mode switch logs to analytics and sets mCaptureMode. Entering a live mode re-syncs
        // the platform only while no live session runs. It then reapplies stream settings,
        // refreshes the views and cancels any delayed-capture countdown so it cannot fire in
        // another mode.
        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.capture_mode_capture) {
                    UmengCaptureAnalytics.captureModeSwitchToCapture();
                    mCaptureMode = AirCaptureManager.CaptureMode.CAPTURE;
                    if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_record) {
                    UmengCaptureAnalytics.captureModeSwitchToRecord();
                    mCaptureMode = AirCaptureManager.CaptureMode.RECORD;
                    if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_live) {
                    UmengCaptureAnalytics.captureModeSwitchToLive();
                    mCaptureMode = AirCaptureManager.CaptureMode.LIVE;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE || mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                            mLiveManager.switchPlatform(mCaptureMode);
                        }
                    }
                } else if (checkedId == R.id.capture_mode_live_animation) {
                    UmengCaptureAnalytics.captureModeSwitchToLiveAnimation();
                    mCaptureMode = AirCaptureManager.CaptureMode.LIVE_ANIMATION;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE || mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                            mLiveManager.switchPlatform(mCaptureMode);
                        }
                    }
                }
                updateSetting();
                updateUI();
                mCaptureCountDownView.stopCount();
            }
        });

        //设置上一张预览图
        mCaptureLastFrame.setImageBitmap(getLastFrame());

        //设置缩略图点击事件
        mCaptureThumb.setOnCaptureThumbClickedListener(new CaptureThumb.IOnCaptureThumbClickedListener() {
            @Override
            public void onClickSmallThumb() {
                sLogger.d("onClickSmallThumb");
                // The small thumbnail opens the gallery tab of MainActivity. CLEAR_TOP returns to
                // an existing instance in the task instead of stacking a new one.
                Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
                intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onClickLargeThumb() {
                sLogger.d("onClickLargeThumb");
                // The large thumbnail opens the newest work, the first entry of the ALL category.
                // An empty or missing list does nothing.
                ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.ALL.name());
                if (airWorkList == null || airWorkList.size() == 0) {
                    return;
                }
                // A RAW work cannot be viewed, so a notice is shown instead of the player.
                if (airWorkList.get(0).getDetailType() == Work.DetailType.RAW) {
                    AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
                    airConfirmDialog.setTitle(R.string.gallery_raw_photo_tip_title).setDescription(R.string.gallery_view_raw_not_supported).setIcon(R.drawable.all_ic_problem).setCancelBtnVisible(false).setConfirmBtnVisible(true);
                    airConfirmDialog.show(getSupportFragmentManager(), "RAW_UNSUPPORTED");
                } else {
                    switch (mCaptureMode) {
                        case CAPTURE:
                            UmengCaptureAnalytics.captureEnterAlbumWhenCapture();
                            break;
                        case RECORD:
                            UmengCaptureAnalytics.captureEnterAlbumWhenRecord();
                            break;
                    }
                    Intent intent = new Intent(CaptureActivity.this, PlayerActivity.class);
                    intent.putExtra("player_activity_from", 1);
                    intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.ALL.name()});
                    // The chosen work is handed to PlayerActivity through AirFileManager's cache
                    // rather than the intent.
                    AirFileManager.getInstance().setAirWorkCache(airWorkList.get(0));
                    startActivity(intent);
                }
            }
        });
        // At startup the thumbnail covers all works only when the camera is ready.
        // onAirCategoryUpdateEvent later refines this by card state.
        mCaptureThumb.setCategory(AirCamera.getInstance().isReady() ? AirFileManager.Category.ALL : AirFileManager.Category.PHONE);


        mCaptureBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengCaptureAnalytics.captureBleClicked();
                // Without Bluetooth LE support only a toast is shown. With it off, a dialog offers
                // the Bluetooth settings. With it on, the connection screen opens and is told it
                // was started from here.
                boolean isSupportBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                if (!isSupportBle) {
                    showToast(new AirToast().setInfoText(R.string.toast_not_support_ble));
                } else {
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!btAdapter.isEnabled()) {
                        AirComponentConfirmDialog dialog = new AirComponentConfirmDialog(CaptureActivity.this);
                        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.capture_not_open_ble_title)).setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                                .showDialog();

                    } else {
                        Intent intent = new Intent(CaptureActivity.this, BleConnectActivity.class);
                        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.CaptureActivity);
                        startActivity(intent);
                    }
                }
            }
        });

        // The first-use dialog appears only when no camera is attached and the stored flag says
        // none was ever connected. Confirming opens MainActivity's settings tab with the
        // camera-mode switch requested.
        if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT
                && !SharedPreferenceUtils.getBoolean("capture_camera_connected_in_history", false)

                ) {
            AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
            airConfirmDialog.setIcon(R.drawable.alert_ic_switchmode).setDescriptionCenter(true).setTitle(R.string.first_use_title).setDescription(R.string.first_use_description).setButtonConfirm(R.string.switch_now)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
                            intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Settings);
                            intent.putExtra("main_activity_operation", MainActivity.Operation.DoSwitchCameraMode);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
            airConfirmDialog.show(getSupportFragmentManager(), "DID_NOT_CONNECT_CAMERA_TIP");
        }
    }

    /**
     * The sub-setting popups below follow one pattern. Each reads its list for the current mode,
     * stores the tapped value, refreshes the open settings list because other items may depend on
     * it, pushes the value with the matching update method and refreshes the UI. Each is placed a
     * fixed distance above the bottom of the control header.
     */
    private void showBitratePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Integer> bitrateList = AirCaptureManager.getInstance().getSupportedBitrateList(mCaptureMode);
        mBitratePopupWindow = new BitratePopupWindow(
                bitrateList,
                AirCaptureManager.getInstance().getRecommandBitrate(
                        AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform()), getLivePlatform()
                ),
                new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int bitrate) {
                        AirCaptureManager.getInstance().setBitrate(mCaptureMode, getLivePlatform(), bitrate);
                        // The settings list is rebuilt after every change, because a new value can
                        // change which items are offered.
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateBitrate();
                        updateUI();
                    }
                });
        mBitratePopupWindow.doNotDisappearWhenTouchOutside();
        mBitratePopupWindow.setValue(AirCaptureManager.getInstance().getBitrate(mCaptureMode, getLivePlatform()));
        mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * Changing exposure only pushes exposure, ISO and shutter; the EV and white-balance values for
     * the new exposure reach the camera on the next updatePhotoSetting or setLOG(false).
     */
    private void showExposurePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Exposure> exposureList = AirCaptureManager.getInstance().getSupportedExposureList(mCaptureMode);
        mExposurePopupWindow = new ExposurePopupWindow(
                exposureList,
                new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Exposure value) {
                        AirCaptureManager.getInstance().setExposure(mCaptureMode, value);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateExposureAndISOAndShutter();
                        updateUI();
                    }
                });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        mExposurePopupWindow.setValue(AirCaptureManager.getInstance().getExposure(mCaptureMode));
        mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * Latency is a single global value, not stored per mode, and it is only read when the shutter
     * is pressed in tryCapture.
     */
    private void showLatencyPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Integer> latencyList = AirCaptureManager.getInstance().getSupportedLatencyList();
        mLatencyPopupWindow = new LatencyPopupWindow(
                latencyList,
                new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int latency) {
                        AirCaptureManager.getInstance().setLatency(latency);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateLatency();
                        updateUI();
                    }
                });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(AirCaptureManager.getInstance().getLatency());
        mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * A resolution change is stored and logged but does not reopen the preview here; the stream
     * follows it on the next updateSetting.
     */
    private void showResolutionPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<CaptureResolution> captureResolutionList = AirCaptureManager.getInstance().getSupportedCaptureResolutionList(mCaptureMode);
        mResolutionPopupWindow = new ResolutionPopupWindow(
                captureResolutionList,
                new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CaptureResolution captureResolution) {
                        AirCaptureManager.getInstance().setCaptureResolution(mCaptureMode, getLivePlatform(), captureResolution);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateCaptureResolution();
                        updateUI();
                    }
                }, mCaptureMode, 0);
        mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
        mResolutionPopupWindow.setValue(AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform()));
        mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));

    }

    /**
     * EV, WB, ISO and shutter are stored per mode and per exposure, so the exposure is re-read
     * when the popup opens and again when a value is picked.
     */
    private void showEvPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        EVSetting evSettingList = AirCaptureManager.getInstance().getSupportedEvSettingList(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode));
        mEvPopupWindow = new EVPopupWindow(
                evSettingList,
                new EVPopupWindow.IOnValueChangeListener() {
                    @Override
                    public void onValueChange(int position, int value) {
                        // The listener fires on each value change of the EV control, and every
                        // change is sent to the camera at once through updateEV.
                        AirCaptureManager.getInstance().setEVSetting(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode), value);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateEV();
                        updateUI();
                    }
                },
                AirCaptureManager.getInstance().getEVSetting(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode)));
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * The list depends on the exposure in force, so switching exposure can change which
     * white-balance values are offered.
     */
    private void showWBPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<WB> wbList = AirCaptureManager.getInstance().getSupportedWBList(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode));
        mWBPopupWindow = new WBPopupWindow(
                wbList,
                new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, WB value) {
                        AirCaptureManager.getInstance().setWB(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode), value);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateWB();
                        updateUI();
                    }
                });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(AirCaptureManager.getInstance().getWB(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode)));
        mWBPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * ISO and shutter changes both go through updateExposureAndISOAndShutter, which sends
     * exposure, ISO and shutter together.
     */
    private void showISOPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Integer> ISOList = AirCaptureManager.getInstance().getSupportedISOList(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode));
        mISOPopupWindow = new ISOPopupWindow(
                ISOList,
                new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Integer value) {
                        AirCaptureManager.getInstance().setISO(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode), value);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateExposureAndISOAndShutter();
                        updateUI();
                    }
                });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(AirCaptureManager.getInstance().getISO(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode)));
        mISOPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * Shutter values are listed for the current exposure mode, matching how
     * updateExposureAndISOAndShutter reads them back.
     */
    private void showShutterPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Shutter> shutterList = AirCaptureManager.getInstance().getSupportedShutterList(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode));
        mShutterPopupWindow = new ShutterPopupWindow(
                shutterList,
                new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Shutter value) {
                        AirCaptureManager.getInstance().setShutter(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode), value);
                        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
                        updateExposureAndISOAndShutter();
                        updateUI();
                    }
                });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(AirCaptureManager.getInstance().getShutter(mCaptureMode, AirCaptureManager.getInstance().getExposure(mCaptureMode)));
        mShutterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - SystemUtils.dp2px(112));
    }

    /**
     * Also called from the storage-state event, which is why the settings popup may not exist
     * here.
     */
    private void setRAW(boolean checked) {
        AirCaptureManager.getInstance().setRawMode(checked);
        // 存储卡状态变化时设置面板可能尚未创建
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
        }
        updateRAW();
        updateUI();
    }

    /**
     * Called only from the settings list's item click, so the settings popup exists. HDR is stored
     * and logged but not pushed anywhere here.
     */
    private void setHDR(boolean checked) {
        AirCaptureManager.getInstance().setHdrMode(checked);
        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
        updateHDR();
        updateUI();
    }

    /**
     * Called only from the settings list's item click, so the settings popup exists. LOG is sent
     * to the camera through updateLOG.
     */
    private void setLOG(boolean checked) {
        AirCaptureManager.getInstance().setLogMode(checked);
        mCaptureSettingPopupWindow.update(AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isCameraStorageExist()));
        updateLOG();
        // Turning LOG off re-sends exposure, ISO, shutter, white balance and EV for the current
        // mode.
        if (!checked) {
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
        updateUI();
    }

    /**
     * Each sub-popup exists only after it was first opened, hence the null checks.
     */
    private void dismissAllCaptureSettingPopupWindows() {
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.dismiss();
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.dismiss();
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
     * live function
     */

    private int getLivePlatform() {
        // The platform is stored per capture mode in LiveManager, so LIVE and LIVE_ANIMATION can
        // each keep their own platform.
        return LiveManager.getPlatform(mCaptureMode);
    }

    /**
     * 点击开启直播按钮事件
     */
    private void tryGeneryLive() {
        // LIVE_ANIMATION needs the microphone permission before starting; without it a toast
        // offers the app settings. LIVE skips this check.
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            if (!detectionPermission()) {
                return;
            }
        }
        // AVAILABLE goes on to the network checks. ERROR opens the platform choice screen. Any
        // other result does nothing.
        if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.AVAILABLE) {
            // With no network only a toast is shown. A network that is not Wi-Fi first asks for
            // confirmation in showMobileNetwork, and Wi-Fi starts at once.
            if (SystemUtils.isNetWorkAvailable(this)) {
                //网络类型是手机网络的时候
                if (!SystemUtils.isWifiNetWorkAvailable()) {
                    showMobileNetwork();
                } else {
                    //网络类型是wifi或以太网的时候
                    startLive();
                }
            } else {
                showToast(new AirToast().setInfoText(R.string.network_error));
            }
        } else if(mLiveManager.checkLive()== LivePlatform.LiveAvailableStatus.ERROR){
            // Opens the platform choice screen with the current mode.
            startLiveChoiceActivity();
        }
    }

    /**
     * Returns true only when the microphone permission is granted; otherwise it shows the toast
     * from setNoMicPermission.
     */
    private boolean detectionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        }
        return true;
    }

    /**
     * The toast's action button opens this app's system details page through
     * getAppDetailSettingIntent.
     */
    private void setNoMicPermission() {
        showToast(
                new AirToast()
                        .setInfoText(R.string.no_mic_permission)
                        .setOperationText(R.string.set_permission)
                        .setIconType(AirToast.IconType.Close)
                        .setOnOperationClicked(new AirToast.IOnOperationClickedListener() {
                            @Override
                            public void onOperationClicked() {
                                getAppDetailSettingIntent();
                            }
                        })
        );
    }

    /**
     * 应用详情界面
     */
    public void getAppDetailSettingIntent() {
        // From Gingerbread on, the standard application-details action opens this package's page.
        // On Froyo and earlier, the settings app's details screen is named explicitly.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Closes the sub-setting popups, starts the session in mLiveManager with a listener that
     * reacts to every status change, registers the connectivity receiver and resets its counter.
     * The receiver stays registered until stopLive.
     */
    public void startLive() {
        dismissAllCaptureSettingPopupWindows();
        mLiveManager.startLive(new LiveListener() {
            @Override
            public void onStatusChanged() {
                // The listener branches on the manager's error value. OK with a push URL starts
                // pushing through the camera (LIVE) or the player. The YouTube success value
                // starts the live timer. Pause and resume successes pause or resume the timer. Any
                // other value stops the session.
                LivePlatform.LiveError error = mLiveManager.getError();
                if (error == LivePlatform.OK) {
                    String url = mLiveManager.getRtmpUrl();
                    if (url != null) {
                        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                            startLiveWithCamera(url);
                        } else {
                            startLiveWithPlayer(url);
                        }
                    }
                } else if (error == LivePlatform.LIVE_SUCCESS_FOR_YOUTUBE) {
                    // For YouTube the timer starts on this separate success value instead of in
                    // onLivePushed, which skips YouTube.
                    if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                        AirCamera.getInstance().startLiveRecord();
                    } else {
                        mPlayer.startLiveRecord();
                    }
                } else if (error == LivePlatform.PAUSE_SUCCESS) {
                    if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                        AirCamera.getInstance().pauseTimeCount();
                    } else {
                        mPlayer.pauseTimeCount();
                    }
                } else if (error == LivePlatform.RESUME_SUCCESS) {
                    if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                        AirCamera.getInstance().resumeTimeCount();
                    } else {
                        mPlayer.resumeTimeCount();
                    }
                } else {
                    // Any unrecognised error value ends the session without a toast.
                    stopLive(false);
                }
                updateUI();
            }
        });
        // Listens for connectivity changes only during a session; stopLive unregisters it.
        registerReceiver(wifiStateReceiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
        netWorkChangeCount = 0;
        updateUI();
    }

    /**
     * System connectivity-change broadcast action watched during a live session.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Does nothing in INIT. Otherwise it tells mLiveManager to stop, passing the elapsed
     * milliseconds: the camera's record time in LIVE, the player's live time otherwise, or 0 with
     * no player. It then stops the pusher or resets the status, refreshes the UI and unregisters
     * the receiver.
     */
    private void stopLive(boolean isChange) {
        if (mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATUS_INIT) {
            mLiveManager.stopLive(isChange, mCaptureMode == AirCaptureManager.CaptureMode.LIVE ? AirCamera.getInstance().getRecordTimeMillis() : (mPlayer == null ? 0 : (mPlayer.getLiveTimeMillis())));
            // These branches test the status after mLiveManager.stopLive returns. Pushing, living
            // or paused stops the camera or player push and marks STOPPING. Preparing or stopping
            // resets straight to INIT and reports the seconds saved by the last stop.
            if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PUSHING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE) {
                if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                    stopLiveWithCamera();
                } else {
                    stopLiveWithPlayer();
                }
            } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PREPARING
                    || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
                mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                UmengCaptureAnalytics.CameraPage_StopLiveSuccess(mCaptureMode, mTempLiveTimeCount);
            }
            updateUI();
            // Unregistering can throw when the receiver was never registered, for example after a
            // failed start, so the exception is caught and printed.
            try {
                unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a camera push at the live resolution. The stored Mbps value is multiplied by 1000000,
     * so 4 becomes 4000000 bits per second.
     */
    private void startLiveWithCamera(String url) {
        CaptureResolution captureResolution = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform());
        AirCamera.getInstance().startLive(captureResolution.mWidth, captureResolution.mHeight, AirCaptureManager.getInstance().getBitrate(mCaptureMode, getLivePlatform()) * 1000000, url, new AirCamera.IAirCameraLiveCallback() {
            @Override
            public void onLivePushed() {
                UmengCaptureAnalytics.CameraPage_LivePushSuccess(mCaptureMode);
                // Platforms other than YouTube go live as soon as the push connects. YouTube waits
                // for its own success value in the startLive listener.
                if (getLivePlatform() != LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                    AirCamera.getInstance().startLiveRecord();
                }
                updateUI();
            }

            @Override
            public void onLiveTimeChanged(final long milliseconds) {
                // The camera reports time through this callback; the text update is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCaptureTimeText.setText(SystemUtils.getFormattedTime(milliseconds / 1000));
                    }
                });
            }

            @Override
            public void onLiveFinished(int errorCode) {
                // Code 0 ends cleanly in INIT. Any other code marks STOPPING, shows the error and
                // calls stopLive, whose STOPPING branch resets the status to INIT.
                if (errorCode == 0) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                } else {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    showToast(
                            new AirToast()
                                    .setInfoText(R.string.live_fail)
                                    .setErrorCode(errorCode)
                    );
                    stopLive(false);
                }
                updateUI();
            }


        });
    }

    /**
     * Saves the live seconds for the later stop report, logs the stop, asks the camera to stop
     * pushing and marks the session STOPPING. The status returns to INIT only when onLiveFinished
     * or stopLive resets it.
     */
    private void stopLiveWithCamera() {
        mTempLiveTimeCount = (int) (AirCamera.getInstance().getLiveTimeMillis() / 1000);
        UmengCaptureAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        AirCamera.getInstance().stopLive();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    /**
     * The player counterpart of stopLiveWithCamera. Its onComplete callback later sets INIT.
     */
    private void stopLiveWithPlayer() {
        mTempLiveTimeCount = (int) (mPlayer.getLiveTimeMillis() / 1000);
        UmengCaptureAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        mPlayer.stopLiveAnimition();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    /**
     * Pushes the rendered preview at the live height for LIVE_ANIMATION, with the width scaled to
     * the capture area's aspect ratio. The bitrate is passed as stored, without the conversion
     * used for the camera.
     */
    private void startLiveWithPlayer(String url) {
        if (mPlayer != null) {
            int[] sourceViewSize = AirCaptureManager.getInstance().getSourceViewSize();
            int sourceViewWidth = sourceViewSize[0];
            int sourceViewHeight = sourceViewSize[1];
            int height = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION, getLivePlatform()).mHeight;
            // Integer math truncates. A 1080 px height with a 1080 × 1920 source area gives 1080 ×
            // 1080 / 1920 = 607 px.
            int width = height * sourceViewWidth / sourceViewHeight;
            int bitrate = AirCaptureManager.getInstance().getBitrate(AirCaptureManager.CaptureMode.LIVE_ANIMATION, getLivePlatform());
            mPlayer.startLiveAnimition(width, height, bitrate, url, new CapturePlayerView.ILiveAnimitionCallback() {

                @Override
                public void onError(int error) {
                    showToast(new AirToast().setInfoText(R.string.live_fail).setErrorCode(error));
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    stopLive(false);
                }

                @Override
                public void onComplete() {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                    updateUI();
                }

                @Override
                public void onInfo(int what, int extra, Object info) {
                    // Only info code 2 is handled, treated as a successful push. Platforms other
                    // than YouTube go live and start the player timer here.
                    if (what == 2) {
                        UmengCaptureAnalytics.CameraPage_LivePushSuccess(mCaptureMode);
                        if (getLivePlatform() != LiveManager.PLATFORM_YOUTUBE) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            mPlayer.startLiveRecord();
                        }
                        updateUI();
                    }
                }

                @Override
                public void refreshTime() {
                    mCaptureTimeText.setText(SystemUtils.getFormattedTime(mPlayer.getLiveTimeMillis() / 1000));
                }
            });
        }
    }

    /**
     * Passes the current mode so the choice screen edits that mode's platform.
     */
    private void startLiveChoiceActivity() {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        intent.putExtra("capture_mode",mCaptureMode);
        startActivity(intent);
    }

    /**
     * 手机网络下开启直播的确认框
     */
    private void showMobileNetwork() {
        // Confirming starts the session over mobile data; cancelling leaves the live status
        // unchanged.
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(R.string.live_start_title)
                .setDescription(R.string.live_mobile_content)
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        startLive();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), "showMobileNetwork");
    }

    /**
     * 停止直播提示框
     */
    private void showExitLiveDialog() {
        // YouTube gets the longer stop text. Confirming calls stopLive(true), except the Weibo
        // case below.
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(R.string.live_exit_title)
                .setDescription(getLivePlatform() == LiveManager.PLATFORM_YOUTUBE ? R.string.live_stop_content_long : R.string.live_stop_content)
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Weibo sessions under 10000 ms (10 s), timed by the camera in LIVE and by
                        // the player in LIVE_ANIMATION, are not stopped; a toast explains the
                        // limit instead.
                        if (getLivePlatform() == LiveManager.PLATFORM_WEIBO && (
                                (mCaptureMode == AirCaptureManager.CaptureMode.LIVE && (AirCamera.getInstance().getLiveTimeMillis()) < 10000) ||
                                        (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION && mPlayer != null && (mPlayer.getLiveTimeMillis()) < 10000))) {
                            showToast(
                                    new AirToast()
                                            .setInfoText(R.string.wb_live_time_limit_desc)
                            );
                        } else {
                            stopLive(true);
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), "showExitLiveDialog");
    }

    /**
     * 网络监听
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        // The broadcast at count 0 is ignored. The one at count 1 schedules a check 2000 ms later,
        // and every later one only raises the count. The check stops the session when there is no
        // network, and shows the network-change dialog then stops when the device is on mobile
        // data.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (netWorkChangeCount == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!SystemUtils.isNetWorkAvailable(CaptureActivity.this)) {
                            stopLive(false);
                        } else if (SystemUtils.isMobileNetWorkAvailable(CaptureActivity.this)) {
                            showNetworkChange();
                            stopLive(false);
                        }
                    }
                }, 2000);
            }
            netWorkChangeCount++;
        }
    };

    /**
     * Confirming only closes the dialog; cancelling calls tryGeneryLive again, which re-runs the
     * network checks.
     */
    private void showNetworkChange() {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(R.string.live_wifi_title)
                .setDescription(R.string.live_change_net)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                        tryGeneryLive();
                    }
                })
                .show(getSupportFragmentManager(), "showNetworkChange");
    }

    /**
     * Posts a notification only while a session is neither INIT nor STOPPING. It uses the same
     * fixed id that dismissNotification cancels.
     */
    private void showNotification() {
        if (mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATUS_INIT
                && mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATE_STOPPING) {

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From API 26 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created or updated with low importance on each post; creating an
                // existing channel again is allowed.
                nm.createNotificationChannel(new NotificationChannel("live", FrameworksStringUtils.getInstance().getString(R.string.living_pormpt), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, "live");
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(R.drawable.icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            // Auto-cancel removes the notification when the user taps it.
            builder.setAutoCancel(true);
            builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.living_pormpt));
            Notification notification = builder.build();
            nm.notify(1226, notification);
        }
    }

    private void dismissNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect, so this runs on every onStart.
        nm.cancel(1226);
    }

}
