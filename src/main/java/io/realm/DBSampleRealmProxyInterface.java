/*
 * Declares Realm accessor pairs for the DBSample model. It holds an int id, String type, origin,
 * thumb and app fields, a long size, an int duration, two creation-time fields and a boolean
 * isValid flag.
 */
package io.realm;

public interface DBSampleRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$origin();
    public void realmSet$origin(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    public long realmGet$size();
    public void realmSet$size(long value);
    public int realmGet$duration();
    public void realmSet$duration(int value);
    /**
     * create_time is a String and create_timestamp is a long, stored as separate fields with
     * separate setters. Keeping the two in step is up to the caller.
     */
    public String realmGet$create_time();
    public void realmSet$create_time(String value);
    public long realmGet$create_timestamp();
    public void realmSet$create_timestamp(long value);
    /**
     * isValid here is a stored boolean field reached through realmGet$isValid. It is not a check
     * of whether the Realm object is still usable.
     */
    public boolean realmGet$isValid();
    public void realmSet$isValid(boolean value);
    public String realmGet$app();
    public void realmSet$app(String value);
}
