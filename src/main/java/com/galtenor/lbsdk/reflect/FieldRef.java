package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Field;

/**
 * A field of a hidden class.
 */
public class FieldRef<T> {
    private Field field;

    public FieldRef(Field field) {
        this.field = field;
        field.setAccessible(true);
    }

    /**
     * A failed read is printed and gives null.
     */
    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
