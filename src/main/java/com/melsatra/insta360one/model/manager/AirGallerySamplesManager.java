/*
 * Keeps the list of gallery samples on a background HandlerThread that also serves as an Executor.
 * Public requests become messages to a handler on that thread, which loads stored samples from
 * Realm, fetches the server list, merges the two and marks deleted samples invalid. Results go
 * back as messages to a second handler, bound to the thread that first called getInstance, which
 * notifies registered callbacks and republishes the samples as AirWork items to AirFileManager.
 * The worker handler exists only after the looper is prepared, so the thread must be started
 * before any request or execute call.
 */
package com.melsatra.insta360one.model.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;

import com.melsatra.insta360one.model.api.AirApi;
import com.melsatra.insta360one.model.api.AirRxNetworkHelper;
import com.melsatra.insta360one.model.api.airresult.GetGallerySamplesResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiSample;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Sample;
import com.melsatra.insta360one.ui.gallery.struct.DBSample;
import com.melsatra.insta360one.util.AirDBHelper;
import com.melsatra.insta360one.util.Logger;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import rx.schedulers.Schedulers;

public class AirGallerySamplesManager extends HandlerThread implements Executor {
    private static AirGallerySamplesManager mInstance = null;

    public static AirGallerySamplesManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirGallerySamplesManager("sample", Process.THREAD_PRIORITY_BACKGROUND);
        }
        return mInstance;
    }

    /**
     * Created in onLooperPrepared on the worker thread and null before then, so refreshSampleList,
     * removeSampleFromList and execute throw NullPointerException if called earlier.
     */
    private SampleHandler mHandler;
    private UIHandler mUIHandler;
    /**
     * Null until the first refresh request is handled, which getSampleList hides by returning an
     * empty list; written on the worker thread and read on the UI handler's thread.
     */
    private List<Sample> mSampleLists;
    private List<CallBack> mCallbackLists;
    /**
     * Opened lazily on the worker thread; Realm instances are confined to the thread that opened
     * them, and every use in this class runs inside handler or Rx callbacks on that thread.
     */
    private Realm mRealm;

    /**
     * Request codes go to mHandler and callback codes to mUIHandler; each handler switches only on
     * its own pair.
     */
    private static final int REQUEST_GET_SAMPLES = 0x1;
    private static final int REQUEST_DELETE_SAMPLE = 0x2;
    private static final int CALLBACK_REFRESH = 0x3;
    private static final int CALLBACK_ERROR = 0x4;

    private static final String KEY_SAMPLE_ID = "key_sample_id";
    private static final String KEY_ERROR_CODE = "key_error_code";

    private AirGallerySamplesManager(String name, int priority) {
        super(name, priority);
        mCallbackLists = new ArrayList<>();
        // Handler() binds to the looper of the thread running this constructor, so callbacks and
        // updateCategory run there, and that thread must already have a Looper.
        mUIHandler = new UIHandler();
    }

    private Realm getRealmInstance() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    protected void onLooperPrepared() {
        // Built here rather than in the constructor, so it attaches to this thread's looper
        // instead of the caller's.
        mHandler = new SampleHandler();
        super.onLooperPrepared();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Lets Schedulers.from(this) deliver Rx results onto the worker thread, where Realm and
        // the sample list are touched.
        mHandler.post(command);
    }

    /**
     * Once loaded, returns the live list, so callers see later merges and removals; before that, a
     * fresh empty list that is not stored.
     */
    public List<Sample> getSampleList() {
        if (mSampleLists == null) {
            return new ArrayList<>();
        } else {
            return mSampleLists;
        }
    }

    public void refreshSampleList() {
        Bundle bundle = new Bundle();
        mHandler.enqueueMsg(REQUEST_GET_SAMPLES, bundle);
    }

    public void removeSampleFromList(Sample sample) {
        Bundle bundle = new Bundle();
        // Only the id crosses threads; the worker looks the Sample up again in mSampleLists.
        bundle.putInt(KEY_SAMPLE_ID, sample.id);
        mHandler.enqueueMsg(REQUEST_DELETE_SAMPLE, bundle);
    }

    private static final Logger sLogger = Logger.getLogger(AirGallerySamplesManager.class);

    private void refreshSampleList(Bundle bundle) {
        // First request only: publishes the database copy at once, keeping rows whose valid flag
        // is set, so the UI has samples before the network answers.
        if (mSampleLists == null) {
            RealmList<DBSample> dbSamples = AirDBHelper.queryDBSamples(getRealmInstance());
            List<Sample> samples = new ArrayList<>();
            for (DBSample dbSample : dbSamples) {
                if (dbSample.realmGet$isValid()) {
                    Sample sample = new Sample(dbSample);
                    samples.add(sample);
                }
            }
            mSampleLists = samples;

            Bundle callbackBundle = new Bundle();
            mUIHandler.enqueueMsg(CALLBACK_REFRESH, callbackBundle);
        }

        // Every request also asks the server; observeOn(Schedulers.from(this)) runs the handlers
        // below back on this worker thread through execute.
        AirRxNetworkHelper.pack(
                AirApi.getGallerySamples(),
                GetGallerySamplesResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetGallerySamplesResultData>() {
                    @Override
                    public void onApiSuccess(GetGallerySamplesResultData data) {
                        // Drops server samples marked invalid in the database, then merges so
                        // existing Sample objects are kept and vanished ones removed.
                        mergeWithOldSampleList(filterWithInvalidSamples(data.sampleList, AirDBHelper.queryDBSamples(getRealmInstance())));

                        // Every server sample, including ones just filtered out, is passed to
                        // addDBSamples.
                        RealmList<DBSample> samples = new RealmList<>();
                        for (ApiSample apiSample : data.sampleList) {
                            samples.add(new DBSample(apiSample, true));
                        }
                        AirDBHelper.addDBSamples(getRealmInstance(), samples);

                        Bundle bundle = new Bundle();
                        mUIHandler.enqueueMsg(CALLBACK_REFRESH, bundle);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        Bundle bundle = new Bundle();
                        // Both failure paths send the same code, -9998, so callbacks cannot tell
                        // an API error from a plain error.
                        bundle.putInt(KEY_ERROR_CODE, -9998);
                        mUIHandler.enqueueMsg(CALLBACK_ERROR, bundle);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_ERROR_CODE, -9998);
                        mUIHandler.enqueueMsg(CALLBACK_ERROR, bundle);
                        e.printStackTrace();
                    }
                });
    }

    private synchronized void removeSampleFromList(Bundle bundle) {
        int sampleId = bundle.getInt(KEY_SAMPLE_ID);

        Sample sampleToDelete = null;
        if (mSampleLists != null) {
            for (Sample sample : mSampleLists) {
                if (sample.id == sampleId) {
                    sampleToDelete = sample;
                    break;
                }
            }
        }

        if (sampleToDelete != null) {
            // Marks the database row invalid instead of removing it, so filterWithInvalidSamples
            // keeps this id out of later server lists.
            sampleToDelete.delete();
            AirDBHelper.setDBSampleValid(getRealmInstance(), sampleToDelete.id, false);

            if (mSampleLists != null) {
                mSampleLists.remove(sampleToDelete);
            }
        }

        // Sent even when the id was not found, so every delete request produces a refresh
        // callback.
        Bundle callbackBundle = new Bundle();
        mUIHandler.enqueueMsg(CALLBACK_REFRESH, callbackBundle);
    }

    private class UIHandler extends Handler {
        void enqueueMsg(int what, Bundle data) {
            Message msg = obtainMessage(what);
            msg.setData(data);
            sendMessage(msg);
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
                    // Each refresh rebuilds the AirWork list for AirFileManager after the
                    // callbacks have run.
                    updateCategory();
                    break;
                case CALLBACK_ERROR:
                    for (CallBack callBack : mCallbackLists) {
                        callBack.onSampleListRefreshError(bundle.getInt(KEY_ERROR_CODE));
                    }
                    break;
            }
        }
    }

    private class SampleHandler extends Handler {
        void enqueueMsg(int what, Bundle data) {
            Message msg = obtainMessage(what);
            msg.setData(data);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case REQUEST_GET_SAMPLES:
                    refreshSampleList(bundle);
                    break;
                case REQUEST_DELETE_SAMPLE:
                    removeSampleFromList(bundle);
                    break;
            }
        }
    }

    // update file system model
    public synchronized void updateCategory() {
        // Samples without an AirWork are skipped; the result replaces the "sample" entry in
        // AirFileManager.
        ArrayList<AirWork> airWorkList = new ArrayList<>();
        if (mSampleLists != null) {
            for (Sample sample : mSampleLists) {
                AirWork airWork = sample.getAirWork();
                if (airWork != null) {
                    airWorkList.add(airWork);
                }
            }
        }
        AirFileManager.getInstance().setAirWorkList("sample", airWorkList);
    }

    /**
     * A server sample is dropped only when a database row with the same id has its valid flag
     * cleared; unknown ids pass. Example: rows {5 invalid, 6 valid} and server ids [5, 6, 7] give
     * samples 6 and 7.
     */
    private List<Sample> filterWithInvalidSamples(List<ApiSample> apiSampleList, RealmList<DBSample> dbSamples) {
        List<Sample> sampleList = new ArrayList<>();
        for (ApiSample apiSample : apiSampleList) {
            boolean isValid = true;
            for (DBSample dbSample : dbSamples) {
                if (dbSample.realmGet$id() == apiSample.id) {
                    if (!dbSample.realmGet$isValid()) {
                        isValid = false;
                    }
                }
            }
            if (isValid) {
                sampleList.add(new Sample(apiSample));
            }
        }
        return sampleList;
    }

    /**
     * Keeps the existing Sample object for every id found in both lists; old samples absent from
     * the new list are deleted with their database rows. Example: old ids [1, 2, 3] and new [2, 4]
     * give [old 2, new 4], and 1 and 3 are deleted.
     */
    private synchronized void mergeWithOldSampleList(List<Sample> newSampleList) {
        if (mSampleLists == null || mSampleLists.size() == 0) {
            mSampleLists = newSampleList;
            return;
        }

        for (int i = 0; i < newSampleList.size(); i++) {
            for (Sample oldSample : mSampleLists) {
                if (newSampleList.get(i).id == oldSample.id) {
                    // The break right after this removal stops the for-each from continuing over a
                    // modified list, which would throw ConcurrentModificationException.
                    mSampleLists.remove(oldSample);

                    newSampleList.set(i, oldSample);
                    break;
                }
            }
        }
        // What remains here are samples the server no longer returns.
        for (Sample oldSample : mSampleLists) {
            oldSample.delete();
            AirDBHelper.removeDBSample(getRealmInstance(), oldSample.id);
        }

        mSampleLists = newSampleList;
    }

    /**
     * Compares each sample's origin file path with the work's URL; returns null when the work has
     * no local work, no list is loaded, or nothing matches.
     */
    public Sample findSampleByAirWork(AirWork airWork) {
        Sample sampleOut = null;
        if (airWork.getLocalWork() != null && mSampleLists != null) {
            for (Sample sample : mSampleLists) {
                if (sample.getOriginFilePath().equals(airWork.getUrl())) {
                    sampleOut = sample;
                    break;
                }
            }
        }
        return sampleOut;
    }

    /**
     * Duplicates are ignored, so each callback is notified once per message.
     */
    public void registerCallback(CallBack callBack) {
        if (!mCallbackLists.contains(callBack)) {
            mCallbackLists.add(callBack);
        }
    }

    public void unRegisterCallback(CallBack callBack) {
        if (mCallbackLists.contains(callBack)) {
            mCallbackLists.remove(callBack);
        }
    }

    /**
     * Both methods run on mUIHandler's thread; this class only ever passes -9998 as the error
     * code.
     */
    public interface CallBack {

        void onSampleListRefresh();

        void onSampleListRefreshError(int errorCode);

    }

}
