/*
 * Declares the guided waterproof-case stitch setting flow. The presenter connects over Bluetooth,
 * takes a capture, tries the stitch, applies or retries, and exposes the current GuideStep. The
 * view reflects step changes, shows dialogs for a missing SD card, a lost Bluetooth connection or
 * missing capture works, and shows loading state.
 */
package com.melsatra.insta360.mvp.contract;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.presenter.SettingWaterproofCaseStitchPresenter;
import com.melsatra.insta360.mvp.view.IBaseView;

public interface ISettingWaterproofCaseStitchContract {

    interface Presenter extends IBasePresenter {

        void connectBle();

        void onBottomBtnClick();

        void takeCapture();

        void tryToStartStitch();

        void applyResult();

        void retryAll();

        void onSDCardNotDetectedDialogConfirmClick();

        void onBleDisconnectDialogRetryClick();

        SettingWaterproofCaseStitchPresenter.GuideStep getCurrentStep();

        /**
         * Forwards the activity's result so the presenter can continue once a launched screen
         * returns.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends IBaseView<Presenter> {

        void init();

        void setBottomBtnEnable(boolean isEnable);

        void setPlayAirWorkInfo(AirWork airWork, String topText, String bottomText);

        void notifyStepChange();

        void showSDCardNotDetectedDialog();

        void showBleDisconnectDialog();

        void finish();

        void showToast(AirToast airToast);

        void showCanNotFindCaptureWorksDialog();

        void showLoading();

        void hideLoading();

        /**
         * Exposes the hosting Activity so the presenter can work with it directly.
         */
        Activity getActivity();
    }
}
