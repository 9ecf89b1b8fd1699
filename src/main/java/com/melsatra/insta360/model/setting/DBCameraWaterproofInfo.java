/*
 * Realm record that stores a waterproof offset string for each camera, keyed by the camera's
 * serial. The realmGet$ and realmSet$ methods implement Realm's proxy interface by reading and
 * writing the public fields directly.
 */
package com.melsatra.insta360.model.setting;

import io.realm.DBCameraWaterproofInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBCameraWaterproofInfo extends RealmObject implements DBCameraWaterproofInfoRealmProxyInterface {

    /**
     * As the primary key, serial must be unique across these records.
     */
    @PrimaryKey
    public String serial;
    public String waterproofOffset;

    public DBCameraWaterproofInfo(String serial) {
        this.serial = serial;
    }
    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public DBCameraWaterproofInfo() {
    }

    @Override
    public String realmGet$serial() {
        return serial;
    }

    @Override
    public String realmGet$waterproofOffset() {
        return waterproofOffset;
    }

    @Override
    public void realmSet$serial(String serial) {
        this.serial = serial;
    }

    @Override
    public void realmSet$waterproofOffset(String waterproofOffset) {
        this.waterproofOffset = waterproofOffset;
    }
}
