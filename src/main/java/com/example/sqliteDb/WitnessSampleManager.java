/*
 * Deletes WitnessSample rows, either one by Guid or every sample whose Guid no ImageInfo row uses
 * as its MaterialGuiD.
 */
package com.example.sqliteDb;

import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

public class WitnessSampleManager {
	public static final String TABLENAME = "WitnessSample";

	public static void removeNotImage(DataBase myHelper) {
		// Under SQL NOT IN rules, a single NULL MaterialGuiD in ImageInfo makes the test unknown
		// for every row, so nothing is deleted.
		final String sql = "delete from " + TABLENAME + " where Guid not in (select MaterialGuiD from ImageInfo)";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql);
	}

	public static void delete(DataBase myHelper, String guid) {
		final String sql = "delete from " + TABLENAME + " where Guid=?";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(guid) });
	}
}
