/*
 * Field annotation retained at runtime, carrying a value string and an isAutoGenerate flag that
 * defaults to false.
 */
package com.example.sqliteDb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
	String value() default "";

	boolean isAutoGenerate() default false;
}
