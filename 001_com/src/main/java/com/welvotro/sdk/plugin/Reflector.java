package com.welvotro.sdk.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>Reflection helper for static members of a wrapped class.</p>
 */
public final class Reflector {
    private Class clazz;

    /**
     * <p>wrapper constructor</p>
     *
     * @param wrapClass the class whose static members are accessed
     */
    public Reflector(Class wrapClass) {
        this.clazz = wrapClass;
    }

    /**
     * <p>Reads a declared static field, also a private one.</p>
     *
     * @param name field's name
     * @return the field's value, or null if it could not be read
     */
    public final Object getStaticField(String name) {
        Object value = null;
        try {
            // getDeclaredField sees only fields declared on this class, not inherited ones.
            // setAccessible makes private fields readable.
            Field field = this.clazz.getDeclaredField(name);
            field.setAccessible(true);
            // On an instance field, get(null) throws and the method returns null.
            value = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * <p>Invoke static method </p>
     *
     * @param methodName method's name
     * @param types      args' types
     * @param args       args' value
     * @return If has return value, return it. If no return value, return "void.class". If method not found, return null;
     */
    public final Object invokeStatic(String methodName, Class[] types, Object[] args) {
        Object result = null;
        try {
            // getMethod finds public methods only, including inherited ones, and types must match
            // the declared parameter types exactly.
            Method method = this.clazz.getMethod(methodName, types);
            result = method.invoke(null, args);
            // The void.class sentinel separates a void method from a failure, but a method that
            // returns null looks the same as a failure.
            if (void.class.equals(method.getReturnType())) {
                result = void.class;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
