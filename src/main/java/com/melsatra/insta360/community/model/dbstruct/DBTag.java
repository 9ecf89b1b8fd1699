/*
 * Realm row for a tag, filled field by field from an ApiTag and read back through the realmGet$
 * accessors, for example by Tag's cache constructor. The primary key is the API's tag id, so
 * storing the same tag again targets the same row.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import io.realm.DBTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached tag, keyed by its id.
 */
public class DBTag extends RealmObject implements DBTagRealmProxyInterface {

    /**
     * Unique within the table, so two ApiTags with the same id map to one row.
     */
    @PrimaryKey
    public int id;
    public String value;
    public String initiator_type;
    public int initiator;
    public int user_count;
    public int post_count;
    public long createTime;
    public String location;
    /**
     * Boxed, so it can hold null; the other numeric fields are primitives and default to 0.
     */
    public Integer group;

    public DBTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Takes every field from info, which must not be null. The setters are used rather than the
     * fields so that a proxy instance writes through to its row.
     */
    public DBTag(ApiTag info) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(info.id);
        realmSet$value(info.value);
        realmSet$initiator_type(info.initiator_type);
        realmSet$initiator(info.initiator);
        realmSet$user_count(info.user_count);
        realmSet$post_count(info.post_count);
        realmSet$createTime(info.createTime);
        realmSet$location(info.location);
        realmSet$group(info.group);
    }

    /**
     * Plain field reads and writes here; a managed proxy overrides these to go to the database.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public String realmGet$initiator_type() {
        return initiator_type;
    }

    @Override
    public int realmGet$initiator() {
        return initiator;
    }

    @Override
    public int realmGet$user_count() {
        return user_count;
    }

    @Override
    public int realmGet$post_count() {
        return post_count;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public Integer realmGet$group() {
        return group;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public void realmSet$initiator_type(String initiator_type) {
        this.initiator_type = initiator_type;
    }

    @Override
    public void realmSet$initiator(int initiator) {
        this.initiator = initiator;
    }

    @Override
    public void realmSet$user_count(int user_count) {
        this.user_count = user_count;
    }

    @Override
    public void realmSet$post_count(int post_count) {
        this.post_count = post_count;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$group(Integer group) {
        this.group = group;
    }
}
