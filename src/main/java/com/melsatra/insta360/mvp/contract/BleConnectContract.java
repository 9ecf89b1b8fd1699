/*
 * Defines the view and presenter roles for the Bluetooth LE device connection screen. The view
 * receives scan and connection lifecycle events, including each ScanResult as it arrives and an
 * error code on failure. The presenter handles taps on a listed device, on help and on not-found.
 */
package com.melsatra.insta360.mvp.contract;

import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.BleConnectAdapter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.clj.fastble.data.ScanResult;

public class BleConnectContract {

    public interface View extends IBaseView<Presenter> {

        void init();

        void onBleScanFail(int errCode);

        void onBleConnectFail(int errCode);

        void onBleScanStart();

        void onBleScanComplete();

        void onBleScanning(ScanResult scanResult);

        void onBleConnectStart();

        void onBleConnectSuccess(int position);

        void onClickHelp();

        void onClickNotFound();
    }

    public interface Presenter extends IBasePresenter {

        void clickBleDeviceItem(int position, BleConnectAdapter.BleDeviceItem bleDeviceItem);

        void clickHelp();

        void clickNotFound();
    }
}
