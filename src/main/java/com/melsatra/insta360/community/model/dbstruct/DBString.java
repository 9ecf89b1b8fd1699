/*
 * Wraps one string in a RealmObject so that it can be an element of a RealmList<DBString>. With no
 * primary key, equal values are stored as separate rows.
 */
package com.melsatra.insta360.community.model.dbstruct;

import io.realm.DBStringRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached string, so that a RealmList can hold post, notification and search ids.
 */
public class DBString extends RealmObject implements DBStringRealmProxyInterface {

    public String value;

    public DBString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Used when wrapping an id; the no-argument constructor is the one Realm needs to build
     * proxies.
     */
    public DBString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
