/*
 * Lets a view receive the presenter that drives it.
 */
package com.melsatra.insta360.mvp.view;

public interface IBaseView<T> {
    public void setPresenter(T presenter);
}
