/*
 * Stand-in for Realm Java's RealmModel: the type of every object a Realm stores.
 */
package io.realm;

public interface RealmModel {
}
