/*
 * Lazily created, process-wide holder for the IShareDependency that DefaultShareApiImpl passes in;
 * getShareDependency returns null until init has run.
 */
package com.melsatra.insta360.share;

public class ShareInstance {

    public static ShareInstance sInstance;
    private IShareDependency mShareDependency;

    public static ShareInstance getInstance() {
        if (null == sInstance) {
            sInstance = new ShareInstance();
        }

        return sInstance;
    }

    private ShareInstance(){

    }

    public void init(IShareDependency dependency) {
        mShareDependency = dependency;
    }

    public IShareDependency getShareDependency(){
        return mShareDependency;
    }
}
