/*
 * Decides whether the user must accept the service agreement again and shows the dialog for it.
 * Both public methods read the data that AirShareManager.updateServiceAgreement loaded. The
 * refresh_code the user last accepted is kept in shared preferences, and an update counts as
 * pending while that stored code is lower. Confirming stores the new code and, when a camera
 * serial is given, reports the acceptance to the server with the agreement's timestamp.
 */
package com.melsatra.insta360.share.model;

import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.RecordServiceAgreementData;
import com.melsatra.insta360.model.api.airresult.UpgradeServiceAgreementData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.ui.main.WebviewActivity;

public class ServiceAgreement {

    private static Logger sLogger = Logger.getLogger(ServiceAgreement.class);

    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";

    /**
     * Returns false when no agreement data is loaded. If no confirm code is stored, the default 0
     * is used, so data with refresh_code 2 counts as updated until the user confirms.
     */
    public static boolean isServiceAgreementUpdated() {
        boolean isUpdated = false;
        UpgradeServiceAgreementData upgradeServiceAgreementData = AirShareManager.getInstance().getUpgradeServiceAgreementData();
        if (upgradeServiceAgreementData != null) {
            int serviceAgreementConfirmCode = SharedPreferenceUtils.getInt("service_agreement_confirm_code", 0);
            isUpdated = (serviceAgreementConfirmCode < upgradeServiceAgreementData.refresh_code);
        }
        return isUpdated;
    }

    /**
     * Returns silently when no data is loaded. Otherwise it shows the dialog without checking
     * isServiceAgreementUpdated, even when the current code was already confirmed.
     */
    public static void showServiceAgreementDialog(FrameworksActivity activity, String camera_serial, final OnServiceAgreementClickListener onServiceAgreementClickListener) {
        final UpgradeServiceAgreementData upgradeServiceAgreementData = AirShareManager.getInstance().getUpgradeServiceAgreementData();
        if (upgradeServiceAgreementData == null) {
            sLogger.d("No service agreement update");
            return;
        }

        sLogger.d("Show service agreement update dialog");
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.service_agreement_update)
                .setDescription(upgradeServiceAgreementData.service_agreement)
                .setLink(R.string.click_service_agreement)
                .setButtonConfirm(R.string.agree)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogLinkClickListener(() -> {
                    // The link opens the agreement URL in WebviewActivity, with the link text as
                    // the page title.
                    Intent intent = new Intent(activity, WebviewActivity.class);
                    intent.putExtra("webview_page_title", activity.getString(R.string.click_service_agreement));
                    intent.putExtra("webview_page_url", upgradeServiceAgreementData.serviceAgreement_url);
                    activity.startActivity(intent);
                })
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The caller's listener runs before the code is stored and the acceptance
                        // is recorded.
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onConfirmClick();
                        }
                        // Storing this code makes isServiceAgreementUpdated return false until a
                        // higher refresh_code arrives.
                        SharedPreferenceUtils.setInt("service_agreement_confirm_code", upgradeServiceAgreementData.refresh_code);
                        recordServiceAgreement(camera_serial, upgradeServiceAgreementData.timestamp);
                    }

                    @Override
                    public void onCancelClicked() {
                        // Cancel, back and close only notify the listener. Nothing is stored, so
                        // the agreement still counts as pending.
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onCancelClick();
                        }
                    }
                })
                .setAirConfirmDialogBackCancelClickListener(() -> {
                    if (onServiceAgreementClickListener != null) {
                        onServiceAgreementClickListener.onBackClick();
                    }
                })
                .setAirConfirmDialogCloseButtonClickListener(() -> {
                    if (onServiceAgreementClickListener != null) {
                        onServiceAgreementClickListener.onCloseClick();
                    }
                })
                .show(activity.getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    /**
     * Sends nothing for a null or empty serial, and the server's answer, whether success or
     * failure, is only logged.
     */
    private static void recordServiceAgreement(String camera_serial, long timestamp) {
        if (TextUtils.isEmpty(camera_serial)) {
            return;
        }
        AirRxNetworkHelper.pack(AirApi.recordServiceAgreement(camera_serial, timestamp), RecordServiceAgreementData.class)
                .subscribe(new InstaApiSubscriber() {
                    @Override
                    public void onApiSuccess(BaseApiResultData baseApiResultData) {
                        sLogger.i("发送相机信息到服务条款 onApiSuccess");
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("发送相机信息到服务条款 onApiError" + instaApiError);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.i("发送相机信息到服务条款 onPlainError" + e);
                    }
                });
    }

    /**
     * Callbacks for the four ways the dialog can be left; a null listener is skipped in each case.
     */
    public interface OnServiceAgreementClickListener {

        void onConfirmClick();

        void onCancelClick();

        void onBackClick();

        void onCloseClick();

    }

}
