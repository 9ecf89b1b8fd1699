/*
 * OneBle calls every method on the handler passed to its constructor. The two video notifications
 * always receive state 1 there, with any failure carried in VideoResult.error_code.
 */
package com.melsatra.ble;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

/**
 * Events of a {@link OneBle}: scanning, the connection, and the results of captures.
 */
public interface OneBleCallbacks {

    void onStartScan();

    void onReadRssi(int rssi);

    void onScanning(ScanResult scanResult);

    void onScanComplete();

    void onScanFail();

    void onConnecting();

    void onConnectFail();

    void onServicesDiscovered();

    void onServicesDiscoveredFail();

    void onDisConnected();

    void onBleErrorState(int viewState);

    /**
     * error_code is -1 when OneBle's timeout fires first, otherwise the camera's own error.
     */
    void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse);

    void onRecordVideoStateNotify(int state, VideoResult videoResult);

    void onTimelapseNotify(int state, VideoResult videoResult);
}
