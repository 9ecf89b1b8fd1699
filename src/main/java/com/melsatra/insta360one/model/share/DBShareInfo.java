/*
 * Realm-stored record keyed by a file's MD5 string; as primary key, each fileMd5 is unique in its
 * table.
 */
package com.melsatra.insta360one.model.share;

import io.realm.DBShareInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBShareInfo extends RealmObject implements DBShareInfoRealmProxyInterface {

    @PrimaryKey
    public String fileMd5;

    /**
     * For a RealmObjectProxy instance, injects the Realm object context so the accessors below can
     * reach the managed object.
     */
    public DBShareInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$fileMd5() {
        return fileMd5;
    }

    @Override
    public void realmSet$fileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
