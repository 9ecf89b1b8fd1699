/*
 * Realm model for the single row that holds ordered id lists, each element a DBString wrapping one
 * id. Every list is a RealmList, so its order is the order in which ids were added. Readers and
 * writers find the row by its fixed primary key.
 */
package com.melsatra.insta360.community.model.dbstruct;

import io.realm.DBStackRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * The lists that belong to no account (new and hot post ids, search history, visited post ids),
 * kept in one stored stack under the id DBSTACK_DEFAULT_ID.
 */
public class DBStack extends RealmObject implements DBStackRealmProxyInterface {

    /**
     * Primary key. The constructor always assigns the same value, so there is at most one such
     * row, and a second row under that key would collide with it.
     */
    @PrimaryKey
    public String id;
    public RealmList<DBString> news;
    public RealmList<DBString> likes;
    public RealmList<DBString> hots;
    public RealmList<DBString> history;
    public RealmList<DBString> postIdsForVisit;

    public DBStack() {
        // When Realm builds a managed proxy subclass, its context is attached before the setters
        // below run, so their writes reach the stored row. On a plain instance the check fails and
        // the setters only fill the fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new stack is the shared one, with empty lists, so callers can read it before the first
        // write and store it under the id they look it up by.
        realmSet$id("DBSTACK_DEFAULT_ID");
        // Every list starts non-null and empty, so adding to or iterating a fresh stack needs no
        // null check.
        realmSet$news(new RealmList<>());
        realmSet$likes(new RealmList<>());
        realmSet$hots(new RealmList<>());
        realmSet$history(new RealmList<>());
        realmSet$postIdsForVisit(new RealmList<>());
    }

    /**
     * Each realmGet$/realmSet$ pair is what the proxy subclass overrides to read or write its row;
     * on a plain object they only touch the field.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList<DBString> realmGet$news() {
        return news;
    }

    @Override
    public RealmList<DBString> realmGet$likes() {
        return likes;
    }

    @Override
    public RealmList<DBString> realmGet$hots() {
        return hots;
    }

    @Override
    public RealmList<DBString> realmGet$history() {
        return history;
    }

    @Override
    public RealmList<DBString> realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$news(RealmList<DBString> news) {
        this.news = news;
    }

    @Override
    public void realmSet$likes(RealmList<DBString> likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$hots(RealmList<DBString> hots) {
        this.hots = hots;
    }

    @Override
    public void realmSet$history(RealmList<DBString> history) {
        this.history = history;
    }

    @Override
    public void realmSet$postIdsForVisit(RealmList<DBString> postIdsForVisit) {
        this.postIdsForVisit = postIdsForVisit;
    }
}
