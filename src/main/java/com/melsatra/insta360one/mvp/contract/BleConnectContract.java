/*
 * Pairs a BLE scan-and-connect View with its Presenter. Scan results arrive one fastble ScanResult
 * at a time through onBleScanning, between onBleScanStart and onBleScanComplete. Failures pass an
 * int id for the error string rather than the text itself.
 */
package com.melsatra.insta360one.mvp.contract;

import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.BleConnectAdapter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.clj.fastble.data.ScanResult;

public class BleConnectContract {

    public interface View extends IBaseView<Presenter> {
        void init();

        void onBleScanFail(int errorStringId);

        void onBleScanStart();

        void onBleScanning(ScanResult result);

        void onBleScanComplete();

        void onClickHelp();

        void onClickNotFound();

        void onBleConnectStart();

        void onBleConnectSuccess(int position);

        void onBleConnectFail(int errorStringId);
    }

    public interface Presenter extends IBasePresenter {

        void clickHelp();

        void clickNotFound();

        /**
         * Receives both the list position and the item, so the same position can be handed back to
         * the View through onBleConnectSuccess(int).
         */
        void clickBleDeviceItem(int position, BleConnectAdapter.BleDeviceItem item);
    }

}
