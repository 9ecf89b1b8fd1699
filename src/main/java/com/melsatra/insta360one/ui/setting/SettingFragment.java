/*
 * Shows the main settings list, whose rows depend on whether the camera is connected.
 * getSettingItems picks one of two fixed item lists from the camera singleton's status. initData
 * builds the adapter from that list when the view is created, and camera status events rebuild the
 * list when the camera becomes READY or ABSENT. Setting-update events and becoming visible again
 * only redraw the existing rows. A gyro calibration event with a nonzero error code shows a
 * failure toast through the hosting activity.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirGyroCalibrationEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.base.BaseFragment;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemFooter;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemUser;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemAbout;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemAccountBind;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemBluetoothRemote;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemChooseLogo;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemClearCache;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemGyroCalibration;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemLanguage;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemMicroSDManagement;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemStitchFix;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemSwitchAndroidIOSMode;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemTimer;
import com.melsatra.insta360one.ui.setting.settingitem.action.SettingItemWaterproofCaseStitch;
import com.melsatra.insta360one.ui.setting.settingitem.display.SettingItemCameraDisplayMore;
import com.melsatra.insta360one.ui.setting.settingitem.grouptitle.SettingItemAppSettings;
import com.melsatra.insta360one.ui.setting.settingitem.grouptitle.SettingItemCameraOperationSettings;
import com.melsatra.insta360one.ui.setting.settingitem.grouptitle.SettingItemCaptureSettings;
import com.melsatra.insta360one.ui.setting.settingitem.grouptitle.SettingItemPlaySettings;
import com.melsatra.insta360one.ui.setting.settingitem.switcher.SettingItem60FPSVideo;
import com.melsatra.insta360one.ui.setting.settingitem.switcher.SettingItemCameraSound;
import com.melsatra.insta360one.ui.setting.settingitem.switcher.SettingItemExportWatermark;
import com.melsatra.insta360one.ui.setting.settingitem.switcher.SettingItemLogVideo;
import com.melsatra.insta360one.ui.setting.settingitem.switcher.SettingItemRawPhoto;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

    private static final Logger sLogger = Logger.getLogger(SettingFragment.class);

    @Bind(R.id.setting_list) RecyclerView mSettingList;

    private SettingAdapter mSettingAdapter;
    /**
     * The current item list, replaced by a new one on each READY or ABSENT status event. Lists
     * from Arrays.asList are fixed-size, so rows are swapped by rebuilding the list, not by adding
     * or removing items.
     */
    private List<SettingItem> mDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData uses mSettingList, so it runs only after super.onCreateView has produced the
        // view. The base class's view is returned unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initData();
        return view;
    }

    private void initData() {
        // The adapter receives the fragment itself, and its data is set before it is attached to
        // the RecyclerView, so the first layout already sees the items.
        mSettingAdapter = new SettingAdapter(this);
        mDatas = getSettingItems();
        mSettingAdapter.setData(mDatas);
        mSettingList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mSettingList.setAdapter(mSettingAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingUpdateEvent(AirSettingUpdateEvent event) {
        // Only setting-update events with id -107 redraw the rows; the item objects stay the same.
        if (event.getEventId() == -107) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled. READY and ABSENT show different rows, so each
        // rebuilds the list and resets the adapter's data; any other status keeps the current
        // list.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
                // 相机连接
                mDatas = getSettingItems();
                mSettingAdapter.setData(mDatas);
                mSettingAdapter.notifyDataSetChanged();
            } else if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                // 相机断开或未连接
                mDatas = getSettingItems();
                mSettingAdapter.setData(mDatas);
                mSettingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirGyroCalibrationEvent(AirGyroCalibrationEvent event) {
        // Only events with id -111 are checked, and only a nonzero error code produces a toast,
        // which carries that code; a zero code shows nothing. The cast assumes the host activity
        // is a MainActivity.
        if (event.getEventId() == -111) {
            // 陀螺仪校正完成
            if (event.getErrorCode() != 0) {
                ((MainActivity) getActivity())
                        .showToast(new AirToast()
                                .setInfoText(R.string.setting_gyro_calibration_fail)
                                .setErrorCode(event.getErrorCode()));
            }
        }
    }

    /**
     * Builds fresh item objects on every call, so nothing carries over between rebuilds. With the
     * camera READY the list has 23 items, including the raw photo, log video, 60 fps, timer,
     * camera sound, SD card, stitch fix and Bluetooth remote entries. With the camera ABSENT it
     * has 17 items: those entries are left out and SettingItemCameraDisplayMore entries appear
     * instead. For any other status the result is null.
     */
    private List<SettingItem> getSettingItems() {
        List<SettingItem> datas = null;
        if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
            datas = Arrays.asList(
                    new SettingItemUser(), // 用户信息模块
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
                    new SettingItemBluetoothRemote(), // 蓝牙遥控器模块
                    new SettingItemPlaySettings(), // 播放模块
                    new SettingItemChooseLogo(), // 选择logo
                    new SettingItemAppSettings(), // 应用设置模块
                    new SettingItemAccountBind(), // 账号绑定
                    new SettingItemClearCache(), // 清理缓存
                    new SettingItemExportWatermark(),
                    new SettingItemLanguage(), // 语言设置
                    new SettingItemAbout(), // 关于模块
                    new SettingItemFooter(getActivity()) // 底部信息
            );
        } else if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            // 相机断开或未连接
            datas = Arrays.asList(
                    new SettingItemUser(), // 用户信息模块
                    new SettingItemCameraOperationSettings(),
                    new SettingItemCameraDisplayMore(),
                    new SettingItemCaptureSettings(),
                    new SettingItemGyroCalibration(),
                    new SettingItemWaterproofCaseStitch(),
                    new SettingItemSwitchAndroidIOSMode(),
                    new SettingItemCameraDisplayMore(),
                    new SettingItemPlaySettings(), // 播放模块
                    new SettingItemChooseLogo(), // 选择logo
                    new SettingItemAppSettings(), // 应用设置模块
                    new SettingItemAccountBind(), // 账号绑定
                    new SettingItemClearCache(), // 清理缓存
                    new SettingItemExportWatermark(),
                    new SettingItemLanguage(), // 语言设置
                    new SettingItemAbout(), // 关于模块
                    new SettingItemFooter(getActivity()) // 底部信息
            );
        }
        return datas;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The adapter null check covers a visibility change that arrives before onCreateView has
        // run initData. When the fragment is shown again, its rows are redrawn from the current
        // items.
        if (!hidden && mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }
}
