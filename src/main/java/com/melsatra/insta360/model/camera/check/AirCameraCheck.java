/*
 * Base of one check step. A subclass gets the result sink in its constructor and reports through
 * one of its two methods when the step ends, either at once or after asynchronous work.
 */
package com.melsatra.insta360.model.camera.check;

/**
 * One step of the checks a newly attached camera goes through; it reports its outcome to the
 * camera, which then runs the next step.
 */
public abstract class AirCameraCheck {

    public interface IAirCameraCheckResult {
        void onCheckSuccess();

        /**
         * errorCode gives the kind of failure and subErrorCode any detail from its source. The
         * activation step passes 0 when there is no detail.
         */
        void onCheckFail(int errorCode, int subErrorCode);
    }

    protected final IAirCameraCheckResult mResult;

    public AirCameraCheck(IAirCameraCheckResult result) {
        mResult = result;
    }

    /**
     * @param isForegroundCheck true when the user asked for the check from a dialog.
     */
    public abstract void startCheck(boolean isForegroundCheck);
}
