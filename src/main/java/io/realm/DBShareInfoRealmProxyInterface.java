/*
 * Declares the Realm accessor pair for the DBShareInfo model's single field, fileMd5, held as a
 * String.
 */
package io.realm;

public interface DBShareInfoRealmProxyInterface {
    public String realmGet$fileMd5();
    public void realmSet$fileMd5(String value);
}
