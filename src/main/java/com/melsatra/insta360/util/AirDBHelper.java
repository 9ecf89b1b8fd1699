/*
 * Wraps Realm reads and writes for gallery sample records keyed by id and for camera waterproof
 * records keyed by serial. Each call works on the Realm the caller passes in and opens and ends
 * its own transaction, so the caller owns the Realm and must not already be inside a transaction.
 * Exceptions are swallowed. Setters and removers leave the data as it was, and the queries fall
 * back to an empty list or null.
 */
package com.melsatra.insta360.util;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.setting.DBCameraWaterproofInfo;
import com.melsatra.insta360.ui.gallery.struct.DBSample;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class AirDBHelper {

    private static final Logger sLogger = Logger.getLogger(AirDBHelper.class);

    /**
     * Every helper here opens a write transaction on the given Realm; on an exception the stack is
     * printed and the transaction is not committed; the writing helpers cancel it.
     */
    public static void setDBSampleValid(Realm realm, int sampleId, boolean isValid) {
        try {
            realm.beginTransaction();
            // Looks up the record by its id field; a missing record is skipped and the empty
            // transaction is still committed.
            DBSample dbSample = realm.where(DBSample.class).equalTo("id", sampleId).findFirst();
            if (dbSample != null) {
                dbSample.realmSet$isValid(isValid);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    public static void removeDBSample(Realm realm, int sampleId) {
        try {
            realm.beginTransaction();
            DBSample dbSample = realm.where(DBSample.class).equalTo("id", sampleId).findFirst();
            if (dbSample != null) {
                // Deletes the managed object in place; an unknown id changes nothing.
                dbSample.deleteFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Upserts the whole batch inside one transaction, so either all of it commits or, on any
     * exception, none of it does.
     */
    public static void addDBSamples(Realm realm, RealmList<DBSample> dbSamples) {
        try {
            realm.beginTransaction();

            for (DBSample dbSample : dbSamples) {
                // For an existing id, fields are overwritten in place from the incoming object,
                // and fields not copied here, such as isValid, keep their stored value. For a new
                // id, the incoming object is inserted as a whole.
                DBSample targetSample = realm.where(DBSample.class).equalTo("id", dbSample.realmGet$id()).findFirst();
                if (targetSample != null) {
                    targetSample.realmSet$size(dbSample.realmGet$size());
                    targetSample.realmSet$duration(dbSample.realmGet$duration());
                    targetSample.realmSet$app(dbSample.realmGet$app());
                    targetSample.realmSet$type(dbSample.realmGet$type());
                    targetSample.realmSet$origin(dbSample.realmGet$origin());
                    targetSample.realmSet$thumb(dbSample.realmGet$thumb());
                    targetSample.realmSet$create_timestamp(dbSample.realmGet$create_timestamp());
                    targetSample.realmSet$create_time(dbSample.realmGet$create_time());
                    targetSample.realmSet$size(dbSample.realmGet$size());
                    realm.copyToRealmOrUpdate(targetSample);
                } else {
                    realm.copyToRealmOrUpdate(dbSample);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Returns an unmanaged RealmList filled with managed results, so its elements stay tied to
     * this Realm and its thread. The list is returned even when an exception was caught.
     */
    public static RealmList<DBSample> queryDBSamples(Realm realm) {
        RealmList<DBSample> dbSamples = new RealmList<>();
        try {
            realm.beginTransaction();

            RealmResults<DBSample> dbSampleRealmResults = realm.where(DBSample.class).findAll();
            if (dbSampleRealmResults != null) {
                dbSamples.addAll((dbSampleRealmResults));
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbSamples;
    }

    /**
     * Returns null when no record has this serial or when the lookup fails.
     */
    public static String dbQueryCameraWaterproofOffset(Realm realm, String serial) {
        String result = null;
        try {
            realm.beginTransaction();
            DBCameraWaterproofInfo dbCameraWaterproofInfo = realm.where(DBCameraWaterproofInfo.class)
                    .equalTo("serial", serial).findFirst();
            if (dbCameraWaterproofInfo != null) {
                result = dbCameraWaterproofInfo.realmGet$waterproofOffset();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upserts by serial: creates a record when none exists, sets the offset, and
     * copyToRealmOrUpdate either stores the new object or writes over the existing one.
     */
    public static void dbAddCameraWaterproofInfo(Realm realm, String serial, String waterproofOffset) {
        try {
            realm.beginTransaction();
            DBCameraWaterproofInfo dbCameraWaterproofInfo = realm.where(DBCameraWaterproofInfo.class)
                    .equalTo("serial", serial).findFirst();
            if (dbCameraWaterproofInfo == null) {
                dbCameraWaterproofInfo = new DBCameraWaterproofInfo(serial);
            }
            dbCameraWaterproofInfo.realmSet$waterproofOffset(waterproofOffset);
            realm.copyToRealmOrUpdate(dbCameraWaterproofInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

}
