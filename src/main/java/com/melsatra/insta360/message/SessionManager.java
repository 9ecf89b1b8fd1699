/*
 * Mirrors the IM SDK's recent contacts in one in-memory list. start() loads them with a blocking
 * query and registers two observers. Updates move a contact to the front, deletions drop it, and
 * stop() unregisters and empties the list. Every change goes first to the registered
 * SessionUpdateCallbacks, then out as a local broadcast. The broadcast takes its context from
 * MessageManager, so that must be initialised first.
 */
package com.melsatra.insta360.message;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melsatra.insta360.message.callback.SessionUpdateCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the signed-in account's recent contacts, newest first, while the IM is logged in; each
 * change is passed to the callbacks and announced by the unread broadcast.
 */
public class SessionManager {

    /**
     * Action of the local broadcast sent after every change. It carries no extras, so a receiver
     * has to re-read getTotalUnreadCount().
     */
    public static final String SESSION_UNREAD_UPDATE_ACTION = "session_unread_update_action";

    private static SessionManager sInstance = new SessionManager();

    private final List<RecentContact> mItems = new ArrayList<>();
    private final List<SessionUpdateCallback> mCallbacks = new ArrayList<>();

    private Observer<List<RecentContact>> mRecentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            // Each changed contact is removed and reinserted at index 0, so the last one in a
            // batch ends up first. For example, the batch [A, B] applied to the list [B, C] gives
            // [A, B, C] after A, then [B, A, C] after B.
            for (RecentContact recent : recents) {
                remove(recent.getContactId());
                mItems.add(0, recent);
            }
            notifyChanged();
        }
    };

    private Observer<RecentContact> mDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recent) {
            // Removes every entry with that contact id, then notifies, even if nothing matched.
            remove(recent.getContactId());
            notifyChanged();
        }
    };

    public static SessionManager getInstance() {
        return sInstance;
    }

    /** Loads the recent contacts and follows their changes; called once the IM has logged in. */
    public void start() {
        // Cleared first, so calling start() again does not duplicate contacts.
        mItems.clear();
        // This query blocks the calling thread until the SDK returns the list.
        mItems.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        observe(true);
        notifyChanged();
    }

    public void stop() {
        // Unregistering needs the same observer objects that start() registered, which is why they
        // are kept in fields.
        observe(false);
        mItems.clear();
        notifyChanged();
    }

    public List<RecentContact> getItems() {
        // Returns the live list, not a copy. It changes on every event and is emptied by stop().
        return mItems;
    }

    public int getTotalUnreadCount() {
        // Sums every contact's unread count, so an empty list gives 0.
        int count = 0;
        for (RecentContact recent : mItems) {
            count += recent.getUnreadCount();
        }
        return count;
    }

    public void addSessionUpdateCallback(SessionUpdateCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeSessionUpdateCallback(SessionUpdateCallback callback) {
        mCallbacks.remove(callback);
    }

    private void observe(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(mRecentObserver, register);
        service.observeRecentContactDeleted(mDeletedObserver, register);
    }

    private void remove(String contactId) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getContactId().equals(contactId)) {
                mItems.remove(i);
            }
        }
    }

    private void notifyChanged() {
        // Iterates over a copy, so a callback may add or remove callbacks while it is being
        // notified.
        for (SessionUpdateCallback callback : new ArrayList<>(mCallbacks)) {
            callback.refreshMessages();
        }
        // The broadcast goes only to receivers in this app's process, through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(MessageManager.getInstance().getContext())
                .sendBroadcast(new Intent(SESSION_UNREAD_UPDATE_ACTION));
    }
}
