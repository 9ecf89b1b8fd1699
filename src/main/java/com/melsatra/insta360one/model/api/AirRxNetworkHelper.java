/*
 * Turns a stream of raw API envelopes into typed results. On success the envelope's data object is
 * fed to the target class's JSONObject constructor; a server error code becomes an InstaApiError,
 * and reflection problems become stream errors.
 */
package com.melsatra.insta360one.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiResult;
import com.melsatra.insta360one.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AirRxNetworkHelper {

    public static Logger logger = Logger.getLogger(AirRxNetworkHelper.class);

    /**
     * Subscription and all downstream work run on the io scheduler, and if no item arrives within
     * 10 seconds the stream fails with a timeout error. T needs a public constructor taking one
     * JSONObject, such as a BaseApiResultData subclass, because getConstructor finds only public
     * constructors.
     */
    public static <T> Observable<T> pack(Observable<InstaApiResult> observer,
                                         final Class<T> clz) {
        return observer.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .flatMap(result -> {
                    logger.i("packInsta data:" + result.toString());
                    // Only code 0 counts as success; any other code goes to the error branch
                    // whatever data it carries.
                    if (result.code == 0) {
                        Constructor<T> constructor = null;
                        T object = null;
                        try {
                            constructor = clz.getConstructor(JSONObject.class);
                            try {
                                // An exception thrown inside the constructor arrives as
                                // InvocationTargetException and, like the other reflection
                                // failures, is turned into a stream error rather than thrown.
                                object = constructor.newInstance(result.data);
                            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                                e.printStackTrace();
                                return Observable.error(e);
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        return Observable.just(clz.cast(object));
                    }
                    return Observable.error(new InstaApiError(result.code, result.errorMsg, result.errorData));
                });
    }

}
