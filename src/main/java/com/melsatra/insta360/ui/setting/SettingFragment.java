/*
 * Builds the main settings list from the camera's status and keeps it current through events.
 * getSettingItems picks one item set when the camera is READY and a smaller one when it is ABSENT.
 * onCreateView builds the list once. A -100 status event rebuilds it, while a -107 settings event,
 * or the fragment being shown again, only redraws the existing items. A failed -111 gyro
 * calibration event shows an error toast carrying the event's error code.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirGyroCalibrationEvent;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemFooter;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemUser;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemAbout;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemAccountBind;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemBluetoothRemote;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemChooseLogo;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemClearCache;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemGyroCalibration;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemLanguage;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemMicroSDManagement;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemStitchFix;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemSwitchAndroidIOSMode;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemTimer;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemWaterproofCaseStitch;
import com.melsatra.insta360.ui.setting.settingitem.display.SettingItemCameraDisplayMore;
import com.melsatra.insta360.ui.setting.settingitem.grouptitle.SettingItemAppSettings;
import com.melsatra.insta360.ui.setting.settingitem.grouptitle.SettingItemCameraOperationSettings;
import com.melsatra.insta360.ui.setting.settingitem.grouptitle.SettingItemCaptureSettings;
import com.melsatra.insta360.ui.setting.settingitem.grouptitle.SettingItemPlaySettings;
import com.melsatra.insta360.ui.setting.settingitem.switcher.SettingItem60FPSVideo;
import com.melsatra.insta360.ui.setting.settingitem.switcher.SettingItemCameraSound;
import com.melsatra.insta360.ui.setting.settingitem.switcher.SettingItemExportWatermark;
import com.melsatra.insta360.ui.setting.settingitem.switcher.SettingItemLogVideo;
import com.melsatra.insta360.ui.setting.settingitem.switcher.SettingItemRawPhoto;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends FrameworksFragment {

    private static final Logger sLogger = Logger.getLogger(SettingFragment.class);

    RecyclerView        mSettingList;

    private SettingAdapter mSettingAdapter;

    /**
     * Current item list handed to the adapter; it is replaced, not edited, each time the camera
     * status changes.
     */
    private List<SettingItem> mDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ((TextView) (view.findViewById(R.id.fragment_setting_tv1))).setText(FrameworksStringUtils.getInstance().getString(R.string.setting));

        mSettingList = (RecyclerView) view.findViewById(R.id.setting_list);

        initData();

        return view;

    }

    /**
     * Must run after mSettingList is found in onCreateView, because it attaches the adapter and
     * layout manager to that view.
     */
    private void initData() {
        mSettingAdapter = new SettingAdapter(this);

        mDatas = getSettingItems();

        mSettingAdapter.setData(mDatas);
        mSettingList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mSettingList.setAdapter(mSettingAdapter);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingUpdateEvent(AirSettingUpdateEvent event) {
        // Event id -107 keeps the same items and only rebinds them, so each item shows its latest
        // values.
        if (event.getEventId() == -107) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Both READY and ABSENT rebuild the list from scratch because the two states use different
        // item sets; other statuses leave the current list as it is.
        if (event.getEventId() == -100) {
            AirCamera.CameraStatus cameraStatus = AirCamera.getInstance().getCameraStatus();
            if (cameraStatus == AirCamera.CameraStatus.READY) {
                mDatas = getSettingItems();
                mSettingAdapter.setData(mDatas);
                mSettingAdapter.notifyDataSetChanged();
            } else if (cameraStatus == AirCamera.CameraStatus.ABSENT) {
                mDatas = getSettingItems();
                mSettingAdapter.setData(mDatas);
                mSettingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirGyroCalibrationEvent(AirGyroCalibrationEvent event) {
        if (event.getEventId() == -111) {
            // An error code of 0 means success and shows nothing; any other code is shown in a
            // toast with the failure text.
            if (event.getErrorCode() != 0) {
                ((FrameworksActivity) getActivity()).showToast(new AirToast()
                        .setInfoText(R.string.setting_gyro_calibration_fail)
                        .setErrorCode(event.getErrorCode()));
            }
        }
    }

    /**
     * Reads the camera status once and returns a fixed-size list backed by one of two arrays; for
     * any status other than READY or ABSENT it returns null.
     */
    private List<SettingItem> getSettingItems() {
        List<SettingItem> settingItems = null;
        AirCamera.CameraStatus cameraStatus = AirCamera.getInstance().getCameraStatus();

        // The READY set adds camera-specific entries such as raw photo, log video, 60 fps video,
        // timer, camera sound, microSD management, stitch fix and Bluetooth remote.
        if (cameraStatus == AirCamera.CameraStatus.READY) {
            SettingItem[] settingItemsOne = new SettingItem[]{
                    new SettingItemUser(),
                    new SettingItemCameraOperationSettings(),
                    new SettingItemRawPhoto(),
                    new SettingItemLogVideo(),
                    new SettingItem60FPSVideo(),
                    new SettingItemTimer(),
                    new SettingItemCameraSound(),
                    new SettingItemCaptureSettings(),
                    new SettingItemGyroCalibration(),
                    new SettingItemWaterproofCaseStitch(),
                    new SettingItemSwitchAndroidIOSMode(),
                    new SettingItemMicroSDManagement(),
                    new SettingItemStitchFix(),
                    new SettingItemBluetoothRemote(),
                    new SettingItemPlaySettings(),
                    new SettingItemChooseLogo(),
                    new SettingItemAppSettings(),
                    new SettingItemAccountBind(),
                    new SettingItemClearCache(),
                    new SettingItemExportWatermark(),
                    new SettingItemLanguage(),
                    new SettingItemAbout(),
                    new SettingItemFooter(getActivity()),
            };
            settingItems = Arrays.asList(settingItemsOne);
        } else if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            SettingItem[] settingItemsOne = new SettingItem[]{
                    new SettingItemUser(),
                    new SettingItemCameraOperationSettings(),
                    new SettingItemCameraDisplayMore(),
                    new SettingItemCaptureSettings(),
                    new SettingItemGyroCalibration(),
                    new SettingItemWaterproofCaseStitch(),
                    new SettingItemSwitchAndroidIOSMode(),
                    new SettingItemCameraDisplayMore(),
                    new SettingItemPlaySettings(),
                    new SettingItemChooseLogo(),
                    new SettingItemAppSettings(),
                    new SettingItemAccountBind(),
                    new SettingItemClearCache(),
                    new SettingItemExportWatermark(),
                    new SettingItemLanguage(),
                    new SettingItemAbout(),
                    new SettingItemFooter(getActivity()),
            };
            settingItems = Arrays.asList(settingItemsOne);
        }
        return settingItems;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (mSettingAdapter != null) {
                mSettingAdapter.notifyDataSetChanged();
            }
        }
    }
}
