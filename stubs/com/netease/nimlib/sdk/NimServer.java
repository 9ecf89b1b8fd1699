package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK and its server (not served, native): one in-process store of
 * every account's P2P history and recent contacts. A sent message lands in both accounts' histories
 * and recent lists, raising the receiver's unread count; other clients' messages come in through
 * {@link #deliver}, and the cards (name, avatar, extension) that the app's backend registers for the
 * accounts it creates through {@link #register}. Observers are called on the caller's thread.
 */
public class NimServer implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, UserService {

    private static final NimServer sInstance = new NimServer();

    private final Map<String, Map<String, List<IMMessage>>> mHistory = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Recent>> mRecents = new HashMap<>();
    private final List<Observer<StatusCode>> mStatusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> mReceiveObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> mRecentObservers = new ArrayList<>();
    private final List<Observer<RecentContact>> mDeletedObservers = new ArrayList<>();
    private final Map<String, Card> mCards = new HashMap<>();
    private MsgAttachmentParser mParser;
    private String mAccount;

    public static NimServer get() {
        return sInstance;
    }

    /** Another client's message from {@code from} to {@code to}; {@code attach} is a custom message's JSON or null. */
    public synchronized void deliver(String from, String to, String text, String attach) {
        MsgAttachment attachment = attach == null || mParser == null ? null : mParser.parse(attach);
        store(new Message(to, from, text, attachment));
    }

    /** The backend's registration of an account's card; a later one replaces it. */
    public synchronized void register(String account, String name, String avatar, String extension) {
        mCards.put(account, new Card(account, name, avatar, extension));
    }

    @Override
    public synchronized AbortableFuture<LoginInfo> login(final LoginInfo info) {
        // Any non-empty account and token log in here with no server check, while the SDK fails a
        // wrong account or token with code 302, the code this stub gives only for an empty one.
        final boolean ok = info.getAccount() != null && !info.getAccount().isEmpty()
                && info.getToken() != null && !info.getToken().isEmpty();
        if (ok) {
            mAccount = info.getAccount();
            status(StatusCode.LOGINED);
        }
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(RequestCallback<LoginInfo> callback) {
                // The callback runs at once on the thread that sets it, while the SDK reports the
                // login result later and asynchronously.
                if (ok) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailed(302);
                }
            }

            @Override
            public boolean abort() {
                return false;
            }
        };
    }

    @Override
    public synchronized void logout() {
        mAccount = null;
        status(StatusCode.UNLOGIN);
    }

    @Override
    public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(mStatusObservers, observer, register);
    }

    @Override
    public synchronized void sendMessage(IMMessage message, boolean resend) {
        if (mAccount == null) {
            return;
        }
        Message m = (Message) message;
        m.from = mAccount;
        store(m);
    }

    @Override
    public synchronized List<IMMessage> queryMessageListBySessionBlock(String account, SessionTypeEnum type) {
        return new ArrayList<>(history(mAccount, account));
    }

    @Override
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>();
        if (mAccount != null) {
            list.addAll(recents(mAccount).values());
            Collections.reverse(list);
        }
        return list;
    }

    @Override
    public synchronized void clearUnreadCount(String account, SessionTypeEnum type) {
        Recent recent = mAccount == null ? null : recents(mAccount).get(account);
        if (recent != null && recent.unread > 0) {
            recent.unread = 0;
            notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    @Override
    public synchronized void deleteRecentContact2(String account, SessionTypeEnum type) {
        Recent recent = mAccount == null ? null : recents(mAccount).remove(account);
        if (recent != null) {
            notify(mDeletedObservers, recent);
        }
    }

    @Override
    public synchronized void clearChattingHistory(String account, SessionTypeEnum type) {
        history(mAccount, account).clear();
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        mParser = parser;
    }

    @Override
    public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(mReceiveObservers, observer, register);
    }

    @Override
    public synchronized void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(mRecentObservers, observer, register);
    }

    @Override
    public synchronized void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        register(mDeletedObservers, observer, register);
    }

    /** An account without a registered card shows its account id as its name. */
    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        // The SDK returns null for an account whose info is not cached locally, while this stub
        // always gives a card.
        Card card = mCards.get(account);
        return card != null ? card : new Card(account, account, null, null);
    }

    private void store(Message m) {
        String to = m.sessionId;
        history(m.from, to).add(m);
        history(to, m.from).add(m);
        Recent mine = touch(m.from, to, m, false);
        Recent theirs = touch(to, m.from, m, true);
        if (m.from.equals(mAccount)) {
            notify(mRecentObservers, Collections.<RecentContact>singletonList(mine));
        } else if (to.equals(mAccount)) {
            notify(mReceiveObservers, Collections.<IMMessage>singletonList(m));
            notify(mRecentObservers, Collections.<RecentContact>singletonList(theirs));
        }
    }

    private Recent touch(String owner, String contact, Message m, boolean unread) {
        LinkedHashMap<String, Recent> map = recents(owner);
        Recent recent = map.remove(contact);
        if (recent == null) {
            recent = new Recent(contact);
        }
        recent.last = m;
        if (unread) {
            recent.unread++;
        }
        map.put(contact, recent);
        return recent;
    }

    private List<IMMessage> history(String owner, String contact) {
        Map<String, List<IMMessage>> map = mHistory.get(owner);
        if (map == null) {
            map = new HashMap<>();
            mHistory.put(owner, map);
        }
        List<IMMessage> list = map.get(contact);
        if (list == null) {
            list = new ArrayList<>();
            map.put(contact, list);
        }
        return list;
    }

    private LinkedHashMap<String, Recent> recents(String owner) {
        LinkedHashMap<String, Recent> map = mRecents.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            mRecents.put(owner, map);
        }
        return map;
    }

    private void status(StatusCode code) {
        notify(mStatusObservers, code);
    }

    private static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> list, T event) {
        for (Observer<T> observer : new ArrayList<>(list)) {
            observer.onEvent(event);
        }
    }

    /** A stored P2P message. */
    public static class Message implements IMMessage {
        final String sessionId;
        String from;
        final String content;
        final MsgAttachment attachment;

        public Message(String sessionId, String from, String content, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.from = from;
            this.content = content;
            this.attachment = attachment;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

    }

    private static class Recent implements RecentContact {
        final String contact;
        Message last;
        int unread;

        Recent(String contact) {
            this.contact = contact;
        }

        @Override
        public String getContactId() {
            return contact;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.P2P;
        }

        @Override
        public String getContent() {
            return last.content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return last.attachment;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }
    }

    private static class Card implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;
        final String extension;

        Card(String account, String name, String avatar, String extension) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
            this.extension = extension;
        }

        @Override
        public String getExtension() {
            return extension;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
