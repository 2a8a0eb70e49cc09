/*
 * Extends ColumnEntity with one boolean, isAutoGenerate, read and written through its getter and
 * setter.
 */
package com.example.sqliteDb;

public class PrimaryKeyEntity extends ColumnEntity {
	private boolean isAutoGenerate;

	public boolean isAutoGenerate() {
		return isAutoGenerate;
	}

	public void setAutoGenerate(boolean isAutoGenerate) {
		this.isAutoGenerate = isAutoGenerate;
	}
}
