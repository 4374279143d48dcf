package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Method;

/**
 * A static method of a hidden class.
 */
public class StaticMethodRef<T> {
    private Method method;

    public StaticMethodRef(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    /**
     * Null args means no arguments. A failed call is printed and gives null.
     */
    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
