package com.melsatra.insta360one.app.dependency;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360one.app.ApiFactory;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.main.CaptureActivity;

/**
 * Answers the community module's requests by forwarding message-related calls to the message API
 * from ApiFactory, and by reading and writing two settings flags held on the OneApplication
 * instance. Each call fetches the API from the factory anew, so it always works on whatever
 * instance the factory holds at that moment.
 */
public class CommunityDependencyImpl implements ICommunityDependency {

    @Override
    public Fragment getMessageFragment() {
        return ApiFactory.getInstance().getMessageApi().getSessionListFragment();
    }

    @Override
    public int getMessageCount() {
        return ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
    }

    @Override
    public void messageLogin() {
        ApiFactory.getInstance().getMessageApi().login();
    }

    @Override
    public void messageLogout() {
        ApiFactory.getInstance().getMessageApi().logout();
    }

    @Override
    public void getIMUserInfo(int userId, IGetIMUserInfoCallBack callBack) {
        // Adapts the message module's callback to the community one: on success only the user's
        // accid string is passed on, and on failure the error text is forwarded unchanged.
        ApiFactory.getInstance().getMessageApi().getIMUserInfo(
                userId,
                new GetIMUserCallback() {
                    @Override
                    public void getIMUserSuccess(IMUserData userData) {
                        callBack.getIMUserSuccess(userData.getAccid());
                    }

                    @Override
                    public void getIMUserFailed(String error) {
                        callBack.getIMUserFailed(error);
                    }
                });
    }

    @Override
    public void performToChat(Context context, String sessionID, String nickName) {
        ApiFactory.getInstance().getMessageApi().startP2PMessageActivity(context, sessionID, nickName);
    }

    @Override
    public void launchCapture(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        context.startActivity(intent);
    }

    /**
     * The action is a fixed literal; it must equal the action of the unread-count broadcast, or
     * listeners registered with it receive no updates.
     */
    @Override
    public String getMessageCountBroadcastAction() {
        return "session_unread_update_action";
    }

    /**
     * The pre-download and pano-video-voice flags live only as fields on OneApplication; these
     * four methods just read and assign those fields.
     */
    @Override
    public boolean allowPreDownloadCommunityResourcesWithoutWifi() {
        return OneApplication.getInstance().isAllowPreDownloadCommunityResourcesWithoutWifi;
    }

    @Override
    public boolean isCommunityPanoVideoVoiceAvailable() {
        return OneApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable;
    }

    @Override
    public void setAllowPreDownloadCommunityResourcesWithoutWifi(boolean allow) {
        OneApplication.getInstance().isAllowPreDownloadCommunityResourcesWithoutWifi = allow;
    }

    @Override
    public void setCommunityPanoVideoVoiceAvailable(boolean available) {
        OneApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable = available;
    }

}
