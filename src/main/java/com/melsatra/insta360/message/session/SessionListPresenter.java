/*
 * Feeds the session-list view from SessionManager and from the IM client's online-status events.
 * On creation it pushes the current list, then registers a session-update callback and a status
 * observer. release removes both, so it must be called when the view goes away. Status codes are
 * turned into status-bar text, a hidden bar, or a kick-out.
 */
package com.melsatra.insta360.message.session;

import android.app.Activity;

import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.callback.SessionUpdateCallback;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class SessionListPresenter implements SessionListContract.Presenter {

    private SessionListContract.View mView;
    private List<RecentContact> mItems;
    private Activity mActivity;

    /**
     * SessionManager calls this to trigger a full list reload or a single-row redraw in the view.
     */
    private SessionUpdateCallback mCallback = new SessionUpdateCallback() {
        @Override
        public void refreshMessages() {
            SessionListPresenter.this.refreshMessages();
        }

        @Override
        public void refreshViewHolderByIndex(int index) {
            if(mView != null) {
                mView.refreshViewHolderByIndex(index);
            }
        }
    };


    public SessionListPresenter(Activity activity, SessionListContract.View view) {
        mView = view;
        mItems = new ArrayList<>();
        mActivity = activity;
        // Pushes the current sessions at once, before any update callback is registered.
        refreshMessages();
        SessionManager.getInstance().addSessionUpdateCallback(mCallback);
        // Registers the status observer, and release unregisters it with false. The field is
        // declared below but is already set, since field initializers run before the constructor
        // body.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    /**
     * Fills a fresh copy from SessionManager each time and sends it to the view, which copies it
     * into its own list.
     */
    private void refreshMessages() {
        mItems.clear();
        mItems.addAll(SessionManager.getInstance().getItems());
        if (mView != null) {
            mView.refreshMessage(mItems);
        }
    }

    @Override
    public void openUserHomePage(String accountID, String nickName) {

    }

    @Override
    public void release() {
        SessionManager.getInstance().removeSessionUpdateCallback(mCallback);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
    }


    @Override
    public void deleteSession(String userId) {
        // Both calls treat the ID as a P2P contact. The recent entry is removed, then the local
        // chat history is cleared.
        NIMClient.getService(MsgService.class).deleteRecentContact2(userId, SessionTypeEnum.P2P);
        NIMClient.getService(MsgService.class).clearChattingHistory(userId, SessionTypeEnum.P2P);
    }

    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            // Codes that will not log in again on their own go to kickOut. Every other code
            // chooses a status message or hides the bar.
            if (code.wontAutoLogin()) {
                mView.kickOut(code);
            } else {
                if (code == StatusCode.NET_BROKEN) {
                    mView.showStatusView(mActivity.getString(R.string.net_broken));
                } else if (code == StatusCode.UNLOGIN) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_unconnected));
                } else if (code == StatusCode.CONNECTING) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_connecting));
                } else if (code == StatusCode.LOGINING) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_connecting));
                } else {
                    // Any other code, such as a successful login, hides the bar.
                    mView.hideStatusView();
                }
            }
        }
    };

}
