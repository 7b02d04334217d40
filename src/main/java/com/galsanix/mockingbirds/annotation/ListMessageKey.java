/*
 * Maps a list field onto a run of consecutive integer message keys for TypeProcessor.
 */
package com.galsanix.mockingbirds.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ListMessageKey {

    int start() default 1;

    // -1 leaves the run open-ended, so every key from start upward matches.
    int num() default -1;

    Class<?> elemType() default Object.class;
}
