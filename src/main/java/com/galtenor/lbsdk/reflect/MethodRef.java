package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Method;

/**
 * An instance method of a hidden class.
 */
public class MethodRef<T> {
    private Method method;

    public MethodRef(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    /**
     * Null args means no arguments. A failed call is printed and gives null.
     */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
