/*
 * Stand-in for Realm Java 3.x (io.realm.Realm), whose native core does not load here. Each
 * configuration (its file's name in the files folder of the app Realm.init was given, where Realm
 * keeps its files) has one store in memory holding the objects of each model class. Writes
 * need a transaction, one at a time; cancelTransaction undoes the transaction's writes.
 * copyToRealmOrUpdate stores a copy of the object and of the objects it links, and an object whose
 * @PrimaryKey value is already stored replaces that object's fields instead of adding another.
 * Only the members this project calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<String, Realm> sRealms = new HashMap<>();
    private static RealmConfiguration sDefaultConfiguration;
    private static File sDirectory;

    private final Map<Class<?>, List<Object>> mTables = new HashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();
    /** Each table's objects, and each stored object's field values and list contents, as the transaction began. */
    private Map<Class<?>, List<Object>> mTablesBefore;
    private final Map<Object, Object[]> mValuesBefore = new IdentityHashMap<>();

    private Realm() {
    }

    public static synchronized void init(Context context) {
        sDirectory = context.getFilesDir();
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(sDefaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // One shared object per path serves every thread and needs no close(), unlike Realm, which
        // hands each thread its own reference-counted instance and throws when one is used from
        // another thread.
        Realm realm = sRealms.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm();
            sRealms.put(configuration.getPath(), realm);
        }
        return realm;
    }

    static synchronized File directory() {
        if (sDirectory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return sDirectory;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mWriteLock.lock();
        synchronized (this) {
            mTablesBefore = new HashMap<>();
            mValuesBefore.clear();
            for (Map.Entry<Class<?>, List<Object>> table : mTables.entrySet()) {
                mTablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object object : table.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size() * 2];
                    for (int i = 0; i < fields.size(); i++) {
                        values[i] = read(fields.get(i), object);
                        values[fields.size() + i] = values[i] instanceof RealmList ? new ArrayList<>((RealmList<?>) values[i]) : null;
                    }
                    mValuesBefore.put(object, values);
                }
            }
        }
    }

    /**
     * Only the lock is released and nothing is written to the path's file, which Realm would
     * persist on commit, so stored objects last only while the process runs.
     */
    public void commitTransaction() {
        checkInTransaction();
        mWriteLock.unlock();
    }

    public boolean isInTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    @SuppressWarnings("unchecked")
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            mTables.clear();
            mTables.putAll(mTablesBefore);
            for (Map.Entry<Object, Object[]> stored : mValuesBefore.entrySet()) {
                List<Field> fields = fields(stored.getKey().getClass());
                Object[] values = stored.getValue();
                try {
                    for (int i = 0; i < fields.size(); i++) {
                        fields.get(i).set(stored.getKey(), values[i]);
                        if (values[i] instanceof RealmList) {
                            ((RealmList<Object>) values[i]).clear();
                            ((RealmList<Object>) values[i]).addAll((List<Object>) values[fields.size() + i]);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (stored.getKey() instanceof RealmObject) {
                    ((RealmObject) stored.getKey()).realm = this;
                }
            }
        }
        mWriteLock.unlock();
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        synchronized (this) {
            return copy(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    synchronized <E> List<E> find(Class<E> clazz, Map<String, Object> conditions) {
        List<E> found = new ArrayList<>();
        for (Object object : table(clazz)) {
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                // An unknown field name throws here only when the table holds objects, unlike
                // Realm, which rejects it already in equalTo.
                matches &= Objects.equals(read(field(clazz, condition.getKey()), object), condition.getValue());
            }
            if (matches) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<Object> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                break;
            }
        }
        object.realm = null;
    }

    private void checkInTransaction() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = mTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(clazz, table);
        }
        return table;
    }

    /**
     * Stores object (and what it links) unless this Realm already holds it; done maps each
     * object met so far to its stored copy.
     */
    @SuppressWarnings("unchecked")
    private <E> E copy(E object, Map<Object, Object> done) {
        if (object instanceof RealmObject && ((RealmObject) object).realm == this) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<?> clazz = object.getClass();
        Object target = null;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = read(field, object);
                for (Object stored : table(clazz)) {
                    if (Objects.equals(read(field, stored), key)) {
                        target = stored;
                    }
                }
            }
        }
        boolean isNew = target == null;
        try {
            if (isNew) {
                target = clazz.getDeclaredConstructor().newInstance();
            }
            done.put(object, target);
            for (Field field : fields(clazz)) {
                Object value = field.get(object);
                if (value instanceof RealmModel) {
                    value = copy(value, done);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(element instanceof RealmModel ? copy(element, done) : element);
                    }
                    value = list;
                }
                field.set(target, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + clazz.getName(), e);
        }
        if (isNew) {
            table(clazz).add(target);
            if (target instanceof RealmObject) {
                ((RealmObject) target).realm = this;
            }
        }
        return (E) target;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
