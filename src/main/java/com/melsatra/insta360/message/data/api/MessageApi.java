/*
 * Wraps the Retrofit MessageService as a lazily created singleton. Each query first calls
 * setRetrofit with the open-API Retrofit from RetrofitFactory, which recreates the service. It
 * then returns the service's Observable, or null when no service exists.
 */
package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.model.api.support.RetrofitFactory;

import retrofit2.Retrofit;

import rx.Observable;

public class MessageApi {
    private Retrofit mRetrofit;
    private MessageService mService;

    private MessageApi() {

    }

    private static MessageApi sInstance;

    public static MessageApi getInstance() {
        if (sInstance == null) {
            sInstance = new MessageApi();
        }
        return sInstance;
    }

    public void setRetrofit(Retrofit retrofit) {
        mRetrofit = retrofit;
        // create builds a proxy from MessageService's annotations, and replacing mService here
        // means later calls use whichever Retrofit was set last.
        mService = mRetrofit.create(MessageService.class);
    }

    public Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId) {
        setRetrofit(RetrofitFactory.getInstaOpenApiRetrofit());
        return mService == null ? null : mService.getIMUserInfo(userId);
    }

    public Observable<ResponseResult<ProfileData>> getProfile(String accid) {
        setRetrofit(RetrofitFactory.getInstaOpenApiRetrofit());
        return mService == null ? null : mService.getProfile(accid);
    }
}
