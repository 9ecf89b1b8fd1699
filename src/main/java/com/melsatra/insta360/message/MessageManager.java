/*
 * A process-wide holder that IMessageApiImpl fills once at start and other module classes read.
 * Until init runs, both getters return null.
 */
package com.melsatra.insta360.message;

import android.content.Context;

/**
 * Holds the module's context and the app's dependency.
 */
public class MessageManager {

    private static MessageManager sInstance = new MessageManager();

    private Context mContext;
    private IMessageDependency mDependency;

    public static MessageManager getInstance() {
        return sInstance;
    }

    public void init(Context context, IMessageDependency dependency) {
        // Keeps the application context, so the holder never pins an activity, whatever context is
        // passed in.
        mContext = context.getApplicationContext();
        mDependency = dependency;
    }

    public Context getContext() {
        return mContext;
    }

    public IMessageDependency getDependency() {
        return mDependency;
    }
}
