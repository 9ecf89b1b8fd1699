/*
 * Carries the DownloadParams that a result belongs to, with the int code passed to BaseEvent; the
 * params are null until setDownloadParams runs.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.DownloadParams;

public class AirDownloadResultEvent extends BaseEvent {

    private DownloadParams mDownloadParams;

    public AirDownloadResultEvent(int code) {
        super(code);
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        this.mDownloadParams = downloadParams;
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }
}
