/*
 * Fetches the list of TURN servers over the network and reports the outcome through one callback.
 * loadTurnServers packs the API call so the response is parsed into GetTurnServersResult, then
 * subscribes. Each of the three subscriber handlers (success, API error, plain error) calls
 * onGetTurnServersFinish once, and the list is null whenever success is false.
 */
package com.melsatra.insta360.videocall.request;

import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;

import java.util.List;

public class GetTurnServersRequest {

    public interface CallBack{
        void onGetTurnServersFinish(boolean success, List<GetTurnServersResult.ServersBean> iceServers);
    }

    /**
     * Every handler invokes this without a null check, so the constructor must be given a non-null
     * callback.
     */
    private CallBack mCallBack;

    public GetTurnServersRequest(CallBack callBack) {
        mCallBack = callBack;
    }

    public void loadTurnServers(){

        AirRxNetworkHelper.pack(AirApi.getTurnServers(),GetTurnServersResult.class)
                .subscribe(new InstaApiSubscriber() {
                    @Override
                    public void onApiSuccess(BaseApiResultData data) {

                        // Rejects a missing body or a payload of another result type; the
                        // instanceof test alone would already reject null.
                        if(data == null || !(data instanceof GetTurnServersResult)){
                            mCallBack.onGetTurnServersFinish(false,null);
                            return;
                        }

                        mCallBack.onGetTurnServersFinish(true,((GetTurnServersResult) data).getServers());

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        mCallBack.onGetTurnServersFinish(false,null);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        mCallBack.onGetTurnServersFinish(false,null);
                    }
                });
    }

}
