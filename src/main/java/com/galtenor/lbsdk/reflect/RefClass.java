package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds the static MethodRef, StaticMethodRef, ConstructorRef and FieldRef fields of a mirror
 * class to the members of the real class their RefMethod / RefField annotations name. A member
 * that cannot be found leaves its field null.
 */
public class RefClass {

    /**
     * Returns the real class, or null when it does not exist on this platform.
     */
    public static Class load(Class mirror, String realName) {
        try {
            return load(mirror, Class.forName(realName));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class load(Class mirror, Class real) {
        for (Field field : mirror.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object ref = null;
                Class<?> type = field.getType();
                if (type == FieldRef.class && field.isAnnotationPresent(RefField.class)) {
                    ref = new FieldRef<Object>(findField(real, field.getAnnotation(RefField.class).name()));
                } else if (field.isAnnotationPresent(RefMethod.class)) {
                    RefMethod refMethod = field.getAnnotation(RefMethod.class);
                    if (type == MethodRef.class) {
                        ref = new MethodRef<Object>(findMethod(real, refMethod.name(), refMethod.params()));
                    } else if (type == StaticMethodRef.class) {
                        ref = new StaticMethodRef<Object>(findMethod(real, refMethod.name(), refMethod.params()));
                    } else if (type == ConstructorRef.class) {
                        ref = new ConstructorRef<Object>(real.getDeclaredConstructor(refMethod.params()));
                    }
                }
                if (ref != null) {
                    field.setAccessible(true);
                    field.set(null, ref);
                }
            } catch (Exception e) {
                // member absent on this platform: the field stays null
            }
        }
        return real;
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] params) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
