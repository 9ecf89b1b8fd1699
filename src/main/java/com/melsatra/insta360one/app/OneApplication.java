/*
 * Sets up the application process and keeps app-wide data fetched from the server. onCreate
 * resumes the login state in every process; only the main process goes on to configure the default
 * Realm, analytics, crash reporting, the managers, the downloader and the image cache, and then
 * calls onAppStart. onAppStart fires a series of asynchronous requests whose callbacks fill the
 * public result fields. Splash, location and web-page data are first restored from
 * SharedPreferences, so older values are usable before the network answers. Splash and translation
 * archives download under an event id kept in a field; the matching AirDownloadResultEvent is
 * unzipped into a temp folder and renamed over the data folder, while camera status events start
 * the firmware and activation checks.
 */
package com.melsatra.insta360one.app;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.Groups;
import com.melsatra.insta360.analytics.ServerAnalytics;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.event.AirCameraBleOperationFailEvent;
import com.melsatra.insta360.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraOperationFailEvent;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCheckDialogEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.event.AirNewFirmwareVersionDetectedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.platform.WeixinManager;
import com.melsatra.insta360.model.api.airresult.FetchIPResultData;
import com.melsatra.insta360.model.api.airresult.FetchLocationResultData;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360.model.api.airresult.IsActivatedResultData;
import com.melsatra.insta360.model.api.airresult.UpdateSplashResultData;
import com.melsatra.insta360.model.api.airresult.UpdateTranslationResultData;
import com.melsatra.insta360.model.api.airresult.UpdateWebPagesResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.application.GroupsRealmLibraryModule;
import com.melsatra.insta360.model.application.SharePlatforms;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.AirCameraDetector;
import com.melsatra.insta360.model.camera.check.AirActivationResult;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.ui.view.dialog.DialogUtils;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360.util.ZipUtils;
import com.melsatra.insta360one.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All in one place to manage the application.
 * Initialize all 3rd party libraries.
 */

public class OneApplication extends FrameworksApplication {

    /**
     * One logger shared by every method here, including network callbacks and the
     * background-thread download handler.
     */
    private static Logger sLogger = Logger.getLogger(OneApplication.class);

    /**
     * WeChat API handle, created and registered in initThirdPartyAPIs. It stays null until
     * onAppStart runs, and stays null in secondary processes, which return before that point.
     */
    public IWXAPI mWxapi;

    /**
     * Default Realm instance of the main process.
     */
    private Realm mRealm;

    /**
     * Communication with backstage.
     * IP data.
     */
    public FetchIPResultData mFetchIPResultData;

    /**
     * Location data.
     */
    public FetchLocationResultData mFetchLocationResultData;

    /**
     * Web pages data.
     */
    public UpdateWebPagesResultData mUpdateWebPagesResultData;

    /**
     * Communication with backstage.
     * App update data.
     */
    public UpgradeResultData mUpgradeResultData;
    /**
     * Firmware update data.
     */
    public FwUpgradeResultData mFirmwareUpgradeResultData;

    /**
     * Whether app upgrade notify after the data coming in,
     * indicate the notify have been eaten.
     */
    public boolean mIsAppUpgradeNeedNotify = true;

    /**
     * Whether firmware upgrade notify after the data coming in,
     * indicate the notify have been eaten.
     */
    public boolean mIsFirmwareUpgradeNeedNotify = true;

    /**
     * Allow download community's resources without Wifi.
     */
    public boolean isAllowPreDownloadCommunityResourcesWithoutWifi = false;

    /**
     * Communication with backstage.
     * Splash page data.
     */
    public UpdateSplashResultData mUpdateSplashResultData;
    /**
     * Holds a newer splash result while its archive downloads. It becomes mUpdateSplashResultData
     * only after unzip and move succeed, so a failed download keeps the older splash in use.
     */
    private UpdateSplashResultData mUpdateSplashResultDataTemp;

    /**
     * Event id of the pending splash download. onAirDownloadResultEvent compares incoming event
     * ids against it to recognise the splash archive.
     */
    private int mSplashDownloadEventId;

    /**
     * Communication with backstage.
     * public translation data.
     */
    public UpdateTranslationResultData mUpdateTranslationResultData;

    /**
     * Event id of the pending translation download, set in updateTranslation and matched in
     * onAirDownloadResultEvent.
     */
    private int mTranslateDownloadEventId;

    /**
     * Get default application.
     *
     * @return Instance.
     */
    public static OneApplication getInstance() {
        // The cast succeeds only while this class is the process's application object; any other
        // FrameworksApplication subclass would make it throw ClassCastException.
        return (OneApplication) FrameworksApplication.getInstance();
    }

    @Override
    public void onCreate() {
        // The framework's own setup runs before anything here, including in secondary processes.
        super.onCreate();
        LoginUser.resume();
        // Everything below runs only in the main process. Secondary processes still get the login
        // state, but no module APIs, Realm, analytics, downloads or event-driven checks, so
        // getRealm() there opens the default Realm without this configuration.
        if (!SystemUtils.isMainProcess(this)) {
            return;
        }
        // API setup comes before onAppStart, which issues every server request.
        ApiFactory.getInstance().init();

        // Initialize Realm
        Realm.init(this);
        // Configure realm
        RealmConfiguration swirlLibraryRealmConfig = new RealmConfiguration.Builder()
                .name("air.realm")
                .modules(new GroupsRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        // The default configuration must be set before getDefaultInstance so the instance opens
        // air.realm with the Groups module. Because deleteRealmIfMigrationNeeded is set, a schema
        // change wipes the local database instead of migrating it.
        Realm.setDefaultConfiguration(swirlLibraryRealmConfig);
        // Realm instances are bound to the thread that opened them, so this cached instance is
        // usable only on the thread running onCreate.
        mRealm = Realm.getDefaultInstance();

        // Initialize analytics
        UmengAnalytics.init();

        // Initialize platform services
        SharePlatforms.initAll();

        // Initialize crash report
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // These managers start after the default Realm configuration is set, so any default Realm
        // they open uses air.realm.
        AirGallerySamplesManager.getInstance().start();
        AirFileManager.getInstance().start();
        ServerAnalytics.getInstance().start();

        // Initialised before onAppStart, which can start the splash and translation downloads.
        FileDownloader.init(this);

        Groups.getInstance().communityStart();

        // The thumbnail cache is set up once here; fade-in is switched off right after.
        ImageFetcher.getInstance().Init(this, -1, "thumb");
        ImageFetcher.getInstance().setImageFadeIn(false);

        // on first time install
        if (SharedPreferenceUtils.getBoolean("app_is_first_time_install", true)) {
            // The flag defaults to true, so a fresh install with no stored key runs
            // onFirstTimeInstall once; it is written false only afterwards.
            onFirstTimeInstall();
            SharedPreferenceUtils.setBoolean("app_is_first_time_install", false);
        }

        // app version check
        int oldAppVersion = SharedPreferenceUtils.getInt("app_version_on_last_use", -1);
        // The default -1 makes the first run store the version. For example, stored 10 and current
        // 12 stores 12. Stored 12 and current 10 (a downgrade) leaves 12 in place.
        int newAppVersion = SystemUtils.getAppVersionCode();
        if (oldAppVersion < newAppVersion) {
            SharedPreferenceUtils.setInt("app_version_on_last_use", newAppVersion);
        }

        // Runs last, so network callbacks and downloads find Realm, the downloader and the
        // managers already set up.
        onAppStart();
    }

    @Override
    protected FrameworksConfig createFrameworksConfig() {
        // Gives the framework this app's OneFrameworksConfig.
        return new OneFrameworksConfig();
    }

    /**
     * 获取Realm
     */
    public Realm getRealm() {
        // Only null is checked, so every call returns the same cached instance. A caller that
        // closes it gets the closed instance back on the next call.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    protected void onFirstTimeInstall() {
        // A fresh install starts with the seamless setting off; this is only a stored preference.
        SharedPreferenceUtils.setBoolean("setting_use_seamless", false);
    }

    public IWXAPI getWxapi() {
        // Null before initThirdPartyAPIs has run, and in processes other than the main one.
        return mWxapi;
    }

    /**
     * App start call back.
     */
    private void onAppStart() {
        // Communication with camera
        if (AirCameraDetector.isCameraInserted()) {
            // The camera is initialised here only if it is already inserted at launch; later
            // plug-ins arrive as AirCameraStatusChangeEvent.
            AirCamera.getInstance().init();
        }

        // Communication with third party.(like qq wechat weibo ...)
        initThirdPartyAPIs();

        // Communication with backstage.
        getIp();

        // None of these requests waits for another, so their callbacks may arrive in any order.
        getLocation();

        // Restores the saved splash first, then asks the server whether a newer one exists.
        updateSplash();

        updateWebPages();

        updateTags();

        checkAppUpdate();

        updateTranslation();
    }

    /**
     * For async download event.
     *
     * @param event event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // Runs on a background thread. The two checks are independent ifs keyed by the stored
        // event ids, so an event matching neither id is ignored.
        if (event.getEventId() == mSplashDownloadEventId) {
            // Only error code 0 counts as success for the splash; the -13002 case accepted for
            // translations is not accepted here.
            if (event.getErrorCode() == 0) {
                sLogger.d("splash page download success");

                File downloadFile = new File(event.getDownloadParams().mFilePath);
                File dstFile = new File(SystemUtils.getFileStoragePath()
                        + AppConstants.Constants.DIR_MAIN_APP_SPLASH_DATA);
                File tempFile = new File(SystemUtils.getFileStoragePath()
                        + AppConstants.Constants.DIR_MAIN_APP_SPLASH_TEMP);

                try {
                    // Extracting into a temp folder and then swapping means the data folder never
                    // holds a half-extracted archive. The old data is deleted only after unzip
                    // succeeds.
                    ZipUtils.unzip(downloadFile, tempFile.getAbsolutePath());
                    sLogger.d("splash page unzip success");

                    FileUtils.fullDelete(dstFile);
                    // The rename moves the whole extracted temp folder into the data path that was
                    // just cleared.
                    tempFile.renameTo(new File(dstFile.getAbsolutePath()));
                    sLogger.d("splash page move success");

                    // The pending result is promoted only once the files are in place, so
                    // mUpdateSplashResultData.id matches what is on disk. It also clears the
                    // pending slot.
                    mUpdateSplashResultData = mUpdateSplashResultDataTemp;
                    mUpdateSplashResultDataTemp = null;

                    // Saved as JSON; updateSplash reads it back as the cached splash on the next
                    // launch.
                    SharedPreferenceUtils.setString("app_splash_info",
                            mUpdateSplashResultData.getData().toJSONString());
                    sLogger.d("splash page json save success");
                } catch (IOException e) {
                    e.printStackTrace();
                    sLogger.d("splash page unzip/move fail");
                } finally {
                    // Clears any partial extraction left by a failed unzip. After a successful
                    // rename the temp path has already been moved away. The splash zip itself is
                    // left in place, unlike the translation zip.
                    FileUtils.fullDelete(tempFile);
                }
            } else {
                sLogger.d("splash page download fail");
            }
        }

        // The translation archive gets the same unzip-then-swap treatment as the splash, but it
        // also records the version and deletes the zip.
        if (event.getEventId() == mTranslateDownloadEventId) {
            // -13002: the file is already downloaded
            if (event.getErrorCode() == 0
                    || event.getErrorCode() == -13002) {
                sLogger.d("translate download success");

                File downloadFile = new File(event.getDownloadParams().mFilePath);
                File dstFile = new File(SystemUtils.getFileStoragePath()
                        + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA);
                File tempFile = new File(SystemUtils.getFileStoragePath()
                        + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_TEMP);
                // This is the temp folder plus the zip's name with ".zip" replaced by a separator.
                // For example, a download named "5.zip" gives the translate temp path followed by
                // "5/".
                File tempFileDirect = new File(SystemUtils.getFileStoragePath()
                        + AppConstants.Constants
                        .DIR_MAIN_APP_TRANSLATE_TEMP + downloadFile
                        .getName()
                        .replace(".zip",
                                File
                                        .separator));

                // All three folders are created up front so the unzip target exists.
                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                }

                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }

                if (!tempFileDirect.exists()) {
                    tempFileDirect.mkdirs();
                }

                try {
                    ZipUtils.unzip(downloadFile, tempFile.getAbsolutePath());
                    sLogger.d("translate unzip success");

                    // The old translation data is removed only after the new archive has unzipped;
                    // the temp folder then takes its place.
                    FileUtils.fullDelete(dstFile);
                    tempFile.renameTo(new File(dstFile.getAbsolutePath()));
                    sLogger.d("translate move success");

                    // The saved version is read from mUpdateTranslationResultData, set in
                    // updateTranslation's callback, and is compared against on the next check.
                    SharedPreferenceUtils.setLong("app_translation_version",
                            mUpdateTranslationResultData.version);
                    sLogger.d("translate version save success");

                    // The zip is deleted only on success; if unzip or move fails, it stays on
                    // disk.
                    FileUtils.fullDelete(downloadFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    sLogger.d("translate unzip/move fail");
                } finally {
                    // Runs on both success and failure, so no extraction is left in the temp
                    // folder.
                    FileUtils.fullDelete(tempFile);
                }
            } else {
                sLogger.d("translate page download fail");
            }
        }
    }

    /**
     * Update splash page.
     */
    private void updateSplash() {
        // load old saved info

        try {
            // Any failure to parse the saved JSON is caught, which leaves the field null. The
            // request below then treats the server splash as new.
            String oldSplashInfo = SharedPreferenceUtils.getString("app_splash_info", null);
            if (oldSplashInfo != null) {
                this.mUpdateSplashResultData = new UpdateSplashResultData(JSONObject.parseObject(oldSplashInfo));

                sLogger.d("load old splash info success");
            } else {
                sLogger.d("load old splash info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.d("load old splash info fail");
        }

        // request new splash info
        AirRxNetworkHelper.pack(AirApi.updateSplash("one_android"), UpdateSplashResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateSplashResultData>() {

                    @Override
                    public void onApiSuccess(UpdateSplashResultData resultData) {
                        // Downloads only when nothing is cached or the server id is higher. For
                        // example, cached id 3 and server id 4 downloads; server id 3 or lower
                        // does nothing.
                        if (mUpdateSplashResultData == null || mUpdateSplashResultData.id < resultData.id) {
                            sLogger.d("splash page updated");

                            // save the info temporarily
                            mUpdateSplashResultDataTemp = resultData;

                            // start to download
                            mSplashDownloadEventId = OneApplication.this.getEventId();
                            DownloadParams downloadParams = new DownloadParams();
                            downloadParams.mUri = Uri.parse(mUpdateSplashResultDataTemp.url);
                            downloadParams.mFilePath = SystemUtils.getFileStoragePath() + AppConstants.Constants.DIR_MAIN_APP_SPLASH_ZIP;
                            // The path template's "xx" is replaced by the splash id, so id 4
                            // yields a file name carrying "4" in place of "xx".
                            downloadParams.mFilePath = downloadParams.mFilePath.replace("xx", "" + mUpdateSplashResultDataTemp.id);
                            // Completion arrives as an AirDownloadResultEvent carrying
                            // mSplashDownloadEventId.
                            AirDownloadManager.getInstance().startDownload(mSplashDownloadEventId, downloadParams);
                        } else {
                            sLogger.d("splash page not updated");
                        }
                    }

                    // Errors are ignored, so the cached splash, if any, stays in use.
                    @Override
                    public void onApiError(InstaApiError apiError) {
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                    }
                });
    }

    /**
     * get Ip
     */
    private void getIp() {
        AirRxNetworkHelper.pack(AirApi.fetchIP(), FetchIPResultData.class)
                .subscribe(new InstaApiSubscriber<FetchIPResultData>() {

                    @Override
                    public void onApiSuccess(FetchIPResultData resultData) {
                        // The IP is not persisted, so mFetchIPResultData stays null until this
                        // request succeeds in the current run.
                        sLogger.d("ip get " + resultData.ip);

                        mFetchIPResultData = resultData;
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                    }
                });
    }

    /**
     * 获取地理位置
     */
    private void getLocation() {
        // 先读取旧数据（保证app有数据可用）
        try {
            // A parse failure is caught and logged, leaving mFetchLocationResultData null until
            // the request below succeeds.
            String oldLocationInfo = SharedPreferenceUtils.getString("app_location", null);
            if (oldLocationInfo != null) {
                FetchLocationResultData location = new FetchLocationResultData(JSONObject.parseObject(oldLocationInfo));
                mFetchLocationResultData = location;

                sLogger.d("load old location info success, old city is " + mFetchLocationResultData.city);
            } else {
                sLogger.d("load old location info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.d("load old location info fail");
        }

        // 请求新数据
        AirRxNetworkHelper.pack(AirApi.fetchLocation(), FetchLocationResultData.class)
                .subscribe(new InstaApiSubscriber<FetchLocationResultData>() {

                    @Override
                    public void onApiSuccess(FetchLocationResultData resultData) {
                        // A null result changes nothing. Otherwise the raw data is saved for the
                        // next launch and the field is replaced.
                        if (resultData != null) {
                            sLogger.d("location get " + resultData.city);

                            SharedPreferenceUtils.setString("app_location", resultData.getData().toString());

                            mFetchLocationResultData = resultData;
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                    }
                });
    }

    /**
     * Update web pages.
     */
    private void updateWebPages() {
        // load old saved info

        try {
            // Only JSONException is caught here, while the splash and location loaders catch any
            // Exception.
            String oldWebPagesInfo = SharedPreferenceUtils.getString("app_web_pages", null);
            if (oldWebPagesInfo != null) {
                this.mUpdateWebPagesResultData = new UpdateWebPagesResultData(JSONObject.parseObject(oldWebPagesInfo));

                sLogger.d("load old web pages success");
            } else {
                sLogger.d("load old web pages but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.d("load old web pages fail");
        }

        // request new web pages info
        AirRxNetworkHelper.pack(AirApi.updateWebPages("one_android"), UpdateWebPagesResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateWebPagesResultData>() {

                    @Override
                    public void onApiSuccess(UpdateWebPagesResultData resultData) {
                        // The server data replaces the cache only when nothing is cached or its
                        // refresh_code is higher. For example, cached 7 and server 8 replaces;
                        // cached 8 and server 8 keeps the old data.
                        if (mUpdateWebPagesResultData == null
                                || mUpdateWebPagesResultData.refresh_code < resultData.refresh_code) {
                            sLogger.d("web pages updated");

                            // Saved first, so the next launch restores the same data that is then
                            // placed in the field.
                            SharedPreferenceUtils.setString("app_web_pages", resultData.getData().toString());

                            mUpdateWebPagesResultData = resultData;
                        } else {
                            sLogger.d("web pages not updated");
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.d("web pages onApiError" + apiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("web pages onPlainError " + e.toString());
                    }
                });
    }

    /**
     * Check app update from backstage.
     */
    private void checkAppUpdate() {
        // Only stores the result; nothing here reads mIsAppUpgradeNeedNotify or shows a prompt.
        AirRxNetworkHelper.pack(AirApi.upgrade("one_android", ""), UpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<UpgradeResultData>() {

                    @Override
                    public void onApiSuccess(UpgradeResultData resultData) {
                        sLogger.d("upgrade onApiSuccess: " + resultData.toString());
                        mUpgradeResultData = resultData;
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.d("upgrade onApiError: " + apiError.toString());
                        int errorCode = apiError.errorCode;
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("upgrade onPlainError");
                    }
                });
    }

    /**
     * Check firmware update from Backstage.
     */
    private void checkFirmwareUpdate() {
        // Called when the camera reports READY; the request names the firmware channel rather than
        // the app.
        AirRxNetworkHelper.pack(AirApi.upgradeFirmware("one_android_firmware"), FwUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<FwUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(FwUpgradeResultData resultData) {
                        sLogger.i("checkFirmwareUpdate onApiSuccess resultData: " + resultData.toString());
                        // The result is stored before the two events are posted in order, so
                        // subscribers to either event can already read mFirmwareUpgradeResultData.
                        mFirmwareUpgradeResultData = resultData;
                        // check firmware update dialog when the user first detected in new version
                        EventBus.getDefault().post(new AirNewFirmwareVersionDetectedEvent(-117));
                        // Each check-dialog event gets a fresh id from the framework.
                        EventBus.getDefault().post(new AirCheckDialogEvent(FrameworksApplication.getInstance().getEventId()));
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.i("checkFirmwareUpdate onApiError instaApiError: " + apiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.i("checkFirmwareUpdate onApiError");
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Check activation with current serial from Backstage.
     */
    private void checkServerIsActivate() {
        // With a null or empty serial, no request is made and the stored activation result is left
        // as it was.
        final String serial = AirCamera.getInstance().getSerial();
        if (!TextUtils.isEmpty(serial)) {
            AirRxNetworkHelper.pack(AirApi.isActivate(serial), IsActivatedResultData.class)
                    .subscribe(new InstaApiSubscriber<IsActivatedResultData>() {

                        @Override
                        public void onApiSuccess(IsActivatedResultData resultData) {
                            sLogger.d("is activated: " + resultData.activated);
                            // The stored result pairs the activated flag with the serial it was
                            // checked for, so a later reader can tell which camera it belongs to.
                            AirActivationResult mServerActivationResult = new AirActivationResult();
                            mServerActivationResult.mActivated = resultData.activated;
                            mServerActivationResult.mSerial = serial;

                            String isServerActivateResult = AirActivationResult.toJsonObjectString(mServerActivationResult);
                            // Saved as a JSON string; a later check overwrites the previous one.
                            SharedPreferenceUtils.setString("is_server_activate_result", isServerActivateResult);
                        }

                        @Override
                        public void onApiError(InstaApiError apiError) {
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Get recommend tags
     */
    private void updateTags() {
        // The tags are only persisted as JSON under share_tags, not kept in a field.
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData resultData) {
                        sLogger.d("getRecommendTags success: " + resultData);
                        SharedPreferenceUtils.setString("share_tags", resultData.getData().toJSONString());
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.d("getRecommendTags onApiError: " + apiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("getRecommendTags onPlainError: ");
                    }
                });
    }

    /**
     * check public translation update.
     */
    private void updateTranslation() {
        AirRxNetworkHelper.pack(AirApi.updateTranslation("one_android"), UpdateTranslationResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateTranslationResultData>() {

                    @Override
                    public void onApiSuccess(UpdateTranslationResultData resultData) {
                        sLogger.d("updateTranslation onApiSuccess: " + resultData);
                        // The field is set before any check because the download handler later
                        // reads its version when saving app_translation_version.
                        mUpdateTranslationResultData = resultData;

                        // A version of -1 skips all translation work.
                        if (mUpdateTranslationResultData.version != -1) {

                            long oldVersion = SharedPreferenceUtils.getLong(
                                    "app_translation_version", 0);
                            // The folder checked is named after the server's version, not the
                            // stored one. If it is missing or empty, the stored version resets to
                            // 0 and the archive is fetched again. For example, stored 5, server 5
                            // and an empty folder for 5 gives oldVersion 0, and 5 > 0 starts a
                            // download.
                            File oldVersionDir = new File(FrameworksSystemUtils.getFileStoragePath()
                                    + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA
                                    + mUpdateTranslationResultData.version + File.separator);
                            // listFiles returns null when the path is not a folder or cannot be
                            // read, hence the separate null test before length.
                            if (!oldVersionDir.exists()
                                    || oldVersionDir.listFiles() == null
                                    || oldVersionDir.listFiles().length == 0) {
                                oldVersion = 0;
                                SharedPreferenceUtils
                                        .setLong("app_translation_version",
                                                oldVersion);
                            }

                            if (mUpdateTranslationResultData.version
                                    > oldVersion) {

                                DownloadParams downloadParams = new DownloadParams();
                                downloadParams.mUri = Uri.parse(mUpdateTranslationResultData.url);
                                // The file is named after the version. For example, version 5
                                // saves as "5.zip", which the handler then maps to a "5/" temp
                                // subfolder.
                                downloadParams.mFilePath = SystemUtils.getCurrentStoragePath()
                                        + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE + mUpdateTranslationResultData.version + ".zip";
                                // This download is allowed on any network, not only Wi-Fi.
                                downloadParams.mOnlyDownloadWithWifi = false;
                                // The new id replaces any earlier one, so only the latest
                                // translation download is recognised by the handler.
                                mTranslateDownloadEventId = FrameworksApplication.getInstance().getEventId();
                                AirDownloadManager.getInstance()
                                        .startDownload(mTranslateDownloadEventId, downloadParams);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.d("updateTranslation onApiError: " + apiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("updateTranslation onPlainError");
                    }
                });
    }

    /**
     * Initialize 3rd party libraries.
     */
    private void initThirdPartyAPIs() {
        // some apis
        mWxapi = WXAPIFactory.createWXAPI(this, WeixinManager.APP_ID, false);
        // The handle must be registered with the app id before WeChat sharing or login calls are
        // made through it.
        mWxapi.registerApp(WeixinManager.APP_ID);

        // Installs the Weibo SDK with the app key, redirect address and "all" scope.
        WbSdk.install(this, new AuthInfo(FrameworksApplication.getInstance(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"));

        // Sets the QQ app id and key for the Umeng social platform config.
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Receive camera status change event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled. Runs on the main thread so toasts can be shown.
        if (event.getEventId() == -100) {

            // May be null when no activity is in the foreground; the toasts are then skipped, but
            // the other work in each case still runs.
            FrameworksActivity topAvailableActivity = getForegroundActivity();

            AirCamera.CameraStatus cameraStatus = AirCamera.getInstance().getCameraStatus();
            switch (cameraStatus) {
                case PLUGIN:
                    if (topAvailableActivity != null) {
                        topAvailableActivity.showToast(new AirToast().setInfoText(R.string.usb_connect));
                    }
                    break;
                case ABSENT:
                    if (topAvailableActivity != null) {
                        topAvailableActivity.showToast(new AirToast().setInfoText(R.string.usb_disconnect));
                    }
                    // if disconnected, firmware information is not required
                    OneApplication.getInstance().mFirmwareUpgradeResultData = null;
                    OneApplication.getInstance().mIsFirmwareUpgradeNeedNotify = true;
                    // reset new firmware version detected event
                    EventBus.getDefault().post(new AirNewFirmwareVersionDetectedEvent(-117));
                    break;
                case READY:
                    // check firmware update when camera has inserted
                    checkFirmwareUpdate();
                    // check server activation result when camera has inserted
                    checkServerIsActivate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Received when event finish checking or encounter error.
     */
    @Subscribe
    public void onAirCameraCheckStatusChangeEvent(AirCameraCheckStatusChangeEvent event) {
        // With no threadMode this runs on the posting thread. A dialog opens only when an activity
        // is in the foreground and the camera check error code is non-zero, and it is passed the
        // current check step.
        if (event.getEventId() == -101) {
            FrameworksActivity topAvailableActivity = getForegroundActivity();
            if (topAvailableActivity != null) {
                if (AirCamera.getInstance().getCameraCheckErrorCode() != 0) {
                    DialogUtils.showCameraCheckActivationDialog(topAvailableActivity,
                            AirCamera.getInstance().getCameraCheckStep());
                }
            }
        }
    }

    /**
     * Receive camera operation fail event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraOperationFailEvent(AirCameraOperationFailEvent event) {
        if (event.getEventId() == -115) {
            getForegroundActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleOperationFailEvent(AirCameraBleOperationFailEvent event) {
        if (event.getEventId() == -115) {
            getForegroundActivity();
        }
    }

    private int userShareNoticeId = 100;

    /**
     * 社区全景视频声音是否可用
     */
    public boolean mIsCommunityPanoVideoVoiceAvailable = true;

    /**
     * 分享是否显示流量提示
     */
    public boolean mIsShowShare4GDialog = true;

}
