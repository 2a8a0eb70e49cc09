/*
 * Binds one entity field, found by reflection, to a column name and a default value. getValue
 * reads that field from an entity. setValue copies the matching column of a Cursor's current row
 * into the field, picking the Cursor getter from the field's declared type. setField must be
 * called before either, since both use field directly.
 */
package com.example.sqliteDb;

import android.database.Cursor;

import java.lang.reflect.Field;

public class ColumnEntity
{
	private Field field;//字段
	private String columnName;//列名
	private String defaultValue;//默认值

	/**
	 * Returns null both for a null entity and when reflection fails, so a null result does not by
	 * itself mean the field holds null.
	 */
	public Object getValue(Object entity)
	{
		if(null != entity)
		{
			try
			{
				field.setAccessible(true);
				return field.get(entity);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void setValue(Object entity, Cursor cursor) throws Exception
	{
		// Field types outside the branches below leave the field unchanged.
		Class<?> fieldType = field.getType();
		try
		{
			int columnIndex = cursor.getColumnIndex(columnName);
			// getColumnIndex gives -1 when the cursor lacks the column, and the field then keeps
			// its current value.
			if(columnIndex != -1)
			{
				field.setAccessible(true);
				if(fieldType == int.class || fieldType == Integer.class)
				{
					field.set(entity, cursor.getInt(columnIndex));
				}
				else if(fieldType == char.class || fieldType == String.class)
				{
					field.set(entity, cursor.getString(columnIndex));
				}
				else if(fieldType == long.class || fieldType == Long.class)
				{
					field.set(entity, cursor.getLong(columnIndex));
				}
				else if(fieldType == float.class || fieldType == Float.class)
				{
					field.set(entity, cursor.getFloat(columnIndex));
				}
				else if(fieldType == double.class || fieldType == Double.class)
				{
					field.set(entity, cursor.getDouble(columnIndex));
				}
			}
		}
		catch(Exception e)
		{
			// Rethrows the same exception, so callers see reflection and cursor failures
			// unchanged.
			throw e;
		}
	}

	public void setField(Field field)
	{
		this.field = field;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defValue)
	{
		this.defaultValue = defValue;
	}
}
