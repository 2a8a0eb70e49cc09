/*
 * generate replaces the Id of the IdGenerator row named PhotoImageId with a fresh random UUID,
 * then reads it back through getId. getId alone returns the current value without changing it.
 */
package com.example.sqliteDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

import java.util.UUID;

public class IdGenerator {
	public static String generate(DataBase myHelper){
		SQLiteDatabase db=myHelper.getWritableDatabase();
		
		// The row named PhotoImageId must already exist, since this only updates it.
		db.execSQL("update IdGenerator set Id='"+UUID.randomUUID().toString()+"' where Name='PhotoImageId'");
		return getId(myHelper);
	}
	public static String getId(DataBase myHelper)
	{
		SQLiteDatabase db=myHelper.getReadableDatabase();
		Cursor cursor= db.query("IdGenerator", new String[]{"Id"}, "Name='PhotoImageId'", null, null, null, null);
		int idColumn = cursor.getColumnIndex("Id");	
		cursor.moveToFirst();
		String Id= cursor.getString(idColumn);
		cursor.close();
		return Id;
	}
}
