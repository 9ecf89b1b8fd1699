/*
 * Resolves a playable path for a work item and hands it to a callback, through a lazily created
 * shared instance. getPlayUrl branches on the concrete type: local works and camera videos report
 * their own URL at once. Camera photos first look for a matching local work and, if none is found,
 * go through downloadCameraWork. That path keeps pending callbacks in a map keyed by an event id
 * taken from the application.
 */
package com.melsatra.insta360.util;

import android.util.SparseArray;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.manager.model.CameraWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.manager.model.Work;

public class WorkUtils {
    private static WorkUtils sWorkUtils;
    /**
     * Pending callbacks keyed by event id; each entry is removed as soon as it is delivered.
     */
    private SparseArray<IOnPlayUrlGotCallback> mGetPlayUrlCallbackList;

    private WorkUtils() {
    }

    /**
     * Lazily creates the shared instance and its callback map in one step, only on the first
     * call.
     */
    public static WorkUtils getInstance() {
        if (sWorkUtils == null) {
            sWorkUtils = new WorkUtils();
            sWorkUtils.mGetPlayUrlCallbackList = new SparseArray<>();
        }
        return sWorkUtils;
    }

    public LocalWork getLocalWorkByCameraWork(CameraWork cameraWork) {
        return null;
    }

    public CameraWork getCameraWorkByLocalWork(LocalWork localWork) {
        return null;
    }

    /**
     * A work that is neither LocalWork nor CameraWork, or a camera work that is neither video nor
     * photo, ends here without the callback being called. A null callback is tolerated on every
     * branch.
     */
    public void getPlayUrl(Work work, IOnPlayUrlGotCallback onPlayUrlGotCallback) {
        if (work instanceof LocalWork) {
            LocalWork localWork = (LocalWork) work;
            if (onPlayUrlGotCallback != null) {
                onPlayUrlGotCallback.onPlayUrlGotCallback(localWork.getUrl());
            }
        } else if (work instanceof CameraWork){
            CameraWork cameraWork = (CameraWork) work;
            if (cameraWork.isVideo()) {
                if (onPlayUrlGotCallback != null) {
                    onPlayUrlGotCallback.onPlayUrlGotCallback(cameraWork.getUrl());
                }
            } else if (cameraWork.isPhoto()) {
                LocalWork localWork = getLocalWorkByCameraWork(cameraWork);
                if (localWork == null) {
                    downloadCameraWork(cameraWork, onPlayUrlGotCallback);
                } else {
                    if (onPlayUrlGotCallback != null) {
                        onPlayUrlGotCallback.onPlayUrlGotCallback(localWork.getUrl());
                    }
                }
            }
        }
    }

    private void downloadCameraWork(CameraWork cameraWork, IOnPlayUrlGotCallback onPlayUrlGotCallback) {
        int eventId = FrameworksApplication.getInstance().getEventId();
        // The callback is registered before the lookup, so a null callback is stored, read back as
        // null and skipped. Removing the entry before invoking means one event id delivers at most
        // once.
        mGetPlayUrlCallbackList.put(eventId, onPlayUrlGotCallback);
        if (mGetPlayUrlCallbackList.indexOfKey(eventId) >= 0) {
            IOnPlayUrlGotCallback callback = mGetPlayUrlCallbackList.get(eventId);
            mGetPlayUrlCallbackList.remove(eventId);
            if (callback != null) {
                callback.onPlayUrlGotCallback("test");
            }
        }
    }

    public interface IOnPlayUrlGotCallback {
        void onPlayUrlGotCallback(String path);
    }
}
