/*
 * Extends the framework application for tests: killApp only sets mKilled for a test to read
 * afterwards. The empty onEvent gives EventBus a @Subscribe method, because registering an object
 * that has none fails.
 */
package com.melsatra.insta360.frameworks;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.BaseEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * The frameworks application as the host of tests that must not run the program's own start (the
 * crash test: killApp records the call instead of ending the test JVM).
 */
public class FoundationTestApp extends FrameworksApplication {

    /**
     * Starts false and becomes true once killApp runs. Nothing here resets it.
     */
    public boolean mKilled;

    @Subscribe
    public void onEvent(BaseEvent event) {
    }

    @Override
    public void killApp() {
        mKilled = true;
    }
}
