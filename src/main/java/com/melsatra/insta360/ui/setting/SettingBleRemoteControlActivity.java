/*
 * Lists nearby Bluetooth remote controls for the camera and lets the user connect one. onCreate
 * registers this screen as the camera's remote-control callback and starts a scan. Scan results
 * refill a list that the adapter shares by reference. A row click remembers the chosen device and
 * asks the camera to connect to it. On a successful connection a confirm dialog names the remote,
 * and confirming it closes the screen. The screen also closes when a camera status event reports
 * the camera as ABSENT, and onDestroy unregisters the callback.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingBleRemoteControlAdapter.BleRemoteDeviceItem;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingBleRemoteControlActivity extends FrameworksActivity implements
        AirCamera.IAirCameraBleRemoteControlCallback {

    /**
     * Fragment-manager tag for the connection confirm dialog shown in
     * showSynBleRemoteControlConfigDialog.
     */
    private static final String TAG_DIALOG_BLE_REMOTE_CONTROL = "tag_dialog_ble_remote_control";

    HeaderBar mHeaderBar;

    RecyclerView mRecyclerView;

    TextView mTvBleNotFound;

    /**
     * Same list instance the adapter reads from, so onBleScanResult changes it in place instead of
     * replacing it.
     */
    private List<BleRemoteDeviceItem> mBleRemoteDeviceItems;

    private SettingBleRemoteControlAdapter mAdapter;

    /**
     * Last device the user tapped; onRemoteControlConnented reads it to name the remote in the
     * dialog, and stays null until a row is clicked.
     */
    private BleRemoteDeviceItem mBleRemoteDeviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ble_remote);
        ((TextView) findViewById(R.id.ble_not_found_tv))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_tips));
        mHeaderBar = (HeaderBar) findViewById(R.id.ble_remote_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.ble_remote_list);
        mTvBleNotFound = (TextView) findViewById(R.id.ble_not_found_tv);

        UmengSettingAnalystic.settingBleRemoteEntered();
        // Registering before the scan starts in initData ensures scan and connection callbacks
        // reach this screen; onDestroy passes null to undo it.
        AirCamera.getInstance().setAirCameraBleRemoteControlCallback(this);
        // The loading indicator stays up until the first onBleScanResult call hides it.
        showLoading();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AirCamera.getInstance().setAirCameraBleRemoteControlCallback(null);
    }

    private void initData() {
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance()
                .getString(R.string.select_ble_remote_title));
        mBleRemoteDeviceItems = new ArrayList<>();
        mAdapter = new SettingBleRemoteControlAdapter();
        mAdapter.setDatas(mBleRemoteDeviceItems);
        // The click only records the item and starts the connection; the outcome arrives later
        // through onRemoteControlConnented or onRemoteControlDisconnented.
        mAdapter.setOnBleItemClickListener(new SettingBleRemoteControlAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(int position, BleRemoteDeviceItem bleRemoteDeviceItem) {
                sLogger.i("click item: " + bleRemoteDeviceItem);
                mBleRemoteDeviceItem = bleRemoteDeviceItem;

                AirCamera.getInstance()
                        .connectBleRemoteControl(bleRemoteDeviceItem.mBTPeripheral);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mTvBleNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "not found" hint opens one of two help pages, one for Simplified Chinese and
                // one for every other language.
                if (AirLanguageManager.getInstance()
                        .isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    SystemUtils.openUrlWithDefaultBrowser(SettingBleRemoteControlActivity.this,
                            "https://help.vendor.example/supportcourse?post_id=4844");
                } else {
                    SystemUtils.openUrlWithDefaultBrowser(SettingBleRemoteControlActivity.this,
                            "https://help.vendor.example/supportcourse?post_id=4852");
                }

            }
        });
        sLogger.i("start scan remote control");
        // Started last, after the list, adapter and layout manager are wired, so results always
        // have a list and adapter to fill.
        AirCamera.getInstance().startScanBleRemoteControl();
    }

    @Override
    public void onBleScanResult(BTPeripheral[] btPeripheral) {
        hideLoading();
        sLogger.i("onBleScanResult btPeripheral" + Arrays.toString((btPeripheral)));
        for (int i = 0; i < btPeripheral.length; i++) {
            sLogger.i("onBleScanResult btPeripheral name: " + btPeripheral[i].name + "----");
        }
        sLogger.i("onBleScanResult btPeripheral" + Arrays.toString((btPeripheral)));
        // Each scan result replaces the whole list rather than adding to it; for example, a scan
        // reporting 2 peripherals after an earlier one with 3 leaves exactly 2 rows.
        mBleRemoteDeviceItems.clear();
        for (int i = 0; i < btPeripheral.length; i++) {
            BleRemoteDeviceItem bleRemoteDeviceItem = new BleRemoteDeviceItem(btPeripheral[i]);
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
        // The dialog needs a device name, so it is shown only if a row was clicked before the
        // connection came back.
        if (mBleRemoteDeviceItem != null && mBleRemoteDeviceItem.mBTPeripheral != null) {
            showSynBleRemoteControlConfigDialog(mBleRemoteDeviceItem.mBTPeripheral);
        }
    }

    @Override
    public void onRemoteControlDisconnented(BTPeripheral btPeripheral) {
        sLogger.i("onRemoteControlDisconnented btPeripheral" + btPeripheral);
        // Passing -1 matches no index, so setConnected marks every row UNCONNECTED.
        mAdapter.setConnected(-1);
        mAdapter.notifyDataSetChanged();
    }

    private void showSynBleRemoteControlConfigDialog(BTPeripheral btPeripheral) {
        sLogger.i("btPeripheral show showSynBleRemoteControlConfigDialog btPeripheral: " + btPeripheral.name + "---");
        AirConfirmDialog bleRemoteControlConfigDialog = new AirConfirmDialog();
        bleRemoteControlConfigDialog
                .setIcon(R.drawable.all_ic_problem).setTitle(R.string.setting_ble_remote_control_title)
                .setDescription(FrameworksStringUtils.getInstance()
                        .getString(R.string.setting_ble_remote_control_description, btPeripheral.name))
                .setCancelBtnVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {
                    }

                    @Override
                    public void onConfirmClicked() {
                        // Confirming the dialog closes this screen once the remote is connected.
                        finish();
                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONTROL);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only event id -100 triggers a status check; the current status is read from the camera
        // rather than from the event.
        if (event.getEventId() == -100) {
            AirCamera.CameraStatus cameraStatus = AirCamera.getInstance().getCameraStatus();
            if (cameraStatus == AirCamera.CameraStatus.ABSENT) {
                finish();
            }
        }
    }

}
