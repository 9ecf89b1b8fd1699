/*
 * Wraps RxJava 1 observables for API calls with thread scheduling and turns the server's result
 * envelope into either a typed result or an error. pack moves subscription and unsubscription onto
 * the IO scheduler and delivers items on the Android main thread. packInsta builds on pack. For
 * each InstaApiResult it either constructs the requested BaseApiResultData subclass from the data
 * object or emits an error, and InstaApiSubscriber later routes the outcome to its success or
 * error callbacks.
 */
package com.melsatra.insta360.model.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.support.InstaApiCode;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiHelper {
    public static final Logger logger = Logger.getLogger(ApiHelper.class);

    /**
     * Because observeOn comes last, every operator chained after the returned observable runs on
     * the main thread.
     */
    public static final Observable pack(Observable observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static final Observable packInsta(
            Observable<InstaApiResult> observable, final Class<? extends BaseApiResultData> resultClz) {
        // flatMap is chained after pack, so the reflective construction below runs on the main
        // thread.
        return pack(observable).flatMap(new Func1<InstaApiResult, Observable<?>>() {
            @Override
            public Observable<?> call(InstaApiResult instaApiResult) {
                Observable observable;
                if (instaApiResult.code == InstaApiCode.OK) {
                    BaseApiResultData baseApiResultData = null;
                    try {
                        // getConstructor finds only a public constructor taking exactly one
                        // JSONObject, so every result class passed in must declare one.
                        Constructor constructor = resultClz.getConstructor(JSONObject.class);
                        logger.i("packInsta data: " + instaApiResult.data);
                        try {
                            baseApiResultData = (BaseApiResultData) constructor.newInstance(instaApiResult.data);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        logger.d("packInsta Error: " + e.getMessage());
                        e.getMessage();
                    }
                    // If the constructor is missing or throws, the reflective errors are
                    // logged and baseApiResultData stays null, so an error is emitted instead.
                    if (baseApiResultData == null) {
                        observable = Observable.error(new IllegalStateException(
                                "packInsta: could not build " + resultClz.getName()));
                    } else {
                        observable = Observable.just(baseApiResultData);
                    }
                } else {
                    // Any code other than InstaApiCode.OK, say 1, becomes an InstaApiError
                    // carrying that code, the message and the error data, and it reaches
                    // subscribers through onError.
                    observable = Observable.error(new InstaApiError(
                            instaApiResult.code,
                            instaApiResult.errorMsg,
                            instaApiResult.errorData
                    ));
                }
                return observable;
            }
        });
    }


}
