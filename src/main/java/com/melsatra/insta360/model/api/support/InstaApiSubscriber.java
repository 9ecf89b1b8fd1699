/*
 * Base subscriber for packInsta streams that splits errors by type: an InstaApiError goes to
 * onApiError, anything else to onPlainError, and each item goes to onApiSuccess. onError and
 * onNext are final, so subclasses handle only these three callbacks, while completion does
 * nothing.
 */
package com.melsatra.insta360.model.api.support;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.BaseApiResultData;

import rx.Subscriber;

public abstract class InstaApiSubscriber<T extends BaseApiResultData> extends Subscriber<T> {
    private static final Logger sLogger = Logger.getLogger(InstaApiSubscriber.class);

    @Override
    public void onCompleted() {
    }

    @Override
    public final void onError(Throwable error) {
        error.printStackTrace();
        if (error instanceof InstaApiError) {
            onApiError((InstaApiError) error);
        } else {
            onPlainError(error);
        }
    }

    @Override
    public final void onNext(T t) {
        onApiSuccess(t);
    }


    public abstract void onApiSuccess(T data);

    public abstract void onApiError(InstaApiError apiError);

    public abstract void onPlainError(Throwable throwable);

}
