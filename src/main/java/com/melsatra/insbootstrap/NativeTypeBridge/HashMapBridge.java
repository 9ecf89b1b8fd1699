/*
 * Passes a String-to-String HashMap around as a plain Object: one method creates it, and the
 * others cast it back to list keys, read a value or store a pair.
 */
package com.melsatra.insbootstrap.NativeTypeBridge;

import java.util.HashMap;

public class HashMapBridge {

	public static Object stringStringHashMapNew() {
		return new HashMap<String, String>();
	}

	public static String[] stringStringHashMapKeys(Object jobj) {
		// The cast checks only that the object is a HashMap; an object of any other type throws
		// ClassCastException.
		HashMap<String, String> hash = (HashMap<String, String>) jobj;
		return hash.keySet().toArray(new String[]{});
	}

	public static String stringStringHashMapGet(Object jobj, String key) {
		HashMap<String, String> hash = (HashMap<String, String>) jobj;
		return hash.get(key);
	}

	public static String stringStringHashMapPut(Object jobj, String key, String value) {
		HashMap<String, String> hash = (HashMap<String, String>) jobj;
		return hash.put(key, value);
	}
}
