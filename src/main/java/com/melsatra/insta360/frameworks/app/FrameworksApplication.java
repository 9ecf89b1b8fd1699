/*
 * Application base that keeps itself as a process-wide singleton and tracks activity lifecycles.
 * onCreate stores the instance, builds the FrameworksConfig through an overridable factory, and
 * loads the string cache and language manager. It then registers callbacks that maintain two
 * lists: every created but not yet destroyed activity, and the currently resumed ones. The resumed
 * list drives a foreground flag that turns false only after a one-second delay with nothing
 * resumed. The created list decides when the config is told that the last activity was destroyed,
 * and subclasses hook in through createFrameworksConfig and onFirstTimeInstall.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FrameworksApplication extends MultiDexApplication {

    private static final Logger sLogger = Logger.getLogger(FrameworksApplication.class);

    private static FrameworksApplication sFrameworksApplication;

    protected List<Activity> mActivityList;
    protected List<Activity> mActivityResumedList;
    protected Handler mHandler;
    protected Runnable mAppToBackground;
    public String mCountry;
    protected boolean mIsAppForeground;

    private FrameworksConfig mFrameworksConfig;
    private AtomicInteger mEventId = new AtomicInteger(0);

    /**
     * Unchecked cast to whatever subclass the caller expects; before onCreate has run it logs an
     * error and returns null.
     */
    public static <T extends FrameworksApplication> T getInstance() {
        if (FrameworksApplication.sFrameworksApplication == null) {
            sLogger.e("sBaseApp not create or be terminated!");
        }
        return (T) FrameworksApplication.sFrameworksApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);

        // Assigned before the config and string cache are created, so code reached from them can
        // already use getInstance.
        sFrameworksApplication = this;

        mFrameworksConfig = createFrameworksConfig();

        FrameworksStringUtils.getInstance();

        mActivityList = new ArrayList<>();
        mActivityResumedList = new ArrayList<>();
        mIsAppForeground = false;

        mCountry = Locale.getDefault().getCountry();

        mHandler = new Handler(Looper.getMainLooper());
        // Posted with a delay when the last resumed activity pauses and removed again by any
        // resume; the app counts as in background only when this actually runs.
        mAppToBackground = () -> mIsAppForeground = false;

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity instanceof FrameworksActivity) {
                    ((FrameworksActivity) activity).setActivityForeground(true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivityResumedList.add(activity);
                // Cancels a pending switch to background, so a resume within the one-second delay
                // keeps mIsAppForeground true throughout.
                mHandler.removeCallbacks(mAppToBackground);
                mHandler.removeCallbacks(mAppToBackground);
                mHandler.removeCallbacks(mAppToBackground);
                mIsAppForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mActivityResumedList.remove(activity);
                if (mActivityResumedList.size() <= 0) {
                    // this is necessary, for example, transition from activity A -> B, A will call onPause() first
                    // then B onResume(), it should be happened in a few seconds or even little sometimes
                    // and we need to prevent the app considering being transit to background in those situation
                    mHandler.postDelayed(mAppToBackground, 1000);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof FrameworksActivity) {
                    ((FrameworksActivity) activity).setActivityForeground(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
                // Fires only when the created list becomes empty, passing the activity whose
                // destruction emptied it.
                if (getLaunchedActivityCount() == 0) {
                    if (mFrameworksConfig != null) {
                        mFrameworksConfig.onAllActivityDestroyed(activity);
                    }
                }
            }
        });

        // init language
        AirLanguageManager.getInstance();

        // onFirstTimeInstall runs before the flag is cleared, so if it throws, the flag stays true
        // and the hook runs again on the next launch.
        if (SharedPreferenceUtils.getBoolean("app_is_first_time_install", true)) {
            onFirstTimeInstall();
            SharedPreferenceUtils.setBoolean("app_is_first_time_install", false);
        }

    }

    protected FrameworksConfig createFrameworksConfig() {
        return new FrameworksConfig();
    }

    public FrameworksConfig getFrameworksConfig() {
        return mFrameworksConfig;
    }

    protected void onFirstTimeInstall() {
        // sub class to do
    }

    public int getEventId() {
        // Atomic increment, so ids are distinct across threads; the first call returns 1, the next
        // 2, and so on.
        return mEventId.incrementAndGet();
    }

    public boolean isAppLaunched() {
        return mActivityList != null && mActivityList.size() != 0;
    }

    public boolean isAppForeground() {
        return mIsAppForeground;
    }

    public FrameworksActivity getForegroundActivity() {
        // Returns the first resumed FrameworksActivity in resume order and skips plain activities;
        // it returns null when none is resumed.
        for (Activity activity : mActivityResumedList) {
            if (activity instanceof FrameworksActivity) {
                return (FrameworksActivity) activity;
            }
        }
        return null;
    }

    public int getLaunchedActivityCount() {
        return mActivityList == null ? 0 : mActivityList.size();
    }

    public void destroyAllActivities() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    /**
     * Finishing only requests each activity's shutdown; System.exit(0) then ends the process
     * whether or not their callbacks have run.
     */
    public void killApp() {
        destroyAllActivities();
        System.exit(0);
    }

    public void syncLanguage() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Applies the language manager's current locale to the application Resources, so later
        // resource lookups through them use that language.
        config.locale = AirLanguageManager.getInstance().getCurrentLanguage().getLocale();
        resources.updateConfiguration(config, dm);
    }

    public String getAppName() {
        // Falls back to "none" when called before onCreate has set the config.
        return mFrameworksConfig != null ? mFrameworksConfig.getAppName() : "none";
    }
}
