package com.galtenor.lbsdk.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the method (or, with an empty name, the constructor) a MethodRef, StaticMethodRef or
 * ConstructorRef field of a mirror class binds to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RefMethod {
    String name();

    Class<?>[] params();
}
