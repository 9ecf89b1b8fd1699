/*
 * Reads and writes Realm records: share records keyed by file MD5 and gallery samples keyed by
 * integer id. Every method begins a transaction on the caller's Realm, runs its query or write,
 * and commits. Exceptions are printed and swallowed, so callers get null, an empty list or no
 * change rather than an error. The writing methods cancel a still-open transaction when they fail.
 */
package com.melsatra.insta360one.util;

import com.melsatra.insta360one.model.share.DBShareInfo;
import com.melsatra.insta360one.ui.gallery.struct.DBSample;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class AirDBHelper {

    private static final Logger sLogger = Logger.getLogger(AirDBHelper.class);

    /**
     * Must be called on the Realm's own thread; if anything throws after beginTransaction, the
     * transaction is cancelled and null is returned.
     */
    public static DBShareInfo dbAddShareInfo(Realm realm, String fileMd5) {
        DBShareInfo dbShareInfo = null;

        try {
            dbShareInfo = new DBShareInfo();
            // The MD5 is set on an unmanaged object outside the transaction, so only the copy into
            // Realm needs one.
            dbShareInfo.realmSet$fileMd5(fileMd5);
            // 事务
            realm.beginTransaction();
            // The managed object returned by copyToRealmOrUpdate replaces the local one, so the
            // caller gets the stored instance, not the detached one.
            dbShareInfo = realm.copyToRealmOrUpdate(dbShareInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
            dbShareInfo = null;
        }

        return dbShareInfo;
    }

    public static DBShareInfo dbQueryShareInfo(Realm realm, String fileMd5) {
        DBShareInfo dbShareInfo = null;

        try {
            // 事务
            realm.beginTransaction();
            // findFirst gives null when no record has this MD5, and the caller sees null exactly
            // as if the query had failed.
            dbShareInfo = realm.where(DBShareInfo.class).equalTo("fileMd5", fileMd5).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is a managed object, so it is only usable on the thread and Realm instance
        // passed in.
        return dbShareInfo;
    }

    public static void setDBSampleValid(Realm realm, int sampleId, boolean isValid) {
        try {
            realm.beginTransaction();
            DBSample dbSample = realm.where(DBSample.class).equalTo("id", sampleId).findFirst();
            // An unknown id is skipped, and the empty transaction still commits without error.
            if (dbSample != null) dbSample.realmSet$isValid(isValid);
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
            // The same as the update above: a missing id deletes nothing and the commit still
            // happens.
            if (dbSample != null) dbSample.deleteFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * All samples are written in one transaction, so one failure aborts every write and the
     * transaction is cancelled.
     */
    public static void addDBSamples(Realm realm, RealmList<DBSample> dbSamples) {
        try {
            realm.beginTransaction();
            for (DBSample dbSample : dbSamples) {
                // Each incoming sample is matched by id. A stored match has its fields overwritten
                // from the incoming object, and an unmatched sample is inserted as a new record.
                DBSample temp = realm.where(DBSample.class).equalTo("id", dbSample.realmGet$id()).findFirst();
                if (temp != null) {
                    temp.realmSet$size(dbSample.realmGet$size());
                    temp.realmSet$duration(dbSample.realmGet$duration());
                    temp.realmSet$app(dbSample.realmGet$app());
                    temp.realmSet$type(dbSample.realmGet$type());
                    temp.realmSet$origin(dbSample.realmGet$origin());
                    temp.realmSet$thumb(dbSample.realmGet$thumb());
                    temp.realmSet$create_timestamp(dbSample.realmGet$create_timestamp());
                    temp.realmSet$create_time(dbSample.realmGet$create_time());
                    temp.realmSet$size(dbSample.realmGet$size());
                    realm.copyToRealmOrUpdate(temp);
                } else {
                    // The incoming object is copied in, so the caller's list entries stay
                    // unmanaged.
                    realm.copyToRealmOrUpdate(dbSample);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    public static RealmList<DBSample> queryDBSamples(Realm realm) {
        // The list is created unmanaged, so it is returned empty when the query throws.
        RealmList<DBSample> savedSamples = new RealmList<>();
        try {
            realm.beginTransaction();
            RealmResults<DBSample> realmResults = realm.where(DBSample.class).findAll();
            // The list holds managed results, tied to this Realm instance, not detached copies.
            if (realmResults != null) savedSamples.addAll(realmResults);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedSamples;
    }
}
