package com.melsatra.insta360.community.ui.user;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.account.LoginUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Polls the signed-in user's unread notice count and posts
 * AirCommunityNotificationUnReadCountChangeEvent whenever it changes.
 */
public class BackgroundTaskController {

    private static final long POLL_INTERVAL_MS = 60 * 1000;

    private static BackgroundTaskController sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mEventId = -1;
    private int mUnReadNotificationCount = 0;
    private boolean mStarted = false;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            getUnReadNotificationCountNow();
            mHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static BackgroundTaskController getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskController();
        }
        return sInstance;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            EventBus.getDefault().register(this);
            mHandler.post(mPollRunnable);
        }
    }

    public int getUnReadNotificationCount() {
        return mUnReadNotificationCount;
    }

    /**
     * Asks the server for the count now; signed out, the count is 0.
     */
    public void getUnReadNotificationCountNow() {
        if (LoginUser.getInstance() == null) {
            setUnReadNotificationCount(0);
            return;
        }
        mEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUnReadActionCount(mEventId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUnReadActionEvent(AirCommunityUnReadActionEvent event) {
        if (event.getEventId() == mEventId && event.getErrorCode() == 0) {
            setUnReadNotificationCount(event.getCount());
        }
    }

    private void setUnReadNotificationCount(int count) {
        if (count != mUnReadNotificationCount) {
            mUnReadNotificationCount = count;
            EventBus.getDefault().post(new AirCommunityNotificationUnReadCountChangeEvent());
        }
    }
}
