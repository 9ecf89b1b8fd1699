/*
 * Lists nearby Bluetooth LE devices found by the presenter's scan and connects to the one the user
 * taps. After a successful connection it moves on to the screen named by an intent extra that
 * records where the user came from. Before that, onCreate makes sure both location permissions are
 * granted and, on Android 6.0 and later, that GPS is on, asking or sending the user to the
 * location settings as needed; only then is the presenter started. Scan callbacks rebuild a shared
 * device list, and its order gives the positions the presenter reports back on a successful
 * connection. Refusing the permissions or cancelling the GPS dialog finishes the activity.
 */
package com.melsatra.insta360one.mvp.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.mvp.contract.BleConnectContract;
import com.melsatra.insta360one.mvp.presenter.BleConnectPresenter;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.SettingGyroCalibrationActivity;
import com.melsatra.insta360one.ui.setting.SettingSwitchModeActivity;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * ble connect 列表
 */

@LayoutId(R.layout.activity_ble)
public class BleConnectActivity extends BaseActivity implements BleConnectContract.View {

    /**
     * Where the user came from; init reads it from the intent extra and onBleConnectSuccess uses
     * it to choose the next screen.
     */
    public enum BleConnectStartActivity {
        MainActivitySettingGyroCalibration,
        CaptureActivity,
        MainActivitySettingSwitchMode,
        CaptureBleActivity,
        MainActivitySettingWaterproofCaseStitch,
    }

    @Bind(R.id.ble_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.ble_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.ble_not_found_tv_link)
    TextView mTvNotFoundLink;

    /**
     * Backs the adapter. It is cleared when a scan starts, grows by one item per scan result, and
     * is indexed by the connected position on success.
     */
    private List<BleConnectAdapter.BleDeviceItem> mBleDeviceItemList;
    private BleConnectAdapter mBleConnectAdapter;
    private BleConnectStartActivity mStartActivity;

    private BleConnectContract.Presenter mPresenter;
    /**
     * Request codes for the location permission request and for the location settings screen, kept
     * distinct so each callback can recognise its own result.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    private static final int PERMISSIONS_GPS_REQUEST_CODE = 1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the checks, so onDestroy can destroy it even when the activity finishes
        // without ever starting it.
        mPresenter = new BleConnectPresenter(this);

        // Bluetooth LE scanning needs location permission from Android 6.0, so both fine and
        // coarse are required; if either is missing, both are requested and the flow resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE);
        } else {
            // With the permissions in place, GPS must also be on for Android 6.0 and later;
            // otherwise the dialog offers the settings screen, and start() waits for
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                showGPSDialog();
            } else {
                mPresenter.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(BleConnectContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void init() {
        // The extra may be absent, leaving mStartActivity null; a successful connection then stays
        // on this screen.
        mStartActivity = (BleConnectStartActivity) getIntent().getSerializableExtra("ble_connect_activity_start_activity");
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(getString(R.string.select_ble_title));
        mBleDeviceItemList = new ArrayList<>();
        mBleConnectAdapter = new BleConnectAdapter();
        // The adapter shares this list instance, so scan callbacks only have to change the list
        // and notify.
        mBleConnectAdapter.setDatas(mBleDeviceItemList);
        mBleConnectAdapter.setOnBleItemClickListener(new BleConnectAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(int position, BleConnectAdapter.BleDeviceItem bleDeviceItem) {
                UmengSettingAnalystic.switchModeConnectBluetooth(mStartActivity);
                mPresenter.clickBleDeviceItem(position, bleDeviceItem);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mBleConnectAdapter);

        mTvNotFoundLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickNotFound();
            }
        });
        // setFlags replaces every paint flag with underline alone, which drops anti-aliasing, so
        // anti-aliasing is turned back on next.
        mTvNotFoundLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTvNotFoundLink.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onBleScanStart() {
        // A new scan clears the old results, so positions from an earlier scan no longer match the
        // list.
        mBleDeviceItemList.clear();
        mBleConnectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBleScanning(ScanResult scanResult) {
        mBleDeviceItemList.add(new BleConnectAdapter.BleDeviceItem(scanResult));
        mBleConnectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBleScanComplete() {
    }

    @Override
    public void onBleScanFail(int errorCode) {
        showToast(new AirToast().setInfoText(R.string.ble_scan_fail).setErrorCode(errorCode));
    }

    @Override
    public void onBleConnectStart() {
        showLoading();
        // -1 is passed before the attempt and matches no row; the real position is set only on
        // success.
        mBleConnectAdapter.setConnected(-1);
    }

    @Override
    public void onBleConnectSuccess(int position) {
        hideLoading();
        mBleConnectAdapter.setConnected(position);
        // position indexes mBleDeviceItemList, so it must come from the current scan's list. Each
        // case finishes this activity: both capture cases open CaptureBleActivity with the
        // device's advertised name, and the waterproof case returns RESULT_OK to the caller
        // instead of starting a screen.
        if (mStartActivity != null) {
            switch (mStartActivity) {
                case MainActivitySettingGyroCalibration: {
                    Intent intent = new Intent(this, SettingGyroCalibrationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case CaptureActivity: {
                    Intent intent = new Intent(this, CaptureBleActivity.class);
                    intent.putExtra("ble_connect_name", mBleDeviceItemList.get(position).mScanResult.getDevice().getName());
                    startActivity(intent);
                    finish();
                    break;
                }
                case MainActivitySettingSwitchMode: {
                    UmengSettingAnalystic.switchModeConnectBluetoothSuccess();
                    Intent intent = new Intent(this, SettingSwitchModeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case CaptureBleActivity: {
                    Intent intent = new Intent(this, CaptureBleActivity.class);
                    intent.putExtra("ble_connect_name", mBleDeviceItemList.get(position).mScanResult.getDevice().getName());
                    startActivity(intent);
                    finish();
                    break;
                }
                case MainActivitySettingWaterproofCaseStitch: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBleConnectFail(int errorCode) {
        hideLoading();
        showToast(new AirToast().setInfoText(R.string.ble_connect_fail).setErrorCode(errorCode).setOperationText(R.string.ble_connect_help).setOnOperationClicked(new AirToast.IOnOperationClickedListener() {
            @Override
            public void onOperationClicked() {
                mPresenter.clickHelp();
            }
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Every location permission in the result must be granted, and one denial finishes
                // the activity. If the request was interrupted and the arrays are empty, the flag
                // stays true and the GPS check follows.
                boolean isGrandGPSPermission = true;
                for (int i = 0; i < permissions.length; ++i) {
                    if ((permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                            grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGrandGPSPermission = false;
                        break;
                    }
                }
                if (isGrandGPSPermission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                        showGPSDialog();
                    } else {
                        mPresenter.start();
                    }
                } else {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void showGPSDialog() {
        // Confirming opens the location settings for a result; cancelling finishes the activity.
        new AirComponentConfirmDialog(this)
                .setTitle(getString(R.string.ble_connect_notify_gps_title))
                .setDescription(getString(R.string.ble_connect_notify_gps_description))
                .setConfirmText(getString(R.string.ble_connect_notify_gps_confirm))
                .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, PERMISSIONS_GPS_REQUEST_CODE);
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                })
                .showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSIONS_GPS_REQUEST_CODE: {
                // The result code is ignored and GPS is checked again, so the dialog keeps coming
                // back until GPS is on or the user cancels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    showGPSDialog();
                } else {
                    mPresenter.start();
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone does not pass this check.
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onClickHelp() {
        // Help from the connection-failure toast and the not-found link both open the same support
        // page in the default browser.
        SystemUtils.openUrlWithDefaultBrowser(this, "https://support.example/supportdetail?name=one");
    }

    @Override
    public void onClickNotFound() {
        SystemUtils.openUrlWithDefaultBrowser(this, "https://support.example/supportdetail?name=one");
    }

}
