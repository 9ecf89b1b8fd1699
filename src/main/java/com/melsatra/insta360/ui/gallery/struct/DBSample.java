package com.melsatra.insta360.ui.gallery.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiSample;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted copy of an ApiSample plus a local isValid flag; id is the primary key, so
 * storing a sample with an existing id targets the same row.
 */
public class DBSample extends RealmObject {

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
        this.isValid = isValid;
    }

    /**
     * Realm requires a public no-argument constructor to instantiate stored objects.
     */
    public DBSample() {
    }
}
