/*
 * Gives a message class its type and sub-type, which TypeProcessor requires. Default type 0 equals
 * MessageConstV2.TYPE_DATA.
 */
package com.galsanix.mockingbirds.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageType {
    int subType() default 1;

    int type() default 0;
}
