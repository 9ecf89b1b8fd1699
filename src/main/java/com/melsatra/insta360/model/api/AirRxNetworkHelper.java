/*
 * Turns a raw InstaApiResult stream from AirHttpApi into a typed result. pack runs the call on the
 * io scheduler and caps the wait at ten seconds. An OK code builds resultClass reflectively from
 * the envelope's data, and any other code fails the stream with an InstaApiError.
 */
package com.melsatra.insta360.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.support.InstaApiCode;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AirRxNetworkHelper {

    public static Logger logger = Logger.getLogger(AirRxNetworkHelper.class);

    /**
     * Requires resultClass to have a public constructor taking one JSONObject. If it has none, or
     * the constructor throws, the error is printed and the stream fails with it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> pack(Observable<InstaApiResult> observable, Class<T> resultClass) {
        // Subscription and downstream work both run on io threads, so subscribers receive results
        // there; timeout fails the stream with a TimeoutException if no item arrives within 10
        // seconds.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .flatMap(instaApiResult -> {
                    logger.i("packInsta data:" + instaApiResult.toString());
                    if (instaApiResult.code == InstaApiCode.OK) {
                        Object data = null;
                        try {
                            // getConstructor finds only a public constructor declaring exactly one
                            // JSONObject parameter.
                            Constructor<?> constructor = resultClass.getConstructor(JSONObject.class);
                            try {
                                data = constructor.newInstance(instaApiResult.data);
                            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                                e.printStackTrace();
                                return Observable.error(e);
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        // The cast cannot fail, because data was just built from resultClass
                        // itself.
                        return Observable.just(resultClass.cast(data));
                    } else {
                        // Non-OK codes never reach the reflective path; the error keeps the
                        // server's code, message and error data.
                        return Observable.error(new InstaApiError(instaApiResult.code, instaApiResult.errorMsg,
                                instaApiResult.errorData));
                    }
                });
    }

}
