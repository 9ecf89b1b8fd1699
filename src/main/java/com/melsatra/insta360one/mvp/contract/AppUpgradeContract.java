/*
 * Pairs an upgrade-prompt View with a Presenter. The View gets the offer through init (force
 * flags, version, content text, package size as a long), then download progress as an int,
 * success, failure or storage callbacks. The Presenter accepts only the user's confirm or cancel.
 */
package com.melsatra.insta360one.mvp.contract;

import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;

public interface AppUpgradeContract {

    interface View extends IBaseView<Presenter> {
        void init(boolean force, boolean cannotCancel, String version, String updateContent, long packageSize);

        void downloadSuccess(boolean force);

        void upgradeApp(String path);

        void downloadFail();

        boolean isNotPromptCheckboxChecked();

        void downloadProgress(int percent);

        void downloadApp(boolean fromUser);

        void storageFew();

        void dismiss();
    }

    interface Presenter extends IBasePresenter {
        void onSure();

        void onCancel();
    }

}
