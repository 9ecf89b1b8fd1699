package com.tencent.tauth;

/** Stand-in for the QQ open SDK 3.x (not served): a QQ call's outcome. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
