/*
 * Callbacks for camera events: open completion, image and photo capture results, recording errors
 * and completion by RecordType, general errors with a level, and detach.
 */
package com.melsatra.minicamera;

public interface Callbacks {

    void onOpenComplete();

    void onStillImageCaptured(int errorCode, String filePath);

    void onPhotoCaptured(int errorCode, String filePath);

    void onRecordError(int errorCode, RecordType type, String msg);

    void onRecordComplete(RecordType type, String filePath);

    void onError(int errorCode, int level, String errorMsg);

    void onDetached();
}
