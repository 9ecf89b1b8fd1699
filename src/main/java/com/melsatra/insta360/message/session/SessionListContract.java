/*
 * The contract that pairs the session-list view with its presenter. The view shows lists, row
 * refreshes and connection status, and the presenter handles deletion and cleanup.
 */
package com.melsatra.insta360.message.session;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface SessionListContract {

    interface View {

        /**
         * Redraws only the adapter row at this position.
         */
        void refreshViewHolderByIndex(int index);

        void refreshMessage(List<RecentContact> items);

        void showStatusView(String content);

        void hideStatusView();

        void kickOut(StatusCode code);

    }

    interface Presenter {

        void openUserHomePage(String accountID, String nickName);

        void release();

        void deleteSession(String accountID);

    }
}
