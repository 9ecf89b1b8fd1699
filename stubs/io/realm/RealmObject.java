/*
 * Stand-in for Realm Java's RealmObject, the base class of the stored models. An object is
 * managed once a Realm holds it; deleteFromRealm removes it from that Realm.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        // Unlike Realm, its fields stay readable after deletion.
        realm.delete(this);
    }
}
