/*
 * Realm record of a campaign tag received from the server. Realm uses the no-argument constructor,
 * and app code uses the converting one. Every write goes through a realmSet$ accessor, so a
 * managed proxy subclass can override the accessors and reach its stored row.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiCampaignTag;

import io.realm.DBCampaignTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached campaign tag, keyed by id. Every field is copied as is from ApiCampaignTag.
 */
public class DBCampaignTag extends RealmObject implements DBCampaignTagRealmProxyInterface {

    /**
     * Primary key, so no two stored tags share an id.
     */
    @PrimaryKey
    public int     id;
    public boolean enabled;
    public String  link;
    public String  tag;
    public String  text;
    public String  handle_type;

    /**
     * Sets no field, so id starts at 0, enabled at false and every string at null until Realm or a
     * caller fills them.
     */
    public DBCampaignTag() {
        // This is true only for a Realm proxy subclass, which needs its object context before any
        // accessor runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every server field with no checks. Null strings from the server are stored as null.
     */
    public DBCampaignTag(ApiCampaignTag info) {
        // The same injection must happen before the realmSet$ calls below touch a proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A null info throws NullPointerException on this first read.
        realmSet$link(info.link);
        realmSet$id(info.id);
        realmSet$tag(info.tag);
        realmSet$enabled(info.enabled);
        realmSet$text(info.text);
        realmSet$handle_type(info.handle_type);
    }

    /**
     * These accessors are plain field reads and writes on this class.
     */
    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public String realmGet$handle_type() {
        return handle_type;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$handle_type(String handle_type) {
        this.handle_type = handle_type;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
