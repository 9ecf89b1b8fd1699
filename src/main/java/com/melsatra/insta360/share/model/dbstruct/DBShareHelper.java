package com.melsatra.insta360.share.model.dbstruct;

import io.realm.Realm;

public class DBShareHelper {

    /**
     * Upserts by primary key, so adding the same MD5 twice leaves one row. If the transaction
     * fails, it is cancelled and null is returned.
     */
    public static DBShareInfo dbAddShareInfo(Realm realm, String fileMD5) {
        DBShareInfo dbShareInfo = new DBShareInfo();
        dbShareInfo.fileMd5 = fileMD5;
        try {
            realm.beginTransaction();
            dbShareInfo = realm.copyToRealmOrUpdate(dbShareInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
            dbShareInfo = null;
        }
        return dbShareInfo;
    }

    /**
     * Returns null when there is no match or the query throws; the result is a live Realm object
     * tied to the realm's thread.
     */
    public static DBShareInfo dbQueryShareInfo(Realm realm, String fileMD5) {
        DBShareInfo dbShareInfo = null;
        try {
            realm.beginTransaction();
            dbShareInfo = realm.where(DBShareInfo.class).
                    equalTo("fileMd5", fileMD5).
                    findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbShareInfo;
    }
}
