package com.melsatra.insta360one.app.dependency;

import android.content.Context;

import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360one.app.ApiFactory;

/**
 * Serves the message module by forwarding follow, report, profile and post requests to the
 * community API, tagging the report, profile and post calls with a fixed entry value.
 */
public class MessageDependencyImpl implements IMessageDependency {

    /**
     * Source tag passed as the entry argument to the report, profile and post calls made here.
     */
    private static String entry = "message";

    @Override
    public void doFollow(int userID, FollowCallback callback) {
        // Success is reported right after doFollow returns, without waiting for any result from
        // it.
        ApiFactory.getInstance().getCommunityApi().doFollow(userID);
        callback.doFollowSuccess();
    }

    @Override
    public void report(Context context, String type, String taskID) {
        ApiFactory.getInstance().getCommunityApi().showReportDialog(context, type, taskID, entry);
    }

    @Override
    public void openUserHomePage(Context context, int userID, String nickName) {
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, userID, nickName, entry);
    }

    @Override
    public void openUriByWebview(Context context, String uri, String title) {
        //todo
    }

    @Override
    public void openSinglePostPage(Context context, String taskID) {
        // Opens the post without comments shown and with a loading dialog, following the parameter
        // order used in GroupsDependencyImpl.
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context, taskID, false, true, entry);
    }

}
