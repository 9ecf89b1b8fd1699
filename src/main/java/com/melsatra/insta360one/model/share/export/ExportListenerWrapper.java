/*
 * Fans out export callbacks to a list of listeners. It registers as a single OnExportListener and
 * forwards completion, cancellation, error and progress events to every listener added with
 * addListener, in the order they were added.
 */
package com.melsatra.insta360one.model.share.export;

import com.melsatra.insta360.export.services.OnExportListener;

import java.util.ArrayList;
import java.util.List;

public class ExportListenerWrapper implements OnExportListener {

    /**
     * Duplicates are kept, so a listener added twice is called twice for each event; reset empties
     * the list.
     */
    private List<OnExportListener> listeners = new ArrayList<>();

    public void reset() {
        listeners.clear();
    }

    public void addListener(OnExportListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onComplete(String sessionID) {
        for (OnExportListener listener : listeners) {
            listener.onComplete(sessionID);
        }
    }

    @Override
    public void onCancel(String sessionID) {
        for (OnExportListener listener : listeners) {
            listener.onCancel(sessionID);
        }
    }

    @Override
    public void onError(String sessionID, int errorCode) {
        for (OnExportListener listener : listeners) {
            listener.onError(sessionID, errorCode);
        }
    }

    @Override
    public void onFileSizeChanged(String sessionID, String filePath, long fileSize) {
    }

    @Override
    public void onProgress(String sessionID, int progress) {
        for (OnExportListener listener : listeners) {
            listener.onProgress(sessionID, progress);
        }
    }
}
