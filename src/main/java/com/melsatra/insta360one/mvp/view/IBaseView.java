/*
 * Generic view contract that receives its presenter through setPresenter.
 */
package com.melsatra.insta360one.mvp.view;

public interface IBaseView<T> {
    void setPresenter(T t);
}
