/*
 * Binds a field to one integer message key; TypeProcessor writes and reads the field's value under
 * that key.
 */
package com.galsanix.mockingbirds.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageKey {
    int value() default 1;
}
