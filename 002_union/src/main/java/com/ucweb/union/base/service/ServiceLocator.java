package com.ucweb.union.base.service;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * One lazily created instance per class for the whole process. The classes keep their no-arg
 * constructors protected, so they are created through reflection.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Nothing to set up ahead: each instance is made on its first get.
     */
    public static void init() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> cls) {
        // The lock also covers creation, so two threads asking at once get the same instance.
        synchronized (services) {
            Object service = services.get(cls);
            if (service == null) {
                try {
                    // Needs a no-arg constructor. Any failure is rethrown unchecked and nothing is
                    // stored, so the next get tries again.
                    Constructor<T> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    service = constructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                services.put(cls, service);
            }
            return (T) service;
        }
    }
}
