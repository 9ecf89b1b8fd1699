/*
 * Declares the two captcha calls, sending a captcha to an email and validating it, both as
 * url-encoded form posts.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CaptchaHttpApi {

    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> send(@Field("email") String email, @Field("type") String type);

    /**
     * Retrofit leaves out any form field whose value is null, so a null captcha is simply not
     * sent.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/validate")
    Observable<InstaApiResult> validate(@Field("email") String email, @Field("type") String type, @Field("captcha") String captcha);

}
