/*
 * Declares what other modules call to reach messaging: a fragment listing chat sessions, the
 * unread total across them, IM login and logout, an IM account lookup by user id, and opening a
 * one-to-one chat.
 */
package com.melsatra.insta360.message;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.message.callback.GetIMUserCallback;

/**
 * The message module as the app sees it: IM login, the session list, the unread total and chats.
 */
public interface IMessageApi extends IApi {

    Fragment getSessionListFragment();

    int getTotalUnReadCount();

    void login();

    void logout();

    /**
     * Answers asynchronously through the callback, with either the account data or an error
     * message.
     */
    void getIMUserInfo(int userId, GetIMUserCallback callback);

    void startP2PMessageActivity(Context context, String sessionId, String nickName);
}
