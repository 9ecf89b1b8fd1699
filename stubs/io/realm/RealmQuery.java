/*
 * Stand-in for Realm Java's RealmQuery: keeps the stored objects of one class whose fields
 * equal the given values.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final Map<String, Object> mConditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        mConditions.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> found = mRealm.find(mClass, mConditions);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // Results are a snapshot later writes leave unchanged, unlike Realm's self-updating
        // RealmResults.
        return new RealmResults<>(mRealm.find(mClass, mConditions));
    }
}
