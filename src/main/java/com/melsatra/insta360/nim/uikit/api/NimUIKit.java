/*
 * Static entry point to the UI kit. Every method forwards its arguments unchanged to the
 * same-named static method of NimUIKitImpl and returns that method's result. This class keeps no
 * state of its own, so initialization, the current account, providers and observers all live in
 * NimUIKitImpl, along with any rule about which call must come first.
 */
package com.melsatra.insta360.nim.uikit.api;

import android.content.Context;

import com.melsatra.insta360.nim.uikit.api.model.contact.ContactChangedObservable;
import com.melsatra.insta360.nim.uikit.api.model.contact.ContactProvider;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.melsatra.insta360.nim.uikit.api.model.user.UserInfoObservable;
import com.melsatra.insta360.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit  {

    /**
     * Overload without options, leaving option handling to NimUIKitImpl.
     */
    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    public static void init(Context context, UIKitOptions option) {
        NimUIKitImpl.init(context, option);
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    /**
     * The result arrives through the callback. The returned future lets the caller abort the
     * pending login.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        return NimUIKitImpl.login(loginInfo, callback);
    }

    public static void logout() {
        NimUIKitImpl.logout();
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static void setSessionListener(SessionEventListener sessionListener) {
        NimUIKitImpl.setSessionListener(sessionListener);
    }

    public static SessionEventListener getSessionListener() {
        return NimUIKitImpl.getSessionListener();
    }

    /**
     * Pairs with getAccount; both only pass through to NimUIKitImpl.
     */
    public static void setAccount(String account) {
        NimUIKitImpl.setAccount(account);
    }

    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static ContactProvider getContactProvider() {
        return NimUIKitImpl.getContactProvider();
    }

    /**
     * Observers for friend and blacklist changes are registered on the object this returns.
     */
    public static ContactChangedObservable getContactChangedObservable() {
        return NimUIKitImpl.getContactChangedObservable();
    }

    public static UserInfoObservable getUserInfoObservable() {
        return NimUIKitImpl.getUserInfoObservable();
    }

}
