package com.xiaoleilu.hutool;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for hutool 2.x's root-package Singleton (that line is not served): one per class. */
public final class Singleton {
    private static final Map<Class<?>, Object> sPool = new HashMap<>();

    private Singleton() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> clazz) {
        Object obj = sPool.get(clazz);
        if (obj == null) {
            try {
                obj = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("can't make " + clazz.getName(), e);
            }
            sPool.put(clazz, obj);
        }
        return (T) obj;
    }
}
