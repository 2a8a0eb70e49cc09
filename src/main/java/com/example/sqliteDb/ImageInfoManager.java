/*
 * Stores and reads photo records in the ImageInfo table and their owner links in ImageInfoOwner,
 * each static method opening the database from the given DataBase helper. Owner lists travel as
 * comma-separated strings: insertImageInfoOwner splits one into a row per owner, selectOwnerGuid
 * joins them back, and the owner-filtered queries expand one into an IN list through getInSql and
 * getInArgs. Reads pass each row to a caller's callback, IWorker for AttachmentInfo or IHandle for
 * ImageInfo, and an IHandle can stop the scan by returning false. A photo row and its owner links
 * are deleted by separate calls.
 */
package com.example.sqliteDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.classes.AttachmentInfo;
import com.example.database.DataBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoManager {

	public static final String TABLENAME = "ImageInfo";

	/**
	 * Callback that receives each row read by select(DataBase,String,IWorker) as a filled
	 * AttachmentInfo.
	 */
	public interface IWorker {
		public void doWork(AttachmentInfo data);
	}

	/**
	 * Per-row callback for the ImageInfo queries; returning false stops selectExecute from reading
	 * further rows and becomes the query's result.
	 */
	public interface IHandle {
		public boolean doWork(ImageInfo data);
	}

	/**
	 * Writes an AttachmentInfo as a new row; TakePerson and IsSend come from the arguments, not
	 * from the attachment.
	 */
	public static void insert(DataBase myHelper, AttachmentInfo atacinfo,
			String takePerson, int isSend) {
		final String sql = "insert into "
				+ TABLENAME
				+ "(Guid,TakePerson,MaterialGuiD,ImagePath,IsSend,Latitude,Longitude,TakeTime,Sequence,Type) values(?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		// String.valueOf turns each value into text, so a null object is stored as the text null;
		// Sequence and Type are bound as given.
		writer.execSQL(sql, new Object[] { String.valueOf(atacinfo.getId()),
				String.valueOf(takePerson),
				String.valueOf(atacinfo.getSampleGuid()),
				String.valueOf(atacinfo.getFileName()), String.valueOf(isSend),
				String.valueOf(atacinfo.getLatitude()),
				String.valueOf(atacinfo.getLongitude()),
				String.valueOf(atacinfo.getPhotoDate()), atacinfo.getIndex(),
				atacinfo.getGType() });
	}

	public static SQLiteDatabase insert(DataBase myHelper, ImageInfo data) {

		String sql = "insert into "
				+ TABLENAME
				+ "(Guid,TakePerson,MaterialType,MaterialGuiD,Work,ImagePath,IsSend,Latitude,Longitude,TakeTime,Md5,OwnerGuid,DataGuid,Type,PosAddress,PosTime) ";
		// TakeTime is not bound from data: SQLite fills it with the current UTC time, so the 15
		// placeholders take the 15 values below in this order.
		sql += " values(?,?,?,?,?,?,?,?,?,datetime('now'),?,?,?,?,?,?)";
		Log.i("SQL", sql);

		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(data.getGuid()),
				String.valueOf(data.getTakePerson()),
				String.valueOf(data.getMaterialType()),
				String.valueOf(data.getMaterialGuiD()),
				String.valueOf(data.getWork()),
				String.valueOf(data.getImagePath()), data.getIsSend(),
				String.valueOf(data.getLatitude()),
				String.valueOf(data.getLongitude()),
				String.valueOf(data.getMd5()),
				String.valueOf(data.getOwnerGuid()),
				String.valueOf(data.getDataGuid()), data.getType(),
				String.valueOf(data.getPosAddress()),
				String.valueOf(data.getPosTime()) });
		// The open writable database is handed back to the caller.
		return writer;
	}

	public static void insertImageInfoOwner(DataBase myHelper,
			String imageInfoGuid, String ownerGuid) {
		String sql = "insert into ImageInfoOwner(ImageInfoGuid,OwnerGuid) values(?,?)";
		// One link row is written per comma-separated part, so "a,b" gives two rows; split drops
		// trailing empty parts, so "a," gives one.
		String ss[] = ownerGuid.split(",");

		for (String s : ss) {
			Log.i("SQL", sql);

			SQLiteDatabase writer = myHelper.getWritableDatabase();
			writer.execSQL(sql,
					new Object[] { String.valueOf(imageInfoGuid), s });
		}
	}

	public static void updateIsSend(DataBase myHelper, String id, int isSend) {
		final String sql = "update " + TABLENAME + " set IsSend = " + isSend
				+ " where Guid =? and IsSend = 0";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(id) });
	}

	public static void updateIsChecked(DataBase myHelper, String id,
			int isChecked) {
		final String sql = "update " + TABLENAME + " set IsChecked = "
				+ isChecked + " where Guid =?";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(id) });
	}

	public static void select(DataBase myHelper, String materialGuiD, IWorker w) {
		final String getPathSql = "select * from " + TABLENAME
				+ " where MaterialGuiD=?";
		SQLiteDatabase reader = myHelper.getReadableDatabase();
		Cursor c = reader.rawQuery(getPathSql,
				new String[] { String.valueOf(materialGuiD) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AttachmentInfo ainfo = new AttachmentInfo();
				ainfo.setId(c.getString(c.getColumnIndex("Guid")));
				ainfo.setSampleGuid(c.getString(c
						.getColumnIndex("MaterialGuiD")));

				ainfo.setSampleWorkPart(c.getString(c.getColumnIndex("Work")));
				ainfo.setIndex(c.getInt(c.getColumnIndex("Sequence")));
				ainfo.setFileName(c.getString(c.getColumnIndex("ImagePath")));
				ainfo.setPhotoDate(c.getString(c.getColumnIndex("TakeTime")));

				// Latitude and longitude are read as text and parsed; a NULL or non-numeric value
				// makes parseDouble throw and ends the scan before the cursor is closed.
				ainfo.setLatitude(Double.parseDouble(c.getString(c
						.getColumnIndex("Latitude"))));
				ainfo.setLongitude(Double.parseDouble(c.getString(c
						.getColumnIndex("Longitude"))));

				ainfo.setStatus(c.getInt(c.getColumnIndex("IsSend")));
				ainfo.setGType(c.getInt(c.getColumnIndex("Type")));
				// Every attachment read here is flagged as saved.
				ainfo.setSaved(true);

				ainfo.setPosAddress(c.getString(c.getColumnIndex("PosAddress")));
				ainfo.setPosTime(c.getString(c.getColumnIndex("PosTime")));

				w.doWork(ainfo);
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Builds an ImageInfo from the cursor's current row by column name, so the query must return
	 * all these columns, as the select * queries here do.
	 */
	private static ImageInfo CreateImageInfo(Cursor c) {
		ImageInfo ainfo = new ImageInfo();
		ainfo.setGuid(c.getString(c.getColumnIndex("Guid")));
		ainfo.setTakePerson(c.getString(c.getColumnIndex("TakePerson")));
		ainfo.setMaterialType(c.getString(c.getColumnIndex("MaterialType")));
		ainfo.setMaterialGuiD(c.getString(c.getColumnIndex("MaterialGuiD")));
		ainfo.setWork(c.getString(c.getColumnIndex("Work")));
		ainfo.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
		ainfo.setIsSend(c.getInt(c.getColumnIndex("IsSend")));
		ainfo.setLatitude(Double.parseDouble(c.getString(c
				.getColumnIndex("Latitude"))));
		ainfo.setLongitude(Double.parseDouble(c.getString(c
				.getColumnIndex("Longitude"))));
		ainfo.setTakeTime(c.getString(c.getColumnIndex("TakeTime")));
		ainfo.setMd5(c.getString(c.getColumnIndex("Md5")));
		ainfo.setOwnerGuid(c.getString(c.getColumnIndex("OwnerGuid")));
		// Only a stored 1 counts as checked; 0 or any other value reads as false.
		if (c.getInt(c.getColumnIndex("IsChecked")) == 1) {
			ainfo.setIsChecked(true);
		} else {
			ainfo.setIsChecked(false);
		}
		ainfo.setDataGuid(c.getString(c.getColumnIndex("DataGuid")));
		ainfo.setType(c.getInt(c.getColumnIndex("Type")));

		ainfo.setPosAddress(c.getString(c.getColumnIndex("PosAddress")));
		ainfo.setPosTime(c.getString(c.getColumnIndex("PosTime")));
		return ainfo;
	}

	/**
	 * Returns one placeholder per comma-separated owner, e.g. "a,b,c" gives "?,?,?", to fill the
	 * IN list.
	 */
	private static String getInSql(String ownerGuid) {
		StringBuffer result = new StringBuffer();
		String[] ss = ownerGuid.split(",");
		for (String s : ss) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append("?");
		}
		return result.toString();
	}

	/**
	 * 绑定参数：首个值在前，其后为逗号分隔的OwnerGuid列表
	 */
	private static String[] getInArgs(String first, String ownerGuid) {
		// Splits the same way as getInSql so placeholder and argument counts match; ("P", "a,b")
		// gives ["P", "a", "b"], with MaterialType first as the queries expect.
		String[] ss = ownerGuid.split(",");
		String[] args = new String[ss.length + 1];
		args[0] = String.valueOf(first);
		System.arraycopy(ss, 0, args, 1, ss.length);
		return args;
	}

	/**
	 * 根据图片主键获取关联的OwnerGuid，多个以逗号分隔
	 */
	public static String selectOwnerGuid(DataBase myHelper, String imageInfoGuid) {
		String getPathSql = "select OwnerGuid from ImageInfoOwner where ImageInfoGuid=?";
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase reader = myHelper.getReadableDatabase();
		Cursor c = reader.rawQuery(getPathSql,
				new String[] { String.valueOf(imageInfoGuid) });
		// Joins owners with commas, the form insertImageInfoOwner splits; with no link rows the
		// result is an empty string.
		if (c.getCount() > 0) {
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(c.getString(c.getColumnIndex("OwnerGuid")));
				i++;
				c.moveToNext();
			}

		}
		c.close();
		return sb.toString();
	}

	public static boolean select(DataBase myHelper, String ownerGuid,
			String materialType, IHandle w) {
		String getPathSql = "select * from ImageInfo where MaterialType=? and Guid in "
				+ "(select ImageInfoGuid from ImageInfoOwner where OwnerGuid in (%s))";
		// Only placeholders go into the SQL text; the owner values themselves are bound as
		// arguments.
		getPathSql = String.format(getPathSql, getInSql(ownerGuid));
		return selectExecute(myHelper, getPathSql,
				getInArgs(materialType, ownerGuid), w);
	}

	/**
	 * 根据OwnerGuid删除某种类型的图片
	 */
	public static void delete(DataBase myHelper, String ownerGuid,
			String materialType) {
		final String sql = "delete from ImageInfo where MaterialType=? and "
				+ "Guid in (select ImageInfoGuid from ImageInfoOwner where OwnerGuid in (%s))";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		// Only ImageInfo rows are removed; their ImageInfoOwner link rows stay.
		writer.execSQL(String.format(sql, getInSql(ownerGuid)),
				getInArgs(materialType, ownerGuid));
	}

	/**
	 * 根据OwnerGuid获取其下全部图片列表
	 */
	public static boolean select(DataBase myHelper, String ownerGuid,
			IHandle w) {
		// Matches the OwnerGuid column of ImageInfo itself rather than the link table, and takes a
		// single owner.
		String getPathSql = "select * from ImageInfo where OwnerGuid=?";
		return selectExecute(myHelper, getPathSql,
				new String[] { String.valueOf(ownerGuid) }, w);
	}

	private static boolean selectExecute(DataBase myHelper, final String sql,
			String[] args, IHandle w) {
		Log.i("SQL", sql);
		// Starts true so a query with no rows reports true.
		boolean result = true;
		SQLiteDatabase reader = myHelper.getReadableDatabase();
		Cursor c = reader.rawQuery(sql, args);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ImageInfo ainfo = CreateImageInfo(c);
				// The latest handler result is kept and returned, so false means the scan was cut
				// short.
				result = w.doWork(ainfo);
				if (!result) {
					break;
				}
				c.moveToNext();
			}
		}
		c.close();
		return result;
	}

	/**
	 * 根据物产取某种类型未上传图片
	 */
	public static boolean select(DataBase myHelper, String ownerGuid,
			String materialType, int isChecked, IHandle w) {
		String getPathSql = "select * from ImageInfo where MaterialType=? and IsSend=0 and IsChecked=%d"
				+ " and Guid in (select ImageInfoGuid from ImageInfoOwner where OwnerGuid in (%s))";
		// Arguments fill the format in order: isChecked into %d, then the placeholder list into
		// %s.
		getPathSql = String.format(getPathSql, isChecked,
				getInSql(ownerGuid));
		return selectExecute(myHelper, getPathSql,
				getInArgs(materialType, ownerGuid), w);
	}

	/**
	 * 根据物产取未上传图片
	 */
	public static boolean select(DataBase myHelper, final String ownerGuid,
			int isChecked, IHandle w) {
		String getPathSql = "select * from ImageInfo where OwnerGuid=? and IsSend=0 and IsChecked=%d";
		getPathSql = String.format(getPathSql, isChecked);
		return selectExecute(myHelper, getPathSql,
				new String[] { String.valueOf(ownerGuid) }, w);
	}

	/**
	 * 根据图片主键删除图片
	 */
	public static void delete(DataBase myHelper, String id) {
		final String sql = "delete from " + TABLENAME + " where Guid =?";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(id) });
	}

	/**
	 * Removes the link rows only; delete(DataBase,String) must be called separately for the photo
	 * row.
	 */
	public static void deleteImageInfoOwner(DataBase myHelper, String id) {
		final String sql = "delete from ImageInfoOwner where ImageInfoGuid =?";
		SQLiteDatabase writer = myHelper.getWritableDatabase();
		writer.execSQL(sql, new Object[] { String.valueOf(id) });
	}

	/**
	 * 删除本地不存在的照片记录
	 */
	public static void removeFileNotExist(DataBase myHelper) {
		// Column order matters: index 0 is Guid and index 2 is ImagePath in the loop below.
		final String sql = "select Guid,MaterialGuiD,ImagePath from " + TABLENAME;
		SQLiteDatabase dbr = myHelper.getReadableDatabase();
		Cursor c = dbr.rawQuery(sql, null);
		if (c.getCount() > 0) {
			// Guids of missing files are collected during the scan and removed in one statement
			// after it.
			List<String> deleteList = new ArrayList<String>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				File f = new File(c.getString(2));
				if (!f.exists()) {
					deleteList.add(c.getString(0));
				}
				c.moveToNext();
			}
			if (deleteList.size() > 0) {
				String deleteStr = "";
				for (String s : deleteList) {
					deleteStr += ",'" + s + "'";
				}
				// Each Guid is prefixed with a comma and quoted, so ids x and y build ",'x','y'"
				// and dropping the first character leaves "'x','y'".
				deleteStr = deleteStr.substring(1, deleteStr.length());

				final String deleteSql = "delete from " + TABLENAME
						+ " where Guid in (" + deleteStr + ")";

				dbr.execSQL(deleteSql);

			}
		}
		c.close();
	}

	/**
	 * 获取图片点位已拍图片数量
	 */
	public static int queryPositionPicCount(DataBase myHelper, String positionGuid) {
		SQLiteDatabase reader = myHelper.getReadableDatabase();
		// Counts the point's photos by the row count of a Guid-only query on MaterialGuiD.
		Cursor cursor = reader.query(TABLENAME, new String[] { "Guid" }, "MaterialGuiD=?", new String[] { positionGuid }, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * 获取图片点位已上传图片数量
	 */
	public static int queryPositionPicUploadCount(DataBase myHelper, String positionGuid) {
		SQLiteDatabase reader = myHelper.getReadableDatabase();
		// Like queryPositionPicCount but only rows with IsSend = 1; rows with any other IsSend
		// value are not counted.
		Cursor cursor = reader.query(TABLENAME, new String[] { "Guid" }, "MaterialGuiD=? and IsSend=1", new String[] { positionGuid }, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

}
