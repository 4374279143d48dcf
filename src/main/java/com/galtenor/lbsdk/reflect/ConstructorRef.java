/*
 * Wraps a reflected constructor that RefClass binds to a static mirror field, and turns off access
 * checks as soon as it is wrapped.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Constructor;

/**
 * A constructor of a hidden class.
 */
public class ConstructorRef<T> {
    private Constructor<?> constructor;

    public ConstructorRef(Constructor<?> constructor) {
        this.constructor = constructor;
        constructor.setAccessible(true);
    }
}
