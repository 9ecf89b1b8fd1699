/*
 * Defines a step-by-step stitch calibration screen for a waterproof case. Presenter takes activity
 * results, BLE connection, capture, retry and bottom-button clicks, and reports its current
 * GuideStep. View shows step changes, the AirWork being played with projection and stabilization
 * text, loading state, dialogs and toasts. The contract depends directly on the concrete
 * SettingWaterproofCaseStitchPresenter for the GuideStep type.
 */
package com.melsatra.insta360one.mvp.contract;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.presenter.SettingWaterproofCaseStitchPresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.view.toast.AirToast;

public interface ISettingWaterproofCaseStitchContract {

    interface View extends IBaseView<Presenter> {
        void init();
        void setBottomBtnEnable(boolean enable);
        /**
         * Projection and stabilization arrive as ready-made Strings alongside the AirWork.
         */
        void setPlayAirWorkInfo(AirWork playWork, String projection, String stabilization);
        void showBleDisconnectDialog();
        void hideLoading();
        void finish();
        Activity getActivity();
        void showSDCardNotDetectedDialog();
        void showCanNotFindCaptureWorksDialog();
        void notifyStepChange();
        void showLoading();
        void showToast(AirToast toast);
    }

    interface Presenter extends IBasePresenter {
        /**
         * The Presenter receives the activity's result arguments unchanged, so the screen must
         * forward them.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void retryAll();
        void onBleDisconnectDialogRetryClick();
        void tryToStartStitch();
        void onSDCardNotDetectedDialogConfirmClick();
        void applyResult();
        void takeCapture();
        void onBottomBtnClick();
        /**
         * Returns a type nested in the concrete presenter class, so a different Presenter
         * implementation still has to use that class's GuideStep.
         */
        SettingWaterproofCaseStitchPresenter.GuideStep getCurrentStep();
        void connectBle();
    }
}
