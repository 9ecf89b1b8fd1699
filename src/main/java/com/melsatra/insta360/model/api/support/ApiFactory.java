/*
 * Creates Retrofit service proxies for an interface, using RetrofitFactory's cached Retrofit for
 * either the main API or the open API.
 */
package com.melsatra.insta360.model.api.support;

import retrofit2.Retrofit;

public class ApiFactory {
    
    public static <T> T getInstaApi(Class<T> apiClz) {
        Retrofit retrofit = RetrofitFactory.getInstaApiRetrofit();
        return retrofit.create(apiClz);
    }


    public static <T> T getInstaOpenApi(Class<T> apiClz) {
        Retrofit retrofit = RetrofitFactory.getInstaOpenApiRetrofit();
        return retrofit.create(apiClz);
    }
    
}
