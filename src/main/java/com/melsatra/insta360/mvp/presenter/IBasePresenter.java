/*
 * Presenter lifecycle contract: start begins work, destroy releases resources.
 */
package com.melsatra.insta360.mvp.presenter;

public interface IBasePresenter {
    void start();

    void destroy();
}
