/*
 * Runs the Bluetooth device list screen by registering itself as the connect callback on the
 * AirCameraBle singleton and passing scan and connect events on to the view. Start sets the
 * callback before it begins scanning, so the first results reach this presenter. Tapping a device
 * stops the scan and connects, and destroy stops scanning and clears the callback.
 */
package com.melsatra.insta360.mvp.presenter;

import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.mvp.contract.BleConnectContract;
import com.melsatra.insta360.mvp.view.BleConnectAdapter;
import com.clj.fastble.data.ScanResult;

public class BleConnectPresenter implements BleConnectContract.Presenter, AirCameraBle.IBleConnectCallback {

    private BleConnectContract.View mView;
    /**
     * Only the most recent tapped position is kept, so a second tap before a result overwrites it
     * and the success callback reports that later position.
     */
    private int mPositionConnecting;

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
        // Tapping a device that is already connected does nothing.
        if(bleDeviceItem.mConnectStatus == BleConnectAdapter.ConnectStatus.CONNECTED){
            return;
        }

        mView.onBleConnectStart();
        // Scanning is stopped before the connection attempt begins.
        AirCameraBle.getInstance().stopScan();
        mPositionConnecting = position;
        AirCameraBle.getInstance().connectDevice(bleDeviceItem.mScanResult);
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
        mView.onBleConnectSuccess(mPositionConnecting);
    }

    @Override
    public void onConnectFail(int errorCode) {
        mView.onBleConnectFail(errorCode);
    }
}
