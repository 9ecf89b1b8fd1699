/*
 * Lists what the community module needs from the host app: Wi-Fi pre-download and pano video sound
 * settings, capture and chat launching, IM user lookup, the message fragment and message count,
 * and login and logout hooks.
 */
package com.melsatra.insta360.community;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.IDependency;

public interface ICommunityDependency extends IDependency {
    /**
     * Result of getIMUserInfo: a success call with an entity string, or a failure call with an
     * error string.
     */
    interface IGetIMUserInfoCallBack {
        void getIMUserSuccess(String entity);

        void getIMUserFailed(String error);
    }

    boolean allowPreDownloadCommunityResourcesWithoutWifi();

    void setAllowPreDownloadCommunityResourcesWithoutWifi(boolean allow);

    boolean isCommunityPanoVideoVoiceAvailable();

    void setCommunityPanoVideoVoiceAvailable(boolean available);

    void launchCapture(Context context);

    void getIMUserInfo(int dest, IGetIMUserInfoCallBack callBack);

    void performToChat(Context context, String realUserId, String userHxName);

    Fragment getMessageFragment();

    String getMessageCountBroadcastAction();

    int getMessageCount();

    void messageLogin();

    void messageLogout();
}
