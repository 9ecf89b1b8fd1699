/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy. Realm's generated proxies
 * implement it; this stand-in stores the model objects themselves, so no class implements it
 * and the models' `instanceof RealmObjectProxy` guards stay false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
