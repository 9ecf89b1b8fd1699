/*
 * Realm-stored copy of a sample item from the API, built field by field from an ApiSample plus a
 * validity flag that the caller supplies.
 */
package com.melsatra.insta360one.ui.gallery.struct;

import com.melsatra.insta360one.model.api.airresult.struct.ApiSample;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBSample extends RealmObject {
    /**
     * Realm treats id as the unique key of each stored sample.
     */
    @PrimaryKey
    public int id;
    public String app;
    public String create_time;
    public long create_timestamp;
    public String thumb;
    public String origin;
    public String type;
    public int duration;
    public long size;
    public boolean isValid;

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
        // isValid is not taken from ApiSample; only the caller's argument decides it.
        this.isValid = isValid;
    }

    /**
     * Realm needs this public no-argument constructor to create instances when it reads rows back.
     */
    public DBSample() {
    }
}
