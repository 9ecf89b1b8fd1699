/*
 * Lists nearby Bluetooth remote controls, lets the user pick one to connect, and confirms a
 * successful connection with a dialog. onCreate registers the activity as the camera singleton's
 * remote-control callback, and initData then builds an adapter over a list the activity owns and
 * starts a scan. Scan results, connection and disconnection come back through the callback
 * methods, which refresh that shared list and the adapter. The tapped item is remembered so the
 * connected callback can name its peripheral in the dialog. The callback is cleared in onDestroy,
 * and a camera status event that reports the camera absent closes the screen.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.SystemUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_ble_remote)
public class SettingBleRemoteControlActivity extends BaseActivity implements AirCamera.IAirCameraBleRemoteControlCallback {

    private static final String TAG_DIALOG_BLE_REMOTE_CONTROL = "tag_dialog_ble_remote_control";

    @Bind(R.id.ble_remote_headerBar) HeaderBar mHeaderBar;
    @Bind(R.id.ble_remote_list) RecyclerView mRecyclerView;
    @Bind(R.id.ble_not_found_tv) TextView mTvBleNotFound;

    /**
     * The adapter holds this same list by reference, so onBleScanResult refills it in place and
     * only needs a notify call, never a new setDatas.
     */
    private List<SettingBleRemoteControlAdapter.BleRemoteDeviceItem> mBleRemoteDeviceItems;
    private SettingBleRemoteControlAdapter mAdapter;
    /**
     * The item last tapped, kept so onRemoteControlConnented can name its peripheral; it stays
     * null until the first tap, so no dialog can appear before one.
     */
    private SettingBleRemoteControlAdapter.BleRemoteDeviceItem mBleRemoteDeviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengSettingAnalystic.settingBleRemoteEntered();

        // The callback is set before initData starts the scan, and the loading indicator shown
        // next stays up until the first scan result hides it.
        AirCamera.getInstance().setAirCameraBleRemoteControlCallback(this);
        showLoading();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as the singleton's remote-control callback once the activity is
        // destroyed.
        AirCamera.getInstance().setAirCameraBleRemoteControlCallback(null);
    }

    private void initData() {
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(getString(R.string.select_ble_remote_title));

        // The list has to exist and be handed to the adapter before the scan starts, because
        // onBleScanResult clears and fills this exact instance.
        mBleRemoteDeviceItems = new ArrayList<>();
        mAdapter = new SettingBleRemoteControlAdapter();
        mAdapter.setDatas(mBleRemoteDeviceItems);
        mAdapter.setOnBleItemClickListener(new SettingBleRemoteControlAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(int position, SettingBleRemoteControlAdapter.BleRemoteDeviceItem bleRemoteDeviceItem) {
                // A tap only records the item and asks the camera to connect; the UI reacts later,
                // through onRemoteControlConnented on success.
                sLogger.i("click item: " + bleRemoteDeviceItem);
                mBleRemoteDeviceItem = bleRemoteDeviceItem;
                AirCamera.getInstance().connectBleRemoteControl(bleRemoteDeviceItem.mBTPeripheral);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mTvBleNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page depends on the app's current language: one page for Simplified
                // Chinese and another for every other language.
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    SystemUtils.openUrlWithDefaultBrowser(SettingBleRemoteControlActivity.this, "https://support.camera-vendor.example/supportcourse?post_id=4844");
                } else {
                    SystemUtils.openUrlWithDefaultBrowser(SettingBleRemoteControlActivity.this, "https://support.camera-vendor.example/supportcourse?post_id=4852");
                }
            }
        });

        sLogger.i("start scan remote control");
        // Starting the scan last means the list, the adapter and both click handlers are in place
        // before any result is handled.
        AirCamera.getInstance().startScanBleRemoteControl();
    }

    @Override
    public void onBleScanResult(BTPeripheral[] btPeripherals) {
        // Any result, even an empty array, hides the loading indicator.
        hideLoading();
        sLogger.i("onBleScanResult btPeripheral" + Arrays.toString(btPeripherals));
        for (int i = 0; i < btPeripherals.length; i++) {
            sLogger.i("onBleScanResult btPeripheral name: " + btPeripherals[i].name + "----");
        }

        sLogger.i("onBleScanResult btPeripheral" + Arrays.toString(btPeripherals));

        // The list is replaced, not merged: each result rebuilds one item per peripheral in the
        // order given, so a device missing from a later scan drops out. For example, a scan that
        // returns two peripherals leaves exactly two rows. New items start with a null connect
        // status.
        mBleRemoteDeviceItems.clear();
        for (int i = 0; i < btPeripherals.length; i++) {
            SettingBleRemoteControlAdapter.BleRemoteDeviceItem bleRemoteDeviceItem = new SettingBleRemoteControlAdapter.BleRemoteDeviceItem(btPeripherals[i]);
            mBleRemoteDeviceItems.add(bleRemoteDeviceItem);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoteControlConnented() {
        sLogger.i("onRemoteControlConnented");
        UmengSettingAnalystic.settingBleRemoteConnected();
        // The dialog is shown only when a tapped item has a peripheral to name.
        if (mBleRemoteDeviceItem != null && mBleRemoteDeviceItem.mBTPeripheral != null) {
            showSynBleRemoteControlConfigDialog(mBleRemoteDeviceItem.mBTPeripheral);
        }
    }

    @Override
    public void onRemoteControlDisconnented(BTPeripheral btPeripheral) {
        sLogger.i("onRemoteControlDisconnented btPeripheral" + btPeripheral);
        // Passing -1 matches no index, so setConnected marks every item UNCONNECTED and also
        // notifies the adapter itself.
        mAdapter.setConnected(-1);
        mAdapter.notifyDataSetChanged();
    }

    private void showSynBleRemoteControlConfigDialog(BTPeripheral btPeripheral) {
        // The caller has already checked that the peripheral is non-null, so reading its name here
        // is safe from that side.
        sLogger.i("btPeripheral show showSynBleRemoteControlConfigDialog btPeripheral: " + btPeripheral.name + "---");
        // A one-button dialog: cancel is hidden and confirm finishes the activity, so a confirmed
        // connection ends the selection screen.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_ble_remote_control_title)
                .setDescription(getString(R.string.setting_ble_remote_control_description, btPeripheral.name))
                .setCancelBtnVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONTROL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events whose id is -100 are handled, and the screen finishes only when the camera
        // then reports ABSENT; every other status leaves it open.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                // 相机断开或未连接
                finish();
            }
        }
    }
}
