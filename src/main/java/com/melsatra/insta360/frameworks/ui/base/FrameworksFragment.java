/*
 * Registers the fragment on the default EventBus in onCreate when its class declares a @Subscribe
 * method, and unregisters it in onDestroy, so events arrive only between those two callbacks.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base fragment that registers itself on EventBus while it exists, when its class declares an
 * {@code @Subscribe} method, as FrameworksActivity does for activities.
 */
public class FrameworksFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in FrameworksActivity, only methods declared on the concrete class are scanned.
        for (Method method : this.getClass().getDeclaredMethods()) {
            if (method.getAnnotation(Subscribe.class) != null) {
                // EventBus throws when one object is registered twice; this check avoids that.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // One annotated method is enough, so the scan stops at the first.
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
