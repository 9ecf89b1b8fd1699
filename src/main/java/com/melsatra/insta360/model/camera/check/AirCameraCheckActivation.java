/*
 * Skips the network when the camera already reports an activation time. Otherwise it asks the
 * server to activate the camera's serial and stores the returned time on the camera, so later
 * checks pass locally. Every outcome ends in exactly one call on the result: success after the
 * time is stored, an error with the server's code for a refusal, or a network error when the
 * request itself fails.
 */
package com.melsatra.insta360.model.camera.check;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.ActivateResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.util.Config;

/**
 * A camera that has never been activated is activated with the server before use; the camera
 * keeps its activation time, so an activated camera passes at once. A server error fails the step
 * with the server's code as the sub code (3003: the camera was sold for another region).
 */
public class AirCameraCheckActivation extends AirCameraCheck {

    private static final Logger sLogger = Logger.getLogger(AirCameraCheckActivation.class);

    public AirCameraCheckActivation(IAirCameraCheckResult result) {
        super(result);
    }

    @Override
    public void startCheck(boolean isForegroundCheck) {
        // Any positive time counts as activated, while 0 or a negative value means the server must
        // be asked.
        if (AirCamera.getInstance().getActiveTime() > 0) {
            mResult.onCheckSuccess();
            return;
        }
        // The request carries the serial and the app's source tag, and pack() parses the reply
        // into ActivateResultData.
        AirRxNetworkHelper.pack(AirApi.activate(AirCamera.getInstance().getSerial(), Config.INSTA_API_SOURCE), ActivateResultData.class)
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {
                    @Override
                    public void onApiSuccess(ActivateResultData data) {
                        sLogger.d("activate success " + data);
                        // Uses the server's creation time when it is positive, otherwise the
                        // phone's clock in whole seconds. For example, 5500 ms becomes 5, since
                        // the integer division drops the rest.
                        long time = data.create_timestamp > 0 ? data.create_timestamp : System.currentTimeMillis() / 1000L;
                        // Stored before success is reported, so the next step already sees the
                        // camera as activated.
                        AirCamera.getInstance().setActiveTime(time);
                        mResult.onCheckSuccess();
                    }

                    @Override
                    public void onApiError(InstaApiError apiError) {
                        sLogger.d("activate error " + apiError);
                        // A server refusal gives a generic error with the server's code as the sub
                        // code, and the stored time is left unchanged.
                        mResult.onCheckFail(FrameworksAppConstants.ErrorCode.ERROR, apiError.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        sLogger.d("activate network error " + throwable);
                        // A request that fails outright gives a network error with sub code 0,
                        // which sets it apart from a server refusal.
                        mResult.onCheckFail(FrameworksAppConstants.ErrorCode.NETWORK_ERROR, 0);
                    }
                });
    }
}
