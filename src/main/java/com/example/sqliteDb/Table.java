/*
 * Annotation for classes and other types, retained at runtime, with one optional string value.
 */
package com.example.sqliteDb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String value() default "";
}
