/*
 * Keeps a list of contact observers and forwards friend additions, updates and deletions to each
 * one in registration order.
 */
package com.melsatra.insta360.nim.uikit.api.model.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers of friend and black-list changes.
 */
public class ContactChangedObservable {

    private final List<ContactChangedObserver> mObservers = new ArrayList<>();

    public void registerObserver(ContactChangedObserver observer, boolean register) {
        // Removing first keeps each observer in the list at most once. register true re-adds it at
        // the end; false only removes it.
        mObservers.remove(observer);
        if (register) {
            mObservers.add(observer);
        }
    }

    public void notifyAddedOrUpdated(List<String> accounts) {
        // Iterates over a copy, so an observer may register or unregister during its callback
        // without a ConcurrentModificationException.
        for (ContactChangedObserver observer : new ArrayList<>(mObservers)) {
            observer.onAddedOrUpdatedFriends(accounts);
        }
    }

    public void notifyDelete(List<String> accounts) {
        for (ContactChangedObserver observer : new ArrayList<>(mObservers)) {
            observer.onDeletedFriends(accounts);
        }
    }
}
