/*
 * Persists one gallery sample as a Realm object. The first constructor copies every field of an
 * ApiSample and adds an isValid flag chosen by the caller, while the no-argument constructor lets
 * Realm build empty instances itself. The realmGet$ and realmSet$ methods read and write the
 * public fields directly, so both routes see the same state.
 */
package com.melsatra.insta360.ui.gallery.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiSample;

import io.realm.DBSampleRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBSample extends RealmObject implements DBSampleRealmProxyInterface {

    /**
     * Realm requires primary key values to be unique, so no two stored samples may share an id.
     */
    @PrimaryKey
    public int id;
    public String thumb;
    public String origin;
    public String app;
    public String create_time;
    public long create_timestamp;
    public String type;
    public int duration;
    public long size;

    /**
     * Not taken from the ApiSample: the caller decides it when building the object, and it is
     * stored alongside the copied fields.
     */
    public boolean isValid;

    /**
     * Copies each value and reference field by field, so the strings are shared with apiSample; a
     * null apiSample throws NullPointerException before any field is set.
     */
    public DBSample(ApiSample apiSample, boolean isValid) {
        this.id = apiSample.id;
        this.app = apiSample.app;
        this.create_time = apiSample.create_time;
        this.create_timestamp = apiSample.create_timestamp;
        this.thumb = apiSample.thumb;
        this.origin = apiSample.origin;
        this.type = apiSample.type;
        this.duration = apiSample.duration;
        this.size = apiSample.size;
        this.isValid = isValid;
    }

    /**
     * Realm needs a public no-argument constructor; fields keep Java defaults (0, null, false)
     * until set.
     */
    public DBSample() {
    }

    /**
     * Each getter returns its field exactly as stored, with no conversion or fallback for null
     * strings.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$origin() {
        return origin;
    }

    @Override
    public String realmGet$thumb() {
        return thumb;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$create_time() {
        return create_time;
    }

    @Override
    public long realmGet$create_timestamp() {
        return create_timestamp;
    }

    @Override
    public boolean realmGet$isValid() {
        return isValid;
    }

    @Override
    public String realmGet$app() {
        return app;
    }

    /**
     * Setters assign without any check, so null or range rules for these values must be kept by
     * the caller.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$origin(String origin) {
        this.origin = origin;
    }

    @Override
    public void realmSet$thumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$create_time(String create_time) {
        this.create_time = create_time;
    }

    @Override
    public void realmSet$create_timestamp(long create_timestamp) {
        this.create_timestamp = create_timestamp;
    }

    @Override
    public void realmSet$isValid(boolean isValid) {
        this.isValid = isValid;
    }

    @Override
    public void realmSet$app(String app) {
        this.app = app;
    }
}
