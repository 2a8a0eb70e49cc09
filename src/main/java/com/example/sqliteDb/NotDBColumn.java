/*
 * Field annotation with no members, retained at runtime so reflection can detect it.
 */
package com.example.sqliteDb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NotDBColumn {
}
