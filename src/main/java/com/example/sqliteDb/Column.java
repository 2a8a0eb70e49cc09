/*
 * Runtime-retained field annotation giving the database column a field maps to and that column's
 * default value, both empty when omitted.
 */
package com.example.sqliteDb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
	public String value() default "";		//映射数据库的列名称
	public String defaultValue() default "";//列默认值 
}
