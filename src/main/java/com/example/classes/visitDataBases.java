/*
 * Runs as a Runnable, usually on a worker thread, and brings the ImageInfo and WitnessSample
 * tables into line with the image files on disk. It then loads the matching ImageInfo rows into
 * Thumbnail objects and appends them to the shared ThumbnailList. Both steps use the dbr handle,
 * which is opened here if the caller passed null. When loading is done, a message with what=0 goes
 * to the handler so its thread can use the filled list. An out-of-memory toast is also posted
 * through that handler.
 */
package com.example.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.database.DataBase;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从SqliteDatebase中获取数据
 *
 */
public class visitDataBases implements Runnable {
	private Context context = null;
	private DataBase db = null;
	private SQLiteDatabase dbr;
	/**
	 * Reference point for distance; when null or empty, no distance is computed for any thumbnail.
	 */
	private String BaiduPoint;
	private UserInfo user;
	/**
	 * Chooses the query: false lists every row taken by the current user, true lists only unsent
	 * rows of witnessSampleGuids.
	 */
	private boolean fromTakePictrue;
	private String witnessSampleGuids;
	private MapHelper map;
	/**
	 * Receives one Thumbnail per selected row; it is only appended to, never cleared here.
	 */
	private ThumbnailList Thumbnails;

	private Handler handler = null;

	public visitDataBases(Context context, DataBase db, SQLiteDatabase dbr,
			String BaiduPoint, UserInfo user, boolean fromTakePictrue,
			String witnessSampleGuids, MapHelper map,
			ThumbnailList Thumbnails, Handler handler) {
		this.context = context;
		this.db = db;
		this.dbr = dbr;
		this.handler = handler;
		this.BaiduPoint = BaiduPoint;
		this.user = user;
		this.fromTakePictrue = fromTakePictrue;
		this.witnessSampleGuids = witnessSampleGuids;
		this.map = map;
		this.Thumbnails = Thumbnails;
	}

	/**
	 * All database and decoding work runs on whatever thread executes this Runnable.
	 */
	public void run() {
		getPictureInfoFormDB();

	}


	/**
	 * 从数据库中获取照片信息
	 */
	private void getPictureInfoFormDB() {
		//判断是否删除了照片，如果删除了照片，删除对应的ImageInfo记录，如果对应的WitnessSample没有一条ImageInfo则删除该WitnessSample记录
		String getPathSql = "select Guid,MaterialGuiD,ImagePath from ImageInfo";
		// The lazily opened handle is kept in dbr and also runs the delete statements below.
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		Cursor c_path = dbr.rawQuery(getPathSql, null);
		List<String> delete = new ArrayList<String>();
		List<String> notDelete = new ArrayList<String>();

		// A row whose file exists keeps its MaterialGuiD in notDelete, and a row whose file is
		// missing puts its Guid in delete. For example, (g1,m1,exists), (g2,m1,missing),
		// (g3,m2,missing) give delete=[g2,g3] and notDelete=[m1].
		if (c_path.getCount() > 0) {
			c_path.moveToFirst();
			while (c_path.isAfterLast() == false) {
				if (new File(c_path.getString(2)).exists()) {
					if (notDelete.contains(c_path.getString(1)) == false) {
						notDelete.add(c_path.getString(1));
					}
				} else {
					if (delete.contains(c_path.getString(0)) == false) {
						delete.add(c_path.getString(0));
					}
				}
				c_path.moveToNext();
			}
			String deleteStr = "", notDeleteStr = "";
			if (delete.size() > 0) {
				for (String d : delete) {
					deleteStr += ",'" + d + "'";
				}
				// Drops the leading comma, so ",'a','b'" becomes "'a','b'".
				deleteStr = deleteStr.substring(1, deleteStr.length());
				String deleteSql = "delete from ImageInfo where Guid in ("
						+ deleteStr + ")";
				Log.i("deleteSql", deleteSql);
				dbr.execSQL(deleteSql);
			}
			if (notDelete.size() > 0) {
				for (String noD : notDelete) {
					notDeleteStr += ",'" + noD + "'";
				}
				notDeleteStr = notDeleteStr.substring(1,
						notDeleteStr.length());
			}
			// WitnessSample rows whose Guid is not the MaterialGuiD of any image still on disk are
			// removed; in the example above, only m1 survives.
			String Sql = "delete from WitnessSample where Guid not in ("
					+ notDeleteStr + ")";
			Log.i("deleteWitnessSample", Sql);
			dbr.execSQL(Sql);
		}
		c_path.close();

		String sql = "";
		String[] sqlArgs;
		// The cleanup above runs before this query, so rows for deleted files are not loaded.
		if (!fromTakePictrue) {
			sql = "select * from ImageInfo where TakePerson=? order by IsSend,MaterialGuiD,Sequence";
			sqlArgs = new String[] { String.valueOf(user.getUserName()) };
		} else {
			sql = "select * from ImageInfo where MaterialGuiD=? and IsSend = 0";
			sqlArgs = new String[] { String.valueOf(witnessSampleGuids) };
		}
		Log.i("sql", sql);
		Cursor c = dbr.rawQuery(sql, sqlArgs);

		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				String path = c.getString(c.getColumnIndex("ImagePath"));
				Bitmap btmp = null;
				// Scales to 150x150. On OutOfMemoryError btmp stays null and the row is still
				// added; the toast is posted because Toast must be shown on the handler's looper
				// thread.
				try {
					btmp = ThumbnailUtils.extractThumbnail(BitmapFactory
							.decodeFile(path), 150, 150);
				} catch (OutOfMemoryError e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "图片太大或者内存不足，程序无法继续运行，请重启程序！",
									Toast.LENGTH_LONG).show();
						}
					});
				}
				String str_state;
				// IsSend 0 means unsent and pre-checked; any other value means sent and unchecked.
				int int_state = c.getInt(c.getColumnIndex("IsSend"));
				if (int_state == 0)
					str_state = "未发送";
				else
					str_state = "已发送";

				boolean isCheck = true;
				if (int_state == 0)
					isCheck = true;
				else
					isCheck = false;

				String work = c.getString(c.getColumnIndex("Work"));
				Thumbnail t = new Thumbnail();
				t.setImage(btmp);
				t.setIsCheck(isCheck);
				t.setUniqueName(work);
				t.getAttach().setId(c.getString(c.getColumnIndex("Guid")));
				t
						.getAttach()
						.setSampleGuid(
								c.getString(c.getColumnIndex("MaterialGuiD")));
				t.getAttach().setSampleWorkPart(work);
				t.getAttach().setIndex(c.getInt(c.getColumnIndex("Sequence")));
				t.getAttach().setFileName(path);
				t
						.getAttach()
						.setPhotoDate(
								c.getString(c.getColumnIndex("TakeTime")));
				// Coordinates are stored as text and parsed; a non-numeric value makes
				// Double.parseDouble throw NumberFormatException.
				t
						.getAttach()
						.setLatitude(
								Double.parseDouble(c.getString(c
										.getColumnIndex("Latitude"))));
				t
						.getAttach()
						.setLongitude(
								Double.parseDouble(c.getString(c
										.getColumnIndex("Longitude"))));
				t.getAttach().setGType(2);
				t.getAttach().setSaved(true);
				t
						.getAttach()
						.setMaterialType(
								c.getString(c.getColumnIndex("MaterialType")));
				t
						.getAttach()
						.setPosAddress(
								c.getString(c.getColumnIndex("PosAddress")));
				t.getAttach()
						.setPosTime(c.getString(c.getColumnIndex("PosTime")));

				// The minimum distance is rounded up to a whole number, so 12.3 becomes 13; the
				// state is set in both branches.
				if (BaiduPoint != null && !"".equals(BaiduPoint)) {
					t.setDistance((int) Math.ceil(UtilTool.GetMinDistance(map,
							t.getAttach().getLongitude(), t.getAttach()
									.getLatitude(), BaiduPoint).getDistance()));
					t.setState(str_state);
				} else {
					t.setState(str_state);
				}
				Thumbnails.GetDats().add(t);
				c.moveToNext();

			}

		}
		c.close();

		// Sent only after both cursors are closed, so the receiver sees the complete list.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
