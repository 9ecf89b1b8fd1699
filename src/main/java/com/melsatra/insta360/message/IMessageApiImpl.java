/*
 * Implements the module's API on top of the IM SDK and the module's singletons. Construction wires
 * everything up: MessageManager gets the application context and the app dependency, the UI kit is
 * initialised, and custom attachments get their parser, so it must come before sessions start or
 * chats open. Login is a chain: fetch the signed-in user's IM account and token from the open API,
 * log the UI kit in with them, and only then start SessionManager. Logout undoes this in reverse.
 */
package com.melsatra.insta360.message;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.message.session.SessionListFragment;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.nim.custom.parse.CustomAttachParser;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;

import rx.functions.Action1;

/**
 * Starts the UI kit with the custom message parser, and logs the IM in with the account that the
 * open API gives for the signed-in user.
 */
public class IMessageApiImpl implements IMessageApi {

    public IMessageApiImpl(IMessageDependency dependency) {
        Context context = FrameworksApplication.getInstance();
        // This must run first, because SessionManager's broadcasts and the chat screen's
        // attachment taps read the context and dependency stored here.
        MessageManager.getInstance().init(context, dependency);
        NimUIKit.init(context);
        // Registers the parser for custom attachments, which the chat screen checks for with
        // CustomAttachment and its subclasses.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    @Override
    public Fragment getSessionListFragment() {
        // Returns a new fragment on every call, and the caller owns it.
        return new SessionListFragment();
    }

    @Override
    public int getTotalUnReadCount() {
        // Reads the in-memory session list, so it is 0 before a successful login has started
        // SessionManager and after logout.
        return SessionManager.getInstance().getTotalUnreadCount();
    }

    @Override
    public void login() {
        LoginUser user = LoginUser.getInstance();
        // With no signed-in user there is nothing to log in with, so the call does nothing.
        if (user == null) {
            return;
        }
        getIMUserInfo(user.getUid(), new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData data) {
                // The account id and token taken from the open API reply are the credentials the
                // UI kit logs in with.
                NimUIKit.login(new LoginInfo(data.getAccid(), data.getToken()), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // Sessions load only after a successful login. On failure or exception
                        // nothing happens, and the unread total stays 0.
                        SessionManager.getInstance().start();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
            }

            @Override
            public void getIMUserFailed(String message) {
            }
        });
    }

    @Override
    public void logout() {
        // The UI kit logs out first. stop() then unregisters the observers and empties the list,
        // which fires the callbacks and the broadcast with a total of 0.
        NimUIKit.logout();
        SessionManager.getInstance().stop();
    }

    @Override
    public void getIMUserInfo(int userId, final GetIMUserCallback callback) {
        // Both a result handler and an error handler are given, so a failed request still reaches
        // the callback instead of being thrown.
        MessageRepository.getInstance().getIMUserInfo(userId).subscribe(new Action1<ResponseResult<IMUserData>>() {
            @Override
            public void call(ResponseResult<IMUserData> result) {
                // Success needs both code 0 and non-null data. For example, code 0 with no data
                // still reports failure, passing the reply's errorMsg, which may be null.
                if (result.getCode() == 0 && result.getData() != null) {
                    callback.getIMUserSuccess(result.getData());
                } else {
                    callback.getIMUserFailed(result.getErrorMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Request errors pass the throwable's message, which may be null.
                callback.getIMUserFailed(throwable.getMessage());
            }
        });
    }

    @Override
    public void startP2PMessageActivity(Context context, String sessionId, String nickName) {
        // The chat is always tagged as opened from the homepage entry, whoever calls this.
        P2PMessageActivity.start(context, sessionId, nickName, MessageAnalyticsUtil.HOMEPAGE_ENTRY);
    }
}
