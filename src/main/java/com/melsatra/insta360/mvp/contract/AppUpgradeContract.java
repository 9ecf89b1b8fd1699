/*
 * Pairs the app-upgrade dialog view with its presenter. The view shows the upgrade details,
 * download progress, storage and failure states, and the install step, and the presenter receives
 * the user's confirm or cancel.
 */
package com.melsatra.insta360.mvp.contract;

import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;

public interface AppUpgradeContract {

    interface View extends IBaseView<Presenter> {

        void init(boolean isSilentMode, boolean isForceUpgrade, String upgradeTitle, String upgradeContent, long apkSize);

        void downloadProgress(int progress);

        void storageFew();

        void downloadFail();

        void downloadSuccess(boolean fileIsIntact);

        void downloadApp(boolean isSystemDownloadApp);

        void upgradeApp(String fileName);

        void dismiss();

        boolean isNotPromptCheckboxChecked();
    }

    interface Presenter extends IBasePresenter {

        void onSure();

        void onCancel();

    }

}
