/*
 * Describes one toast message as a mutable builder. Chained setters fill in the info text,
 * operation text, icon, type, error code and an operation click callback, and the view that draws
 * the toast reads them back through the getters. The id is fetched when the object is created, and
 * delayed removal matches on it. Because setErrorCode also forces the type to Error, the order of
 * setErrorCode and setType decides the final type.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class AirToast {

    public enum Type {
        Info,
        Warn,
        Error
    }

    public enum AirToastTheme {
        dark,
        light
    }

    public enum IconType {
        Success,
        Tip,
        Close
    }

    /**
     * Fetched once per instance; the popup's delayed removal finds toasts by this value.
     */
    private int mId = FrameworksApplication.getInstance().getEventId();
    private String mInfoResText;
    /**
     * Defaults to Info with a Tip icon unless a setter changes them.
     */
    private Type mType = Type.Info;
    private IconType mIconType = IconType.Tip;
    private String mOperationText;
    private int mErrorCode;
    private IOnOperationClickedListener mOnOperationClickedListener;

    public AirToast() {
    }

    public AirToast setInfoText(int resId) {
        this.mInfoResText = FrameworksStringUtils.getInstance().getString(resId);
        return this;
    }

    public AirToast setInfoText(String resText) {
        this.mInfoResText = resText;
        return this;
    }

    public String getInfoText() {
        return mInfoResText;
    }

    public AirToast setIconType(IconType iconType) {
        this.mIconType = iconType;
        return this;
    }

    public IconType getIconType() {
        return mIconType;
    }

    /**
     * Also switches the type to Error, so a later setType call can undo it. The view appends the
     * code in parentheses only for Error toasts whose code is non-zero.
     */
    public AirToast setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
        this.mType = Type.Error;
        return this;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public AirToast setOperationText(int resId) {
        this.mOperationText = FrameworksStringUtils.getInstance().getString(resId);
        return this;
    }

    public AirToast setOperationText(String string) {
        this.mOperationText = string;
        return this;
    }

    public String getOperationText() {
        return mOperationText;
    }

    public AirToast setOnOperationClicked(IOnOperationClickedListener listener) {
        this.mOnOperationClickedListener = listener;
        return this;
    }

    public IOnOperationClickedListener getOnOperationClickedListener() {
        return mOnOperationClickedListener;
    }

    public AirToast setType(Type type) {
        this.mType = type;
        return this;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public interface IOnOperationClickedListener {
        void onOperationClicked();
    }

}
