/*
 * Declares GET calls to live-streaming services. Unlike the other interfaces here, each call
 * returns the response as a plain JSONObject, so callers must read its shape themselves.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LiveHttpApi {

    @GET("nanolive/defaultAvailable")
    Observable<JSONObject> checkInsta360LiveAvailable();

    @GET("nanolive/auth")
    Observable<JSONObject> checkInsta360LiveToken(@Query("token") String token);

    @GET("nanolive/requestLive")
    Observable<JSONObject> getInsta360LiveInfo(@Query("stream_name") String name);

    /**
     * The int arguments go into the query string as decimal text; published and replay are passed
     * as ints rather than booleans.
     */
    @GET("2/proxy/live/create")
    Observable<JSONObject> getWeiboLiveInfo(@Query("title") String title,
                                            @Query("width") int width,
                                            @Query("height") int height,
                                            @Query("summary") String summary,
                                            @Query("published") int published,
                                            @Query("image") String image,
                                            @Query("replay") int replay);

    /**
     * inviteCode fills the {inviteCode} path segment, URL-encoded by Retrofit, and sign is sent as
     * a query parameter.
     */
    @GET("insta360/pushurl/{inviteCode}")
    Observable<JSONObject> getMoredooLiveInfo(@Path("inviteCode") String inviteCode,
                                              @Query("sign") String sign);

}
