/*
 * Manages the list of gallery samples on a background HandlerThread. Requests are queued to the
 * thread's SampleHandler, which first loads valid samples from a local Realm database and then
 * fetches the server list. Network results are observed on this same thread through execute, so
 * every list change and every Realm access happens there. Results reach registered callbacks
 * through UIHandler, which then hands each sample's AirWork to AirFileManager. mSampleLock guards
 * the list whenever it is replaced, merged or read for categories.
 */
package com.melsatra.insta360.model.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.GetGallerySamplesResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSample;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.application.GroupsRealmLibraryModule;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Sample;
import com.melsatra.insta360.ui.gallery.struct.DBSample;
import com.melsatra.insta360.util.AirDBHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import rx.schedulers.Schedulers;

/**
 * Air相册的Sample管理中心
 *
 */
public class AirGallerySamplesManager extends HandlerThread implements Executor {

    private static final Logger sLogger = Logger.getLogger(AirGallerySamplesManager.class);

    private static final String KEY_SAMPLE_ID = "key_sample_id";
    private static final String KEY_ERROR_CODE = "key_error_code";

    /**
     * Request codes go to SampleHandler on the sample thread, and callback codes go to UIHandler.
     */
    private static final int REQUEST_GET_SAMPLES = 1;
    private static final int REQUEST_DELETE_SAMPLE = 2;
    private static final int CALLBACK_REFRESH = 3;
    private static final int CALLBACK_ERROR = 4;

    private List<CallBack> mCallbackLists = new ArrayList<>();
    /**
     * Stays null until the first load, which is how refreshSampleList(Bundle) knows to read the
     * database first.
     */
    private List<Sample> mSampleLists;
    private final Object mSampleLock = new Object();

    /**
     * Built with no explicit looper, so it binds to the looper of the thread that first calls
     * getInstance; callbacks and updateCategory run on that thread.
     */
    private UIHandler mUIHandler = new UIHandler();
    /**
     * Null until the thread's looper is prepared; execute, refreshSampleList and
     * removeSampleFromList all need the thread to have been started first.
     */
    private SampleHandler mHandler;

    private static AirGallerySamplesManager mInstance = null;
    private Realm mRealm;

    private AirGallerySamplesManager(String name, int priority) {
        super(name, priority);
    }

    /**
     * Creates the instance on first call but does not start the thread.
     */
    public static AirGallerySamplesManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirGallerySamplesManager("sample", Process.THREAD_PRIORITY_BACKGROUND);
        }
        return mInstance;
    }


    /**
     * Opened lazily; it is only reached from handler code, so the Realm instance belongs to the
     * sample thread.
     */
    private Realm getRealmInstance() {
        if (mRealm == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                    .name("air.realm.sample")
                    .modules(new GroupsRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build();
            mRealm = Realm.getInstance(realmConfig);
        }
        return mRealm;
    }

    @Override
    protected void onLooperPrepared() {
        mHandler = new SampleHandler();
        super.onLooperPrepared();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Posting to the sample thread's handler is what lets Schedulers.from(this) deliver
        // network results on that thread.
        mHandler.post(command);
    }

    public List<Sample> getSampleList() {
        // Before the first load, callers get a new empty list; afterwards they get the live shared
        // list.
        if (mSampleLists == null) {
            return new ArrayList<>();
        }
        return mSampleLists;
    }

    public void refreshSampleList() {
        Bundle bundle = new Bundle();
        mHandler.enqueueMsg(REQUEST_GET_SAMPLES, bundle);
    }

    public void removeSampleFromList(Sample sample) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SAMPLE_ID, sample.id);
        mHandler.enqueueMsg(REQUEST_DELETE_SAMPLE, bundle);
    }

    /**
     * Runs on the sample thread; the incoming bundle is ignored.
     */
    private void refreshSampleList(Bundle bundle) {
        // 首次加载时, 先刷新本地的样片列表
        if (mSampleLists == null) {
            RealmList<DBSample> dbSampleList = AirDBHelper.queryDBSamples(getRealmInstance());
            List<Sample> sampleList = new ArrayList<>();
            for (DBSample dbSample : dbSampleList) {
                // Entries marked invalid were deleted by the user and are kept out of the list.
                if (dbSample.realmGet$isValid()) {
                    Sample sample = new Sample(dbSample);
                    sampleList.add(sample);
                }
            }
            mSampleLists = sampleList;
            bundle = new Bundle();
            // The cached list is shown at once, before the network reply arrives.
            mUIHandler.enqueueMsg(CALLBACK_REFRESH, bundle);
        }
        AirRxNetworkHelper.pack(AirApi.getGallerySamples(), GetGallerySamplesResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetGallerySamplesResultData>() {
                    @Override
                    public void onApiSuccess(GetGallerySamplesResultData data) {
                        // Drops server samples that the user deleted locally, then reuses the
                        // existing Sample objects where ids match.
                        mergeWithOldSampleList(filterWithInvalidSamples(data.sampleList, AirDBHelper.queryDBSamples(getRealmInstance())));

                        // put new sample list to local db
                        RealmList<DBSample> dbSampleList = new RealmList<>();
                        for (ApiSample sample : data.sampleList) {
                            // Every server sample is written to the database as valid; the
                            // filtering above has already used the earlier validity flags.
                            dbSampleList.add(new DBSample(sample, true));
                        }
                        AirDBHelper.addDBSamples(getRealmInstance(), dbSampleList);

                        Bundle bundle = new Bundle();
                        mUIHandler.enqueueMsg(CALLBACK_REFRESH, bundle);

                    }

                    @Override
                    public void onApiError(InstaApiError result) {
                        Bundle bundle = new Bundle();
                        // 加载最新数据失败
                        bundle.putInt(KEY_ERROR_CODE, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        mUIHandler.enqueueMsg(CALLBACK_ERROR, bundle);
                        result.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_ERROR_CODE, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        mUIHandler.enqueueMsg(CALLBACK_ERROR, bundle);
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Example: id 7 found in the list is deleted, marked invalid in the database so later fetches
     * filter it out, and removed under the lock. A refresh is posted even when no sample matches.
     */
    private void removeSampleFromList(Bundle bundle) {
        int sampleId = bundle.getInt(KEY_SAMPLE_ID);
        Sample removeSample = null;

        if (mSampleLists != null) {
            for (Sample sample : mSampleLists) {
                if (sample.id == sampleId) {
                    removeSample = sample;
                    break;
                }
            }
        }
        if (removeSample != null) {

            removeSample.delete();
            AirDBHelper.setDBSampleValid(getRealmInstance(), removeSample.id, false);
            synchronized (mSampleLock) {
                if (mSampleLists != null) {
                    mSampleLists.remove(removeSample);
                }
            }

        }

        Bundle remBundle = new Bundle();
        mUIHandler.enqueueMsg(CALLBACK_REFRESH, remBundle);
    }

    /**
     * Collects only the samples that have an AirWork, under the lock, and publishes them under the
     * "sample" key.
     */
    public void updateCategory() {
        ArrayList<AirWork> airworks = new ArrayList<>();
        synchronized (mSampleLock) {
            if (mSampleLists != null) {
                Iterator<Sample> iterator = mSampleLists.iterator();
                while (iterator.hasNext()) {
                    Sample sample = iterator.next();
                    AirWork airWork = sample.getAirWork();
                    if (airWork != null) {
                        airworks.add(airWork);
                    }
                }
            }
        }
        AirFileManager.getInstance().setAirWorkList("sample", airworks);
    }

    /**
     * A server sample is dropped if any database row with the same id is marked invalid; ids with
     * no row count as valid.
     */
    private List<Sample> filterWithInvalidSamples(List<ApiSample> samples, RealmList<DBSample> dbSampleList) {
        List<Sample> ret = new ArrayList<>();

        for (ApiSample sample : samples) {
            boolean isValid = true;
            for (DBSample ds : dbSampleList) {
                if (ds.realmGet$id() == sample.id) {
                    if (!ds.realmGet$isValid()) {
                        isValid = false;
                    }
                }
            }
            if (isValid) {
                ret.add(new Sample(sample));
            }
        }

        return ret;
    }

    /**
     * Example: old list [1,2,3] and new [2,4] gives [old 2, new 4]. The leftovers 1 and 3 are
     * deleted and removed from the database. The break after each removal keeps the iteration over
     * mSampleLists from going on after it has been changed.
     */
    private void mergeWithOldSampleList(List<Sample> sampleList) {
        synchronized (mSampleLock) {
            if (mSampleLists != null && mSampleLists.size() != 0) {
                for (int i = 0; i < sampleList.size(); i++) {
                    for (Sample sample : mSampleLists) {
                        if (sampleList.get(i).id == sample.id) {
                            mSampleLists.remove(sample);
                            sampleList.set(i, sample);
                            break;
                        }
                    }
                }
                for (Sample removeSample : mSampleLists) {
                    removeSample.delete();
                    AirDBHelper.removeDBSample(getRealmInstance(), removeSample.id);
                }
            }
            mSampleLists = sampleList;
        }
    }

    /**
     * Only works that have a local work are matched, by comparing each sample's origin file path
     * with the work's URL; otherwise this returns null.
     */
    public Sample findSampleByAirWork(AirWork currentWork) {
        Sample sample = null;
        if (currentWork.getLocalWork() != null) {
            if (mSampleLists != null) {
                for (Sample s : mSampleLists) {
                    if (s.getOriginFilePath().equals(currentWork.getUrl())) {
                        sample = s;
                        break;
                    }
                }
            }
        }
        return sample;
    }

    public interface CallBack {
        void onSampleListRefresh();

        void onSampleListRefreshError(int errorCode);
    }

    public void registerCallback(CallBack callBack) {
        // Registering the same callback twice has no effect.
        if (!mCallbackLists.contains(callBack)) {
            mCallbackLists.add(callBack);
        }
    }

    public void unRegisterCallback(CallBack callBack) {
        if (mCallbackLists.contains(callBack)) {
            mCallbackLists.remove(callBack);
        }
    }

    private class UIHandler extends Handler {

        void enqueueMsg(int what, Bundle bundle) {
            Message message = this.obtainMessage(what);
            message.setData(bundle);
            this.sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case CALLBACK_REFRESH:
                    for (CallBack callBack : mCallbackLists) {
                        callBack.onSampleListRefresh();
                    }

                    // Runs after every list refresh so that AirFileManager follows the current
                    // samples.
                    updateCategory();

                    break;
                case CALLBACK_ERROR:
                    for (CallBack callBack : mCallbackLists) {
                        // Each callback receives the error code stored by the network failure
                        // handlers.
                        callBack.onSampleListRefreshError(bundle.getInt(KEY_ERROR_CODE));
                    }
                    break;
            }
        }
    }

    private class SampleHandler extends Handler {

        void enqueueMsg(int what, Bundle bundle) {
            Message message = this.obtainMessage(what);
            message.setData(bundle);
            this.sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case REQUEST_GET_SAMPLES:
                    // Requests are handled one at a time in queue order, so a delete never
                    // overlaps a merge.
                    refreshSampleList(bundle);
                    break;
                case REQUEST_DELETE_SAMPLE:
                    removeSampleFromList(bundle);
                    break;
            }
        }

    }

}
