/*
 * Implements MessageDataSource as a lazily created singleton. Each query is forwarded to the
 * MessageApi singleton, and RxJavaTransformer's scheduler transformer is applied before the
 * Observable is returned, so callers receive it with that transformer already in place.
 */
package com.melsatra.insta360.message.data;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.data.api.MessageApi;

import rx.Observable;

public class MessageRepository implements MessageDataSource {
    private MessageApi mApi;

    private MessageRepository() {
        mApi = MessageApi.getInstance();
    }

    private static MessageRepository sInstance = null;

    public static MessageRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MessageRepository();
        }
        return sInstance;
    }

    @Override
    public Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId) {
        // Calls MessageApi, which rebuilds its service on each call, then composes the
        // transformer; Retrofit issues the request only on subscription.
        return mApi.getIMUserInfo(userId).compose(RxJavaTransformer.applySchedulers());
    }

    @Override
    public Observable<ResponseResult<ProfileData>> getProfile(String accid) {
        return mApi.getProfile(accid).compose(RxJavaTransformer.applySchedulers());
    }
}
