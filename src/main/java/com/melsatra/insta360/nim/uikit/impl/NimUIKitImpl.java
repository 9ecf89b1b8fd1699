/*
 * Static holder of the UI kit's process-wide state. init must run first to store the application
 * context and options. login wraps the IM SDK's AuthService login: on success it stores the
 * account and releases the sync observer before the caller's callback runs, and logout undoes
 * both. User info is read straight from the SDK's UserService, and the contact and user info
 * observables are created once and shared by all callers.
 */
package com.melsatra.insta360.nim.uikit.impl;

import android.content.Context;

import com.melsatra.insta360.nim.uikit.api.UIKitOptions;
import com.melsatra.insta360.nim.uikit.api.model.contact.ContactChangedObservable;
import com.melsatra.insta360.nim.uikit.api.model.contact.ContactProvider;
import com.melsatra.insta360.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.melsatra.insta360.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The UI kit's state: its context and options, the logged-in account, and the user and contact
 * providers and observables.
 */
public class NimUIKitImpl {

    private static Context sContext;
    private static UIKitOptions sOptions;
    private static String sAccount;
    private static SessionEventListener sSessionListener;
    private static ContactProvider sContactProvider;
    private static final ContactChangedObservable sContactChangedObservable = new ContactChangedObservable();
    private static final UserInfoObservable sUserInfoObservable = new UserInfoObservable();

    /**
     * Every lookup goes to the SDK's UserService; nothing is cached here.
     */
    private static final IUserInfoProvider sUserInfoProvider = new IUserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NIMClient.getService(UserService.class).getUserInfo(account);
        }
    };

    public static void init(Context context) {
        // Falls back to a default UIKitOptions.
        init(context, new UIKitOptions());
    }

    public static void init(Context context, UIKitOptions option) {
        // Stores the application context rather than the one passed in, so the static field does
        // not keep an activity alive.
        sContext = context.getApplicationContext();
        sOptions = option;
    }

    public static Context getContext() {
        return sContext;
    }

    /** On success the account is kept and its data counts as synced before the callback runs. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        // Wraps the caller's callback so the kit's own state changes happen first on success.
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account and the sync flag are set before the caller's onSuccess runs. Code
                // it starts then sees the logged-in account, and sync observers queued before
                // login have already fired.
                setAccount(param.getAccount());
                LoginSyncDataStatusObserver.getInstance().onSyncCompleted();
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions are passed through unchanged, and the stored account is
                // left as it was.
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        // The caller can abort the login with the returned future.
        return future;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        // Clearing the flag makes sync observers registered after logout wait for the next
        // successful login.
        LoginSyncDataStatusObserver.getInstance().reset();
        sAccount = null;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static void setSessionListener(SessionEventListener sessionListener) {
        sSessionListener = sessionListener;
    }

    public static SessionEventListener getSessionListener() {
        return sSessionListener;
    }

    public static void setAccount(String account) {
        sAccount = account;
    }

    public static String getAccount() {
        return sAccount;
    }

    public static ContactProvider getContactProvider() {
        return sContactProvider;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return sContactChangedObservable;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return sUserInfoObservable;
    }
}
