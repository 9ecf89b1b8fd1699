/*
 * A chainable description of one toast message: its text, optional action text and callback, icon
 * style and severity. It is read later by ToastView for display and by the toast adapter for
 * removal. Every setter returns this, so calls can be chained.
 */
package com.melsatra.insta360one.ui.view.toast;

import com.melsatra.insta360one.model.application.AirApplication;

public class AirToast {

    public enum Type {
        Info, Warn, Error
    }

    public enum IconType {
        Success, Tip, Close
    }

    public enum AirToastTheme {
        dark, light
    }

    public interface IOnOperationClickedListener {
        void onOperationClicked();
    }

    /**
     * Taken from the application's event counter when the toast is created.
     * AirToastAdapter.remove(int) and the timed removal message use it to find the toast again.
     */
    private int mId;
    private Type mType;
    private int mErrorCode;
    private String mInfoResText;
    private String mOperationText;
    private IconType mIconType;
    private IOnOperationClickedListener mOnOperationClickedListener;

    public AirToast() {
        mId = AirApplication.getInstance().getEventId();
        mType = Type.Info;
        // Defaults: an informational toast with the tip icon and no error code.
        mIconType = IconType.Tip;
    }

    public AirToast setInfoText(final int resId) {
        // The resource is turned into a string right away, through the application context, when
        // it is set.
        mInfoResText = AirApplication.getInstance().getString(resId);
        return this;
    }

    public AirToast setInfoText(String resText) {
        mInfoResText = resText;
        return this;
    }

    public String getInfoText() {
        return mInfoResText;
    }

    public AirToast setIconType(IconType iconType) {
        // A Close icon keeps the toast on screen until its icon is tapped. Other icons are removed
        // automatically by AirToastPopupWindow after a delay.
        mIconType = iconType;
        return this;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public AirToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        // Setting an error code also switches the type to Error. A later setType call can still
        // override it. ToastView adds the code after the text only when it is not 0.
        mType = Type.Error;
        return this;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public AirToast setOperationText(final int resId) {
        mOperationText = AirApplication.getInstance().getString(resId);
        return this;
    }

    public AirToast setOperationText(String text) {
        mOperationText = text;
        return this;
    }

    public String getOperationText() {
        return mOperationText;
    }

    public AirToast setOnOperationClicked(IOnOperationClickedListener listener) {
        mOnOperationClickedListener = listener;
        return this;
    }

    public IOnOperationClickedListener getOnOperationClickedListener() {
        return mOnOperationClickedListener;
    }

    public AirToast setType(Type type) {
        mType = type;
        return this;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

}
