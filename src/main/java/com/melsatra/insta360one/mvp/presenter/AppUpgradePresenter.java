/*
 * Runs the app-upgrade dialog: start reads the upgrade info held by AirApplication, shows it, and
 * derives a local APK path from the download URL. The user's confirm and cancel taps move a small
 * status machine (NONE, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAIL) that decides whether to download,
 * install or dismiss. Downloads go through AirDownloadManager, and their progress and result come
 * back as EventBus events on the main thread, filtered by the event id saved when the download
 * started. A finished file counts as downloaded only when its MD5 matches the expected value. The
 * constructor registers with EventBus and destroy unregisters.
 */
package com.melsatra.insta360one.mvp.presenter;

import android.net.Uri;

import com.melsatra.insta360one.event.AirDownloadProgressEvent;
import com.melsatra.insta360one.event.AirDownloadResultEvent;
import com.melsatra.insta360one.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirDownloadManager;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.DownloadParams;
import com.melsatra.insta360one.mvp.contract.AppUpgradeContract;
import com.melsatra.insta360one.util.MD5Util;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUpgradePresenter implements AppUpgradeContract.Presenter {

    public enum UpgradeStatus {
        NONE, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAIL
    }

    private UpgradeResultData mUpgradeResultData;
    private String mFilePath;
    /**
     * Id handed to AirDownloadManager for the current download; the event handlers ignore every
     * event carrying another id.
     */
    private int mApkDownloadEventId;
    private UpgradeStatus mStatus;
    private AppUpgradeContract.View mView;

    public AppUpgradePresenter(AppUpgradeContract.View view) {
        mView = view;
        mView.setPresenter(this);

        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        // onSure and onCancel rely on this data and on mStatus, so start must run before them.
        mUpgradeResultData = AirApplication.getInstance().mUpgradeResultData;
        mView.init(
                mUpgradeResultData.forced,
                mUpgradeResultData.important_tag,
                mUpgradeResultData.version,
                mUpgradeResultData.cNNote,
                mUpgradeResultData.file_size);
        mStatus = UpgradeStatus.NONE;

        // The file name is the last "/" segment of the URL, e.g. ".../app-release.apk" gives the
        // download folder plus "/app-release.apk".
        String name[] = mUpgradeResultData.downloadUrl.split("/");
        mFilePath = AirFileManager.getInstance().getDownloadAppFolder() + "/" + name[name.length - 1];
        // A complete copy left from an earlier run skips the download, so the next onSure installs
        // it directly.
        if (FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
            downloadSuccess();
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSure() {
        // DOWNLOADING has no case, so taps during a download do nothing.
        switch (mStatus) {
            case NONE:
            case DOWNLOAD_FAIL:
                downloadApp();
                break;
            case DOWNLOADED:
                upgradeApp();
                break;
        }
    }

    @Override
    public void onCancel() {
        if (mUpgradeResultData.forced) {
            AirApplication.getInstance().killApp();
        } else {
            if (mStatus == UpgradeStatus.DOWNLOADING) {
                AirDownloadManager.getInstance().stopDownload(mApkDownloadEventId);
            }
            mView.dismiss();
        }

        // Either branch still records the version when the "don't prompt" box is ticked.
        if (mView.isNotPromptCheckboxChecked()) {
            SharedPreferenceUtils.setString("app_not_prompt_version_name", mUpgradeResultData.versionName);
        }
    }

    private void upgradeApp() {
        mView.upgradeApp(mFilePath);
    }

    private void downloadApp() {
        // Free space plus 100*1024*1024 (104857600) is the limit; with 10000000 available, a
        // file_size of 120000000 exceeds 114857600 and only storageFew is shown.
        if (mUpgradeResultData.file_size > SystemUtils.getAvailableSize(SystemUtils.getCurrentStoragePath()) + 100 * 1024 * 1024L) {
            mView.storageFew();
        } else {
            // A leftover file with the wrong MD5 is removed before the download writes to the same
            // path.
            if (FileUtil.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
                new File(mFilePath).delete();
            }
            DownloadParams downloadParams = new DownloadParams();
            downloadParams.mUri = Uri.parse(mUpgradeResultData.downloadUrl);
            downloadParams.mFilePath = mFilePath;
            mApkDownloadEventId = AirApplication.getInstance().getEventId();
            AirDownloadManager.getInstance().startDownload(mApkDownloadEventId, downloadParams);
            mStatus = UpgradeStatus.DOWNLOADING;
            mView.downloadApp(mUpgradeResultData.forced);
        }
    }

    private void downloadSuccess() {
        mView.downloadSuccess(mUpgradeResultData.forced);
        mStatus = UpgradeStatus.DOWNLOADED;
    }

    private void downloadFail() {
        // Removing the partial file keeps a later start from finding it and lets a retry begin
        // from nothing.
        File file = new File(mFilePath);
        if (file.exists()) {
            file.delete();
        }
        mView.downloadFail();
        mStatus = UpgradeStatus.DOWNLOAD_FAIL;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        if (event.getEventId() != mApkDownloadEventId) {
            return;
        }
        // Error code 0 still needs the MD5 check; a file with the wrong hash is handled as a
        // failure.
        if (event.getErrorCode() == 0) {
            if (FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                downloadSuccess();
            } else {
                downloadFail();
            }
        } else {
            downloadFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadProgressEvent(AirDownloadProgressEvent event) {
        if (event.getEventId() != mApkDownloadEventId) {
            return;
        }
        // The 1f forces float division: 512 of 2048 bytes gives 0.25 * 100 = 25, where integer
        // division would give 0.
        int progress = (int) (1f * event.getSoFarBytes() / event.getTotalBytes() * 100);
        // Progress is forwarded only while a download is in progress.
        if (mStatus == UpgradeStatus.DOWNLOADING) {
            mView.downloadProgress(progress);
        }
    }

    private boolean checkMd5(File file) {
        String md5 = "";
        try {
            md5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5.equalsIgnoreCase(mUpgradeResultData.file_md5);
    }

}
