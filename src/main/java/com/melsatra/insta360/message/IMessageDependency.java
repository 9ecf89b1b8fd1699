/*
 * Lists the calls into the hosting app that a chat needs: following, reporting, and opening a user
 * page, a web page or a post. The module reaches those screens only through this interface. The
 * app hands its implementation to IMessageApiImpl, and MessageManager keeps it.
 */
package com.melsatra.insta360.message;

import android.content.Context;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.message.callback.FollowCallback;

/**
 * What the message module asks of the app: community actions reached from a chat.
 */
public interface IMessageDependency extends IDependency {

    void doFollow(int userID, FollowCallback callback);

    void report(Context context, String type, String taskID);

    void openUserHomePage(Context context, int userID, String nickName);

    void openUriByWebview(Context context, String uri, String title);

    void openSinglePostPage(Context context, String taskID);
}
