/*
 * Declares the account endpoints as Retrofit calls. Each returns an RxJava Observable of
 * InstaApiResult, and the request goes out when that Observable is subscribed. Form posts send
 * their arguments as url-encoded fields. Calls that need a signed-in user pass the token in the
 * X-User-Token header.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountHttpApi {

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username, @Field("password") String password, @Field("captcha") String captcha);

    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo(@Header("X-User-Token") String token);

    /**
     * A leading slash makes Retrofit resolve this path from the host root and drop any path in the
     * base URL. resetPassword and getAvatarUploadInfo use relative paths instead.
     */
    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String username, @Field("password") String password, @Field("source") String source);

    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String username, @Field("password") String password);

    /**
     * uid is sent in the query string and no token header goes with it; like signup, signin and
     * setProfile, this path also starts at the host root.
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("uid") String uid);

    /**
     * gender is sent as the decimal text of the int, and Retrofit leaves out any form field whose
     * value is null.
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Header("X-User-Token") String token, @Field("gender") int gender, @Field("nickname") String nickname, @Field("description") String description);

    // 无表单字段，只带 token 头
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String token);
}
