/*
 * Upserts one account's server profile into the local Realm store, keyed by user id, with the
 * lookup and the write inside a single transaction.
 */
package com.melsatra.insta360one.model.account;

import com.melsatra.insta360one.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBUserInfo;
import com.melsatra.insta360one.util.Logger;

import io.realm.Realm;

public class DBAccountHelper {

    private static final Logger sLogger = Logger.getLogger(DBAccountHelper.class);

    /**
     * On any failure, an open transaction is rolled back before the exception is rethrown, so the
     * caller sees the error and no half-written row is left.
     */
    public static void dbAddOrUpdateUserInfo(Realm realm, ApiAccount apiAccount) {
        try {
            realm.beginTransaction();
            int userId = apiAccount.id;
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class)
                    .equalTo("userId", userId).findFirst();
            if (dbUserInfo == null) {
                // A missing row yields a new object built from the id, which copyToRealmOrUpdate
                // below then stores.
                dbUserInfo = new DBUserInfo(userId);
            }
            dbUserInfo.setApiAccount(apiAccount);
            realm.copyToRealmOrUpdate(dbUserInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            // The failure may have come before the transaction opened, so cancel only when one is
            // actually open.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

}
