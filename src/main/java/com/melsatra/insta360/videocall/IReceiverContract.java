/*
 * Defines the contract between the presenter and the view of the call-receiver screen. The view
 * supplies the full and small surfaces and the camera-permission state. User actions such as
 * hangup, camera switch or guide clicks go from the view to the presenter, which reports back
 * through the view's update and show methods.
 */
package com.melsatra.insta360.videocall;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Surface;

import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public interface IReceiverContract {

    interface Presenter extends IBasePresenter {

        /**
         * Takes the full-screen surface along with the context; the small surface is bound
         * separately through bindSmallSurface.
         */
        void initSDK(Context context, Surface surface);

        void bindSmallSurface(Surface smallSurface);

        void onBackPressed();

        void clickHangup();

        void clickChangeVisualMode();

        void clickSmallFrame();

        void clickSwitchCamera();

        void pause();

        void resume();

        void clickGuide();

        void clickFailedDialogCloseBtn();

        void clickKeepWaiting();
    }

    interface IView extends IBaseView<IReceiverContract.Presenter> {

        Surface getFullSurface();

        Surface getSmallSurface();

        boolean hasCameraPermission();

        void showSmallSurface();

        void updateVisualModeBtn(boolean isPanorama, @DrawableRes int iconResId);

        void setSmallScreenPlayAsPanorama(boolean asPanorama);

        void setFullScreenPlayAsPanorama(boolean asPanorama);

        /**
         * Receives the connection state and the render strategy together, so the view can choose
         * its player mode from all three values at once.
         */
        void updatePlayerMode(boolean isUsbConnected, boolean startSuccess, IRenderEffectStrategy renderEffectStrategy);

        void cancelNotification();

        void showNotification();

        void showChatHangup();

        void showChatIsBusy();

        void showFinishInfo(long duration);

        void showNetWorkError();

        void closeActivity();

        void updateControllerBarVisible(boolean visible);

        void updateGuideView(boolean isShowGuide);

        void showToast(@StringRes int stringRes);

        void dismissDialog();

        void updateTips(@StringRes int strRes, boolean visible);
    }
}
