/*
 * Wraps one HashMap: typed put methods store boxed values, and typed getters return a value only
 * when its stored class matches, otherwise the default.
 */
package com.melsatra.extradata;

import java.io.Serializable;
import java.util.HashMap;

/**
 * String-keyed values of an extra-data object; a getter without a default returns 0, false or
 * null for a missing key.
 */
class ExtraBundle {
    private final HashMap<String, Object> mMap = new HashMap<>();

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        mMap.put(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * The type must match exactly: a value stored with putLong is a Long, so getInt returns the
     * default rather than narrowing it, and likewise putInt followed by getLong yields 0.
     */
    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * Unlike the scalar getters this casts without checking, so a value of another type throws
     * ClassCastException; a missing key returns null.
     */
    public int[] getIntArray(String key) {
        return (int[]) mMap.get(key);
    }

    public Serializable getSerializable(String key) {
        return (Serializable) mMap.get(key);
    }

    /**
     * True even when the stored value is null, which the getters then report as null or their
     * default.
     */
    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public void remove(String key) {
        mMap.remove(key);
    }

    public int size() {
        return mMap.size();
    }

    @Override
    public String toString() {
        // Lists only the keys, not the values.
        return "ExtraBundle" + mMap.keySet();
    }
}
