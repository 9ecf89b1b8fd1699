/*
 * Callbacks for one export's progress, completion, error, cancellation and output-size changes,
 * each keyed by its id.
 */
package com.melsatra.insta360.export.services;

public interface OnExportListener {
    void onProgress(String uuid,int progress);
    void onComplete(String uuid);
    void onError(String uuid,int errorCode);
    void onCancel(String uuid);
    void onFileSizeChanged(final String uuid, final String newPath, final long size);
}
