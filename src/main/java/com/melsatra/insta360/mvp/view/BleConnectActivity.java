/*
 * Lists nearby Bluetooth LE devices and connects to the chosen one, as the view half paired with
 * BleConnectPresenter. Scanning starts only once both location permissions are granted and, on
 * Android M and later, the GPS provider is enabled. onCreate, onRequestPermissionsResult and
 * onActivityResult each rerun that check, showing a settings prompt or finishing the activity when
 * the user refuses. Scan results are appended to a list shared with the adapter, and item clicks
 * go to the presenter. After a successful connect, the caller screen read from the intent decides
 * which screen opens next or whether a result is returned, and the activity then finishes.
 */
package com.melsatra.insta360.mvp.view;

import android.Manifest;
import android.content.Context;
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

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.mvp.contract.BleConnectContract;
import com.melsatra.insta360.mvp.presenter.BleConnectPresenter;
import com.melsatra.insta360.ui.setting.SettingGyroCalibrationActivity;
import com.melsatra.insta360.ui.setting.SettingSwitchModeActivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class BleConnectActivity extends FrameworksActivity implements BleConnectContract.View {

    private BleConnectContract.Presenter mPresenter;

    /**
     * Request code for the runtime location permission request, handled in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 1000;
    /**
     * Request code for the system location settings screen, handled in onActivityResult.
     */
    private final static int PERMISSIONS_GPS_REQUEST_CODE = 1001;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    TextView mTvNotFoundLink;

    private BleConnectAdapter mBleConnectAdapter;
    private List<BleConnectAdapter.BleDeviceItem> mBleDeviceItemList;
    /**
     * The screen that launched this one, read from an intent extra in init. It is null when the
     * extra is missing, and then onBleConnectSuccess only marks the connected row.
     */
    private BleConnectStartActivity mStartActivity;

    /**
     * Identifies the caller so that onBleConnectSuccess can choose where to go. It travels as a
     * Serializable extra and is also passed to the analytics call on each item click.
     */
    public static enum BleConnectStartActivity {
        MainActivitySettingGyroCalibration,
        CaptureActivity,
        MainActivitySettingSwitchMode,
        CaptureBleActivity,
        MainActivitySettingWaterproofCaseStitch,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_connect);
        ((TextView)findViewById(R.id.ble_not_found_tv_link)).setText(FrameworksStringUtils.getInstance().getString(R.string.ble_not_found_my_ble_help));
        ((TextView)findViewById(R.id.ble_not_found_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.ble_not_found_my_ble));
        mTvNotFoundLink = (TextView) findViewById(R.id.ble_not_found_tv_link);
        mHeaderBar = (HeaderBar) findViewById(R.id.ble_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.ble_list);
        mPresenter = new BleConnectPresenter(this);

        // If either location permission is missing, both are requested together and the flow
        // continues in onRequestPermissionsResult; otherwise the GPS check runs right away.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE);
        } else {
            // The GPS check applies only from API 23; below that, scanning starts directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkGPSIsOpen()) {
                    showGPSDialog();
                } else {
                    mPresenter.start();
                }
            }else {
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
        // The extra key must match the one callers use; a missing extra leaves mStartActivity
        // null.
        mStartActivity = (BleConnectStartActivity) getIntent().getSerializableExtra("ble_connect_activity_start_activity");

        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_ble_title));

        mBleDeviceItemList = new ArrayList<>();
        mBleConnectAdapter = new BleConnectAdapter();
        // The adapter holds this same list instance, so the scan callbacks mutate it in place and
        // only notify. Assigning a new list to the field would detach it from the adapter.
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
            public void onClick(View v) {
                mPresenter.clickNotFound();
            }
        });
        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on in the next line.
        mTvNotFoundLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvNotFoundLink.getPaint().setAntiAlias(true);

    }

    @Override
    public void onBleScanStart() {
        // Results from a previous scan are cleared. The adapter shares this list, so it is
        // notified of the change.
        mBleDeviceItemList.clear();
        mBleConnectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBleScanning(ScanResult scanResult) {
        // Each result is appended as it arrives. Duplicates are not filtered here, so whether a
        // device can appear twice depends on what the presenter delivers.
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
        // Passes -1, which is not a list position, before the connection attempt runs.
        mBleConnectAdapter.setConnected(-1);
    }

    @Override
    public void onBleConnectSuccess(int position) {
        hideLoading();
        mBleConnectAdapter.setConnected(position);
        if (mStartActivity == null) {
            return;
        }
        switch (mStartActivity) {
            case MainActivitySettingGyroCalibration:
                Intent intent = new Intent(this, SettingGyroCalibrationActivity.class);
                startActivity(intent);
                finish();
                break;
            // Both capture cases open the same capture screen with the connected device's name.
            // The name is read from the list at the position the presenter supplies, so that
            // position must still index mBleDeviceItemList.
            case CaptureActivity:
                Intent captureIntent = new Intent(this, CaptureBleActivity.class);
                captureIntent.putExtra("ble_connect_name", mBleDeviceItemList.get(position).mScanResult.getDevice().getName());
                startActivity(captureIntent);
                finish();
                break;
            case MainActivitySettingSwitchMode:
                UmengSettingAnalystic.switchModeConnectBluetoothSuccess();
                Intent switchModeIntent = new Intent(this, SettingSwitchModeActivity.class);
                startActivity(switchModeIntent);
                finish();
                break;
            case CaptureBleActivity:
                Intent captureBleIntent = new Intent(this, CaptureBleActivity.class);
                captureBleIntent.putExtra("ble_connect_name", mBleDeviceItemList.get(position).mScanResult.getDevice().getName());
                startActivity(captureBleIntent);
                finish();
                break;
            // For this caller, no new screen opens; RESULT_OK is returned to the screen that
            // started this activity.
            case MainActivitySettingWaterproofCaseStitch:
                setResult(RESULT_OK);
                finish();
                break;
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
            case PERMISSIONS_REQUEST_CODE:
                // The flag turns false as soon as either location permission is reported as not
                // granted. An empty result array leaves the flag true, so the GPS check goes
                // ahead.
                boolean isGrandGPSPermission = true;
                for (int i = 0 ; i < permissions.length ; i++) {
                    if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            isGrandGPSPermission = false;
                            break;
                        }
                    }
                }
                if(isGrandGPSPermission){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!checkGPSIsOpen()) {
                            showGPSDialog();
                        } else {
                            mPresenter.start();
                        }
                    }else {
                        mPresenter.start();
                    }
                }else {
                    // Refusing location permission closes the screen, because scanning never
                    // starts without it.
                    finish();
                }
                break;
        }
    }

    /**
     * Confirm opens the system location settings for a result handled in onActivityResult; cancel
     * finishes the activity.
     */
    private void showGPSDialog() {
        new AirComponentConfirmDialog(this)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.ble_connect_notify_gps_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.ble_connect_notify_gps_description))
                .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.ble_connect_notify_gps_confirm))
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
            case PERMISSIONS_GPS_REQUEST_CODE:
                // resultCode is ignored and the GPS state is checked again. While GPS stays off,
                // the dialog reappears, so the user either enables it or cancels out.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        showGPSDialog();
                    } else {
                        mPresenter.start();
                    }
                }else {
                    mPresenter.start();
                }
                break;
        }
    }

    /**
     * Only the GPS provider counts; network-based location being on does not pass this check.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onClickHelp() {
        // Opens the same help page as onClickNotFound in the default browser.
        SystemUtils.openUrlWithDefaultBrowser(this, "https://support.example/supportdetail?name=one");
    }

    @Override
    public void onClickNotFound() {
        SystemUtils.openUrlWithDefaultBrowser(this, "https://support.example/supportdetail?name=one");
    }
}
