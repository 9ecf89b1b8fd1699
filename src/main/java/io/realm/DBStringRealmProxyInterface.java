/*
 * Declares the Realm accessors for DBString's one String field, value. DBAccount and DBStack use
 * DBString as the element type of their ID lists.
 */
package io.realm;

public interface DBStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
