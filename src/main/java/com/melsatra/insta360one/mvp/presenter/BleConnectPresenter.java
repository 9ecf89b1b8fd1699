/*
 * Drives the Bluetooth camera connection screen: start makes this presenter the AirCameraBle
 * callback and starts a scan whose results, completion and failures are forwarded to the view.
 * Tapping a device that is not yet connected stops the scan, remembers its list position and
 * connects; the connect callbacks report back using that position. destroy stops scanning and
 * clears the callback.
 */
package com.melsatra.insta360one.mvp.presenter;

import com.melsatra.insta360one.model.camera.AirCameraBle;
import com.melsatra.insta360one.mvp.contract.BleConnectContract;
import com.melsatra.insta360one.mvp.view.BleConnectAdapter;
import com.clj.fastble.data.ScanResult;

public class BleConnectPresenter implements BleConnectContract.Presenter, AirCameraBle.IBleConnectCallback {

    /**
     * List position of the device last tapped; a second tap before the result replaces it.
     */
    private int mPositionConnecting;
    private BleConnectContract.View mView;

    public BleConnectPresenter(BleConnectContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.init();
        mView.onBleScanStart();
        AirCameraBle.getInstance().setBleConnectCallback(this);
        AirCameraBle.getInstance().startScan();
    }

    @Override
    public void destroy() {
        AirCameraBle.getInstance().stopScan();
        AirCameraBle.getInstance().setBleConnectCallback(null);
    }

    @Override
    public void clickBleDeviceItem(int position, BleConnectAdapter.BleDeviceItem bleDeviceItem) {
        if (bleDeviceItem.mConnectStatus != BleConnectAdapter.ConnectStatus.CONNECTED) {
            mView.onBleConnectStart();
            // Scanning stops before the connect attempt begins.
            AirCameraBle.getInstance().stopScan();
            mPositionConnecting = position;
            AirCameraBle.getInstance().connectDevice(bleDeviceItem.mScanResult);
        }
    }

    @Override
    public void clickHelp() {
        mView.onClickHelp();
    }

    @Override
    public void clickNotFound() {
        mView.onClickNotFound();
    }

    @Override
    public void onScanning(ScanResult scanResult) {
        mView.onBleScanning(scanResult);
    }

    @Override
    public void onScanComplete() {
        mView.onBleScanComplete();
    }

    @Override
    public void onScanFail(int errorCode) {
        mView.onBleScanFail(errorCode);
    }

    @Override
    public void onConnectComplete() {
        // The view is told which list row succeeded through the saved position.
        mView.onBleConnectSuccess(mPositionConnecting);
    }

    @Override
    public void onConnectFail(int errorCode) {
        mView.onBleConnectFail(errorCode);
    }

}
