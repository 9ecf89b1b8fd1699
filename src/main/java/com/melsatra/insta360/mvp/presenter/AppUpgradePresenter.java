/*
 * Drives the app-upgrade dialog: it reads the pending upgrade from the Groups singleton, downloads
 * the APK through AirDownloadManager, verifies it by MD5 and then hands the file path to the view
 * for installation. The presenter keeps a small state machine in mStatus, and onSure uses that
 * state to choose between starting a download and installing. Download results and progress arrive
 * as EventBus events on the main thread and are matched to this presenter's download by the stored
 * event id. The constructor registers with EventBus, and destroy must be called to unregister.
 */
package com.melsatra.insta360.mvp.presenter;

import android.net.Uri;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.event.AirDownloadProgressEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.mvp.contract.AppUpgradeContract;
import com.melsatra.insta360.util.SystemUtils;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Created with its view, it then expects start before any user action, since start loads the
 * upgrade data that the other methods read.
 */
public class AppUpgradePresenter implements AppUpgradeContract.Presenter {

    public enum UpgradeStatus{
        NONE,
        DOWNLOADING,
        DOWNLOADED,
        DOWNLOAD_FAIL,
    }

    /**
     * Local APK path, named after the last segment of the download URL and placed in the app
     * download folder.
     */
    private String mFilePath;
    private UpgradeStatus mStatus;
    /**
     * Id of the most recent download started here; events carrying any other id are ignored.
     */
    private int mApkDownloadEventId;

    private UpgradeResultData mUpgradeResultData;
    private AppUpgradeContract.View mView;

    public AppUpgradePresenter(AppUpgradeContract.View view) {
        mView = view;
        mView.setPresenter(this);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        mUpgradeResultData = Groups.getInstance().getUpgradeResultData();
        mView.init(mUpgradeResultData.forced,mUpgradeResultData.important_tag,mUpgradeResultData.version,mUpgradeResultData.cNNote,mUpgradeResultData.file_size);
        // The status is reset before the cache check so that a verified file left by an earlier
        // run can move it straight to DOWNLOADED.
        mStatus = UpgradeStatus.NONE;

        // For example, a URL ending in "/app/v2.apk" gives the file name "v2.apk".
        String[] strs = mUpgradeResultData.downloadUrl.split("/");
        mFilePath = AirFileManager.getInstance().getDownloadAppFolder() + "/" + strs[strs.length - 1];
        if(FileUtil.isExist(mFilePath)){
            if(checkMd5(new File(mFilePath))) {
                downloadSuccess();
            }
        }
    }

    @Override
    public void destroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSure() {
        // While DOWNLOADING, the default branch ignores the tap, so repeated taps never start a
        // second download.
        switch (mStatus){
            case NONE:
            case DOWNLOAD_FAIL:
                downloadApp();
                break;
            case DOWNLOADED:
                upgradeApp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
        if(mUpgradeResultData.forced){
            FrameworksApplication.getInstance().killApp();
        } else{
            if(mStatus == UpgradeStatus.DOWNLOADING){
                AirDownloadManager.getInstance().stopDownload(mApkDownloadEventId);
            }
            mView.dismiss();
        }
        // The skip-version preference is written in both branches whenever the checkbox is ticked.
        if(mView.isNotPromptCheckboxChecked()){
            SharedPreferenceUtils.setString("app_not_prompt_version_name",mUpgradeResultData.versionName);
        }
    }

    private void upgradeApp(){
        mView.upgradeApp(mFilePath);
    }

    private void downloadApp(){
        long availableSize = SystemUtils.getAvailableSize(SystemUtils.getCurrentStoragePath());
        // For example, a 150 MB file with 40 MB free gives 150 > 140, so the view reports low
        // storage and no download starts.
        if(mUpgradeResultData.file_size > availableSize + 100L * 1024 * 1024){ //文件比可用空间大100M以上才提示空间不足
            mView.storageFew();
            return;
        }

        // A leftover file that fails the MD5 check is deleted so the new download does not reuse
        // it.
        if(FileUtil.isExist(mFilePath)){
            if(!checkMd5(new File(mFilePath))) {
                new File(mFilePath).delete();
            }
        }

        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(mUpgradeResultData.downloadUrl);
        downloadParams.mFilePath = mFilePath;

        // A fresh id is stored before the download starts so the result and progress handlers can
        // recognize its events.
        int eventId = FrameworksApplication.getInstance().getEventId();
        mApkDownloadEventId = eventId;
        AirDownloadManager.getInstance().startDownload(eventId, downloadParams);
        mStatus = UpgradeStatus.DOWNLOADING;
        mView.downloadApp(mUpgradeResultData.forced);
    }

    private void downloadSuccess(){
        mView.downloadSuccess(mUpgradeResultData.forced);
        mStatus = UpgradeStatus.DOWNLOADED;
    }

    private void downloadFail(){
        // A partial or corrupt file is removed so the next attempt or the next start does not find
        // it.
        File file = new File(mFilePath);
        if(file.exists()){
            file.delete();
        }
        mView.downloadFail();
        mStatus =  UpgradeStatus.DOWNLOAD_FAIL;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event){
        if(event.getEventId() == mApkDownloadEventId){
            // An error code of 0 counts as success only if the file also exists and passes the MD5
            // check.
            if(event.getErrorCode() == 0){
                if(FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))){
                    downloadSuccess();
                } else {
                    downloadFail();
                }
            } else {
                downloadFail();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadProgressEvent(AirDownloadProgressEvent event){
        if(event.getEventId() == mApkDownloadEventId){
            int soFarBytes = event.getSoFarBytes();
            int totalBytes = event.getTotalBytes();
            // For example, 512 of 2048 bytes gives 0.25 × 100 = 25; the float cast keeps the
            // integer division from truncating to 0.
            int progress = (int) (((float) soFarBytes/totalBytes)*100);
            // Progress is shown only while DOWNLOADING, so late events after a failure or success
            // do not update the view.
            if(mStatus == UpgradeStatus.DOWNLOADING){
                mView.downloadProgress(progress);
            }
        }
    }

    /**
     * Hashes the file and compares the result, ignoring case, with the expected MD5 from the
     * upgrade data; if reading fails, the exception is printed and the empty starting value is
     * compared instead.
     */
    private boolean checkMd5(File file){
        String md5 = "";
        try {
            md5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(md5.equalsIgnoreCase(mUpgradeResultData.file_md5)){
            return true;
        }
        return false;
    }
}
