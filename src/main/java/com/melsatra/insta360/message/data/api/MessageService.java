/*
 * Declares the two Retrofit GET endpoints: IM user info with user_id and profile with accid as
 * query parameters. Each is parsed into a ResponseResult and delivered through an RxJava
 * Observable.
 */
package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 数据交互
 */
public interface MessageService {
    @GET("/im/v1/user/getInfo")
    Observable<ResponseResult<IMUserData>> getIMUserInfo(@Query("user_id") Integer userId);

    @GET("/account/v1/getProfile")
    Observable<ResponseResult<ProfileData>> getProfile(@Query("accid") String accid);
}
