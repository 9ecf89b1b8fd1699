/*
 * Application object that, in the main process only, sets up activity tracking, a local Realm
 * database, analytics, crash reporting, the sharing SDKs and the app's singleton managers, then
 * starts a batch of asynchronous server requests. Lifecycle callbacks keep a list of live
 * activities and an app-level foreground flag that turns off only after a short delay. Several
 * startup requests first load the last saved JSON from shared preferences, so a value is ready
 * before the network answers, then replace it only when the server sends a newer id or refresh
 * code. Camera status events trigger firmware and activation checks. Download result events finish
 * a splash update by unpacking the archive into a temporary folder and swapping it in.
 */
package com.melsatra.insta360one.model.application;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.analytics.ServerAnalytics;
import com.melsatra.insta360one.analytics.UmengAnalytics;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirCheckDialogEvent;
import com.melsatra.insta360one.event.AirDownloadResultEvent;
import com.melsatra.insta360one.event.AirNewFirmwareVersionDetectedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.api.AirApi;
import com.melsatra.insta360one.model.api.AirRxNetworkHelper;
import com.melsatra.insta360one.model.api.ApiAirApi;
import com.melsatra.insta360one.model.api.airresult.FetchIPResultData;
import com.melsatra.insta360one.model.api.airresult.FetchLocationResultData;
import com.melsatra.insta360one.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360one.model.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360one.model.api.airresult.IsActivatedResultData;
import com.melsatra.insta360one.model.api.airresult.UpdateSplashResultData;
import com.melsatra.insta360one.model.api.airresult.UpdateWebPagesResultData;
import com.melsatra.insta360one.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360one.model.api.apiresult.UpgradeServiceAgreementData;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.camera.AirCameraDetector;
import com.melsatra.insta360one.model.camera.check.AirActivationResult;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.model.manager.AirDownloadManager;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.AirNetworkManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.DownloadParams;
import com.melsatra.insta360one.ui.account.AirAccountController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.community.util.CommunityDiskLruCache;
import com.melsatra.insta360one.ui.main.CameraInsertedActivity;
import com.melsatra.insta360one.ui.user.BackgroundTaskController;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;
import com.melsatra.insta360one.util.ZipUtils;
import com.melsatra.nativeutils.Log;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirApplication extends MultiDexApplication {

    /**
     * Set only in the main process's onCreate, so getInstance returns null in any other process
     * and before onCreate runs.
     */
    private static AirApplication sInstance;

    public static final Logger sLogger = Logger.getLogger(AirApplication.class);

    /**
     * Source of event ids. incrementAndGet makes the first id 1, and the atomic counter keeps ids
     * from different threads distinct.
     */
    private AtomicInteger mEventId = new AtomicInteger(0);

    /**
     * Holds every activity from its created callback to its destroyed callback, in creation order,
     * so stopped but live activities are included. Stays null outside the main process.
     */
    private List<Activity> mActivityList;
    /**
     * Raised on each resume and lowered on each pause. It drives the delayed background transition
     * instead of the activity list.
     */
    private int mResumedActivityCount;
    private boolean mIsAppForeground;

    private Realm mRealm;

    private Handler mHandler;
    /**
     * Posted on the main-looper handler when the last resumed activity pauses, and cancelled on
     * the next resume.
     */
    private Runnable mAppToBackground;

    /**
     * Last app-upgrade answer from checkAppUpdate. It stays null until a request succeeds.
     */
    public UpgradeResultData mUpgradeResultData;
    public boolean mIsAppUpgradeNeedNotify = true;

    /**
     * Last firmware answer for the connected camera. It is cleared when the camera goes absent.
     */
    public FwUpgradeResultData mFirmwareUpgradeResultData;
    public boolean mIsFirmwareUpgradeNeedNotify = true;

    /**
     * Country code of the default locale, read once at startup. Nothing in this class updates it
     * later.
     */
    public String mCountry;

    public FetchIPResultData mFetchIPResultData;
    public FetchLocationResultData mFetchLocationResultData;

    /**
     * Splash whose files are already unpacked and saved. It is replaced only after a downloaded
     * package is unzipped.
     */
    public UpdateSplashResultData mUpdateSplashResultData;
    /**
     * Splash announced by the server while its package is still downloading. It moves into
     * mUpdateSplashResultData on success.
     */
    private UpdateSplashResultData mUpdateSplashResultDataTemp;
    /**
     * Id given to the current splash download, so the download result handler can pick out its own
     * event.
     */
    private int mSplashDownloadEventId;

    public UpdateWebPagesResultData mUpdateWebPagesResultData;

    public UpgradeServiceAgreementData mUpgradeServiceAgreementData;

    public IWXAPI mWxapi;

    public boolean isAllowPreDownloadCommunityResourcesWithoutWifi = false;

    private int userShareNoticeId = 100;

    public boolean mIsCommunityPanoVideoVoiceAvailable = true;

    public boolean mIsShowShare4GDialog = true;

    @Override
    public void onCreate() {
        // super.onCreate runs in every process, but the early return means a secondary process
        // gets none of the setup below, including sInstance and the activity list.
        super.onCreate();
        if (!SystemUtils.isMainProcess(this)) {
            return;
        }

        // Registers this object with EventBus so the two subscriber methods receive camera status
        // and download result events.
        EventBus.getDefault().register(this);

        // Set before any manager starts, because code that runs during startup, such as
        // initThirdPartyAPIs and the response callbacks, calls getInstance.
        sInstance = this;

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        mActivityList = new ArrayList<>();
        mResumedActivityCount = 0;
        mIsAppForeground = false;

        mCountry = Locale.getDefault().getCountry();

        // Bound to the main looper, so the delayed background runnable runs on the same thread as
        // the lifecycle callbacks that read and write the flag and counter.
        mHandler = new Handler(Looper.getMainLooper());
        mAppToBackground = new Runnable() {
            @Override
            public void run() {
                mIsAppForeground = false;
            }
        };
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // BaseActivity gets its own visibility flag between start and stop, which is
                // separate from the app-level foreground flag based on resumes.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setActivityForeground(true);
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumedActivityCount++;
                // Cancelling the pending runnable before setting the flag keeps an earlier pause
                // from later marking the app as background.
                mHandler.removeCallbacks(mAppToBackground);
                mIsAppForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Example: A pauses, so the count goes from 1 to 0 and the runnable is posted; B
                // resumes 300 ms later, so the count goes back to 1 and the runnable is removed,
                // leaving the flag true throughout.
                mResumedActivityCount--;
                if (mResumedActivityCount <= 0) {
                    // Background is marked one second after the last pause rather than at once, so
                    // switching between activities, where the next resume follows the pause, does
                    // not flip the flag. The pending runnable is cancelled on resume, so it cannot
                    // clear the flag while another activity is resumed.
                    mHandler.postDelayed(mAppToBackground, 1000);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setActivityForeground(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing the activity here keeps the list limited to activities that have not
                // been destroyed yet.
                mActivityList.remove(activity);
            }
        });

        // Realm.init must run before the configuration is built and before any instance is opened.
        Realm.init(this);
        // deleteRealmIfMigrationNeeded means a schema change with no migration deletes and
        // recreates the air.realm file, so its stored data is lost instead of failing to open.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("air.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // Opens the default instance on the main thread. Realm instances are tied to the thread
        // that opened them, so the one returned by getRealm belongs to that thread.
        initRealm();

        UmengAnalytics.init();
        SharePlatforms.initAll();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        AirShareManager.getInstance().prepareShareTargets();
        // Calling getInstance alone creates the singleton without a start call; the disk cache
        // below is set up the same way.
        AirLanguageManager.getInstance();
        AirGallerySamplesManager.getInstance().start();
        AirNetworkManager.getInstance().start();
        AirFileManager.getInstance().start();
        AirAccountController.getInstance().start();
        AirCommunityController.getInstance().start();
        ServerAnalytics.getInstance().start();
        FileDownloader.init(this);
        CommunityDiskLruCache.getInstance();
        BackgroundTaskController.getInstance().start();
        ImageFetcher.getInstance().Init(this,-1,"thumb");
        ImageFetcher.getInstance().setImageFadeIn(false);

        // Configures native logging to a file on external storage. Any failure is caught and
        // printed, so startup goes on without file logging.
        try {
            String path = Environment.getExternalStorageDirectory() + "/Insta360One/crashlog/instalog/insta.log";
            Log.configure(true, true, path, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag defaults to true when absent, so onFirstTimeInstall runs only on a fresh
        // preference store. Clearing app data runs it again.
        if (SharedPreferenceUtils.getBoolean("app_is_first_time_install", true)) {
            onFirstTimeInstall();
            SharedPreferenceUtils.setBoolean("app_is_first_time_install", false);
        }
        // The default of -1 makes the first run count as an upgrade. Example: last 5 and current 7
        // calls onAppVersionUpgrade(5, 7) and stores 7. A downgrade from 7 to 5 skips the call and
        // leaves 7 stored.
        int lastAppVersion = SharedPreferenceUtils.getInt("app_version_on_last_use", -1);
        int currentAppVersion = SystemUtils.getAppVersionCode();
        if (lastAppVersion < currentAppVersion) {
            onAppVersionUpgrade(lastAppVersion, currentAppVersion);
            SharedPreferenceUtils.setInt("app_version_on_last_use", currentAppVersion);
        }
        // Runs after the managers and SDKs above are started, so the login resume and camera init
        // can use them.
        onAppStart();
    }
    /**
     * Opens the default Realm only once; later calls keep the existing instance.
     */
    private void initRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    public static AirApplication getInstance() {
        return sInstance;
    }

    /**
     * Each call returns a new id, starting at 1. It is used to tag downloads and posted events.
     */
    public int getEventId() {
        return mEventId.incrementAndGet();
    }

    /**
     * Opens the default instance lazily if initRealm has not run, for example when called before
     * onCreate finishes.
     */
    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }
    /**
     * On a fresh install the seamless setting starts off. Later runs keep whatever value the user
     * chose.
     */
    private void onFirstTimeInstall() {
        SharedPreferenceUtils.setBoolean("setting_use_seamless", false);
    }

    private void onAppVersionUpgrade(int lastVersionCode, int currentVersionCode) {
    }

    /**
     * Restores the logged-in user first, then initialises the camera only if one is detected. The
     * requests that follow are all started without waiting on each other, so their responses can
     * arrive in any order.
     */
    private void onAppStart() {
        LoginUser.resume();
        if (AirCameraDetector.isCameraInserted()) {
            AirCamera.getInstance().init();
        }
        initThirdPartyAPIs();
        getIp();
        getLocation();
        updateSplash();
        updateWebPages();
        updateServiceAgreement();
        updateTags();
        checkAppUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Events whose id is not -100 are ignored.
        if (event.getEventId() != -100) {
            return;
        }
        if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            mFirmwareUpgradeResultData = null;
            // Resetting the notify flag lets the next camera's firmware result raise a
            // notification again. Statuses other than ABSENT and READY do nothing.
            mIsFirmwareUpgradeNeedNotify = true;
            //相机离线广播，清除升级信息
            EventBus.getDefault().post(new AirNewFirmwareVersionDetectedEvent(-117));

        } else if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
            checkFirmwareUpdate();
            checkServerIsActivate();
        }
    }

    /**
     * The IP result is kept only in memory. Errors are ignored, so the field stays null if the
     * request fails.
     */
    private void getIp() {

        AirRxNetworkHelper.pack(AirApi.fetchIP(), FetchIPResultData.class).subscribe(new InstaApiSubscriber<FetchIPResultData>() {
            @Override
            public void onApiSuccess(FetchIPResultData data) {
                sLogger.d("ip get " + data.ip);
                mFetchIPResultData = data;
            }

            @Override
            public void onApiError(InstaApiError error) {

            }

            @Override
            public void onPlainError(Throwable t) {

            }
        });
    }

    private void getLocation() {
        // Loads the saved location first so a value is available at once. A parse failure is
        // logged and leaves the field null.
        try {
            String jsonStr = SharedPreferenceUtils.getString("app_location", null);
            if (jsonStr != null) {
                mFetchLocationResultData = new FetchLocationResultData(JSONObject.parseObject(jsonStr));
                sLogger.d("load old location info success, old city is " + mFetchLocationResultData.city);
            } else {
                sLogger.d("load old location info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.d("load old location info fail");
        }
        AirRxNetworkHelper.pack(AirApi.fetchLocation(), FetchLocationResultData.class).subscribe(new InstaApiSubscriber<FetchLocationResultData>() {
            @Override
            public void onApiSuccess(FetchLocationResultData data) {
                // Every non-null success overwrites both the saved JSON and the field, with no
                // version check, unlike the splash and web pages.
                if(data!=null){
                    sLogger.d("location get " + data.city);
                    SharedPreferenceUtils.setString("app_location", data.getData().toString());
                    mFetchLocationResultData = data;
                }
            }

            @Override
            public void onApiError(InstaApiError error) {

            }

            @Override
            public void onPlainError(Throwable t) {

            }
        });
    }

    private void updateSplash() {

        // The saved splash is loaded first so the splash already on disk can be shown before the
        // server answers.
        try {
            String jsonStr = SharedPreferenceUtils.getString("app_splash_info", null);
            if (jsonStr != null) {
                mUpdateSplashResultData = new UpdateSplashResultData(JSONObject.parseObject(jsonStr));
                sLogger.d("load old splash info success");
            } else {
                sLogger.d("load old splash info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.d("load old splash info fail");
        }

        AirRxNetworkHelper.pack(AirApi.updateSplash(), UpdateSplashResultData.class).subscribe(new InstaApiSubscriber<UpdateSplashResultData>() {
            @Override
            public void onApiSuccess(UpdateSplashResultData data) {
                // A download starts only when no splash is saved or the server's id is higher.
                // Example: saved 12 and server 12 keeps the old one; server 13 downloads to
                // splash-13.zip. The current splash and its saved JSON stay unchanged until that
                // package is unpacked.
                if (mUpdateSplashResultData != null &&
                        mUpdateSplashResultData.id >= data.id) {

                    sLogger.d("splash page not updated");
                } else {
                    sLogger.d("splash page updated");

                    mUpdateSplashResultDataTemp = data;
                    // A fresh id lets onAirDownloadResultEvent ignore downloads started by other
                    // parts of the app.
                    mSplashDownloadEventId = getEventId();
                    DownloadParams downloadParams = new DownloadParams();

                    downloadParams.mUri = Uri.parse(mUpdateSplashResultDataTemp.url);
                    String dirPath = SystemUtils.getFileStoragePath() + "/Insta360One/app/splash/splash-xx.zip";
                    // The xx in the file name is replaced with the splash id, so each version gets
                    // its own archive path.
                    downloadParams.mFilePath = dirPath.replace("xx", mUpdateSplashResultDataTemp.id + "");
                    AirDownloadManager.getInstance().startDownload(mSplashDownloadEventId, downloadParams);

                }
            }

            @Override
            public void onApiError(InstaApiError error) {
            }

            @Override
            public void onPlainError(Throwable t) {
            }
        });
    }

    private void updateWebPages() {
        // Only JSONException is caught here. A bad saved value is logged and leaves the field null
        // until the server answers.
        try {
            String jsonStr = SharedPreferenceUtils.getString("app_web_pages", null);
            if (jsonStr != null) {
                mUpdateWebPagesResultData = new UpdateWebPagesResultData(JSONObject.parseObject(jsonStr));
                sLogger.d("load old web pages success");
            } else {
                sLogger.d("load old web pages but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.d("load old web pages fail");
        }

        AirRxNetworkHelper.pack(AirApi.updateWebPages(), UpdateWebPagesResultData.class).subscribe(new InstaApiSubscriber<UpdateWebPagesResultData>() {

            @Override
            public void onApiSuccess(UpdateWebPagesResultData data) {
                // Saves and replaces only when the server's refresh_code is higher. Example: saved
                // 4 and server 4 keeps the current pages; server 5 saves and replaces them.
                if (mUpdateWebPagesResultData != null && mUpdateWebPagesResultData.refresh_code >= data.refresh_code) {
                    sLogger.d("web pages not updated");
                } else {
                    sLogger.d("web pages updated");

                    SharedPreferenceUtils.setString("app_web_pages", data.getData().toString());

                    mUpdateWebPagesResultData = data;
                }
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.d("web pages onApiError" + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                sLogger.d("web pages onPlainError " + t.toString());
            }
        });
    }

    private void updateServiceAgreement() {
        try {
            // Same load-then-compare pattern as the web pages, keyed on refresh_code.
            String jsonStr = SharedPreferenceUtils.getString("app_service_agreement", null);
            if (jsonStr != null) {
                mUpgradeServiceAgreementData = new UpgradeServiceAgreementData(JSONObject.parseObject(jsonStr));
                sLogger.d("load old service agreement success");
            } else {
                sLogger.d("load old service agreement but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.d("load old service agreement fail");
        }

        AirRxNetworkHelper.pack(ApiAirApi.upgradeServiceAgreement(), UpgradeServiceAgreementData.class).subscribe(new InstaApiSubscriber<UpgradeServiceAgreementData>() {
            @Override
            public void onApiSuccess(UpgradeServiceAgreementData data) {
                if (mUpgradeServiceAgreementData != null && mUpgradeServiceAgreementData.refresh_code >= data.refresh_code) {
                    sLogger.d("service agreement not updated");
                } else {
                    sLogger.d("service agreement updated");
                    // Stores the response's raw dataStr, which the constructor above parses back
                    // on the next start.
                    SharedPreferenceUtils.setString("app_service_agreement", data.dataStr);
                    mUpgradeServiceAgreementData = data;
                }
            }

            @Override
            public void onApiError(InstaApiError error) {
            }

            @Override
            public void onPlainError(Throwable t) {
            }
        });
    }

    private void checkAppUpdate() {
        // Every success replaces the kept result. Errors are only logged, so the previous value,
        // or null, remains.
        AirRxNetworkHelper.pack(AirApi.upgrade("Official"), UpgradeResultData.class).subscribe(new InstaApiSubscriber<UpgradeResultData>() {

            @Override
            public void onApiSuccess(UpgradeResultData data) {
                sLogger.d("upgrade onApiSuccess: " + data.toString());
                mUpgradeResultData = data;
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.d("upgrade onApiError: " + error.toString());
                int errorCode = error.errorCode;
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.d("upgrade onPlainError");
            }
        });
    }

    private void checkFirmwareUpdate() {
        AirRxNetworkHelper.pack(AirApi.upgradeFirmware(), FwUpgradeResultData.class).subscribe(new InstaApiSubscriber<FwUpgradeResultData>() {
            @Override
            public void onApiSuccess(FwUpgradeResultData resultData) {
                sLogger.i("checkFirmwareUpdate onApiSuccess resultData: " + resultData.toString());
                // The field is set before the events are posted, so subscribers that read it see
                // the new result. The check-dialog event gets a fresh id from getEventId.
                mFirmwareUpgradeResultData = resultData;
                EventBus.getDefault().post(new AirNewFirmwareVersionDetectedEvent(-117));
                EventBus.getDefault().post(new AirCheckDialogEvent(AirApplication.getInstance().getEventId()));
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("checkFirmwareUpdate onApiError instaApiError: " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                sLogger.i("checkFirmwareUpdate onApiError");
                t.printStackTrace();
            }
        });
    }

    private void checkServerIsActivate() {
        // The serial is captured before the request, so the saved result records the serial that
        // was queried even if the camera changes while the request is in flight.
        final String cameraSerial = AirCamera.getInstance().getSerial();
        // Without a serial no request is made, and the previously saved result stays in place.
        if (TextUtils.isEmpty(cameraSerial)) {
            return;
        }
        AirRxNetworkHelper.pack(AirApi.isActivate(cameraSerial), IsActivatedResultData.class).subscribe(new InstaApiSubscriber<IsActivatedResultData>() {
            @Override
            public void onApiSuccess(IsActivatedResultData resultData) {
                sLogger.d("is activated: " + resultData.activated);

                AirActivationResult result = new AirActivationResult();
                result.mActivated = resultData.activated;
                result.mSerial = cameraSerial;
                String jsonString = AirActivationResult.toJsonObjectString(result);
                // Overwrites the single saved activation result, so only the most recently checked
                // camera is kept.
                SharedPreferenceUtils.setString("is_server_activate_result", jsonString);
            }

            @Override
            public void onApiError(InstaApiError error) {

            }

            @Override
            public void onPlainError(Throwable t) {

            }
        });
    }

    private void updateTags() {
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class).subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
            @Override
            public void onApiSuccess(GetRecommendTagsResultData resultData) {
                sLogger.d("getRecommendTags success: " + resultData);
                // Recommended tags are saved as a JSON string. A failed request leaves the tags
                // saved earlier unchanged.
                SharedPreferenceUtils.setString("share_tags",resultData.getData().toJSONString());
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.d("getRecommendTags onApiError: " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.d("getRecommendTags onPlainError: ");
            }
        });
    }

    private void initThirdPartyAPIs() {

        // The API object is kept in mWxapi, so getWxapi returns null until onAppStart has run in
        // the main process.
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");
        WbSdk.install(this, new AuthInfo(getInstance(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"));
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * True from any resume until one second after the last pause, with no new resume in between.
     */
    public boolean isAppForeground() {
        return mIsAppForeground;
    }

    /**
     * Counts any live activity except CameraInsertedActivity. Example: a list holding only
     * CameraInsertedActivity, or an empty list, returns false.
     */
    public boolean isActivityRunning() {
        boolean isActivityRunning = false;
        for (Activity activity : mActivityList) {
            if (!(activity instanceof CameraInsertedActivity)) {
                isActivityRunning = true;
                break;
            }

        }
        return isActivityRunning;
    }

    public int getLaunchedActivityCount() {
        // Counts activities created and not yet destroyed, and returns 0 when the list was never
        // created outside the main process.
        return mActivityList == null ? 0 : mActivityList.size();
    }

    public void destroyAllActivities() {
        // finish only schedules destruction, so onActivityDestroyed removes entries after this
        // loop ends, not while it iterates.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    public void killApp() {
        destroyAllActivities();
        // System.exit ends the process at once, so the finished activities may never reach their
        // destroy callbacks.
        System.exit(0);
    }

    /**
     * Applies the language manager's current locale to the application's resources. Strings loaded
     * afterwards through these resources use that locale.
     */
    public void syncLanguage() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = AirLanguageManager.getInstance().getCurrentLanguage().getLocale();
        resources.updateConfiguration(config, dm);
    }

    /**
     * Runs on a background thread, so the unzip and file moves stay off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {

        // Only the splash download started by updateSplash is handled; every other download result
        // returns here.
        if (event.getEventId() != mSplashDownloadEventId) {
            return;
        }

        if (event.getErrorCode() == 0) {
            sLogger.d("splash page download success");
            File splashPackage = new File(event.getDownloadParams().mFilePath);
            File splashFolder = new File(SystemUtils.getFileStoragePath() + "/Insta360One/app/splash/data/");
            File splashFolderTemp = new File(SystemUtils.getFileStoragePath() + "/Insta360One/app/splash/temp/");

            try {
                // Unpacking into a temporary folder first means a failed unzip leaves the existing
                // data folder untouched.
                ZipUtils.unzip(splashPackage, splashFolderTemp.getAbsolutePath());
                sLogger.d("splash page unzip success");

                // The old data folder is deleted before the rename so the temporary folder can
                // take its name.
                FileUtils.fullDelete(splashFolder);
                splashFolderTemp.renameTo(new File(splashFolder.getAbsolutePath()));

                sLogger.d("splash page move success");

                // The pending splash becomes current and is saved only after unzip succeeded, so
                // the saved id refers to unpacked content.
                mUpdateSplashResultData = mUpdateSplashResultDataTemp;
                mUpdateSplashResultDataTemp = null;
                SharedPreferenceUtils.setString("app_splash_info", mUpdateSplashResultData.getData().toJSONString());
                sLogger.d("splash page json save success");

            } catch (IOException e) {
                e.printStackTrace();
                sLogger.d("splash page unzip/move fail");
            } finally {
                // Always removes the temporary folder, whether the unzip failed partway or the
                // folder was already renamed away.
                FileUtils.fullDelete(splashFolderTemp);
            }
        } else {
            sLogger.d("splash page download fail");
        }
    }

    public IWXAPI getWxapi() {
        return mWxapi;
    }
}
