/*
 * Keeps a list of observers and hands each batch of changed account ids to all of them.
 */
package com.melsatra.insta360.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers which accounts' cards changed.
 */
public class UserInfoObservable {

    private final List<Observer<List<String>>> mObservers = new ArrayList<>();

    public void registerObserver(Observer<List<String>> observer, boolean register) {
        // Removing first means a second registration keeps one entry, and register=false
        // unregisters.
        mObservers.remove(observer);
        if (register) {
            mObservers.add(observer);
        }
    }

    public void notifyUserInfoChanged(List<String> accounts) {
        // Iterates a copy, so an observer may unregister itself inside onEvent.
        for (Observer<List<String>> observer : new ArrayList<>(mObservers)) {
            observer.onEvent(accounts);
        }
    }
}
