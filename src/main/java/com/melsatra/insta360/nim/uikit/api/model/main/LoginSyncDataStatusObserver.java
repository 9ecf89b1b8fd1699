/*
 * Tracks whether the logged-in account's data has synced, as one flag on an eagerly created
 * singleton. observeSyncDataCompletedEvent either reports that the flag is already set or queues
 * the observer. onSyncCompleted sets the flag and releases the queue, and reset makes later
 * callers queue again.
 */
package com.melsatra.insta360.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the data of the logged-in account has been synced; observers waiting for it are called
 * once, when it is.
 */
public class LoginSyncDataStatusObserver {

    private static LoginSyncDataStatusObserver sInstance = new LoginSyncDataStatusObserver();

    private boolean mSynced;
    private final List<Observer<Void>> mObservers = new ArrayList<>();

    public static LoginSyncDataStatusObserver getInstance() {
        return sInstance;
    }

    /** Returns true when the sync is done; otherwise the observer is called when it is. */
    public boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (!mSynced) {
            mObservers.add(observer);
        }
        return mSynced;
    }

    public void onSyncCompleted() {
        mSynced = true;
        // Because the queue is copied and cleared before any call, each queued observer fires
        // once, and an observer that registers again from onEvent just gets true back.
        List<Observer<Void>> observers = new ArrayList<>(mObservers);
        mObservers.clear();
        for (Observer<Void> observer : observers) {
            observer.onEvent(null);
        }
    }

    public void reset() {
        mSynced = false;
    }
}
