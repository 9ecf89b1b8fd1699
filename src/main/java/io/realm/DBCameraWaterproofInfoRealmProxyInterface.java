/*
 * Declares the Realm accessor pairs for the DBCameraWaterproofInfo model's two String fields,
 * serial and waterproofOffset.
 */
package io.realm;

public interface DBCameraWaterproofInfoRealmProxyInterface {
    public String realmGet$serial();
    public void realmSet$serial(String value);
    public String realmGet$waterproofOffset();
    public void realmSet$waterproofOffset(String value);
}
