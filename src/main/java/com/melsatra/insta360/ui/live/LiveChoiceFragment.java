/*
 * Holds the shared state of a platform tab: mLiveInfo, typed by each subclass's kind of LiveInfo,
 * and the capture mode given through setCaptureMode. Subclasses implement confirm to save their
 * edits.
 */
package com.melsatra.insta360.ui.live;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.live.liveinfo.LiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;

/**
 * Base of the platform tabs of LiveChoiceActivity: each tab edits the live info of its platform
 * for the capture mode it is given, and saves it when the screen's confirm button is pressed.
 */
public abstract class LiveChoiceFragment<T extends LiveInfo> extends FrameworksFragment {

    protected T mLiveInfo;
    protected AirCaptureManager.CaptureMode mCaptureMode;

    public void setCaptureMode(AirCaptureManager.CaptureMode captureMode) {
        mCaptureMode = captureMode;
    }

    public abstract void confirm();
}
