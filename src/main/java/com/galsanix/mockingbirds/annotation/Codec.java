/*
 * Marks a message type with the CodecBuilder.AbstractCodec subclass to use for it, kept at runtime
 * so it can be read by reflection.
 */
package com.galsanix.mockingbirds.annotation;

import com.galsanix.mockingbirds.protocol.CodecBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Codec {
    Class<? extends CodecBuilder.AbstractCodec> value();
}
