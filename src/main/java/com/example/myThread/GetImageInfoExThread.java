/*
 * Loads local image records for a guid and material type from SQLite. For each record it builds a
 * 200 by 200 thumbnail and, when a lab list is given, the distance to the nearest lab.
 * ImageInfoManager.select passes records to doWork, and select's boolean result decides whether
 * the collected Images list is sent as what 1 under "AttachFileInfo".
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.classes.CalDistanceResult;
import com.example.database.DataBase;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.util.ArrayList;

public class GetImageInfoExThread implements Runnable{
	private Handler handler;
	private DataBase db;
	private String guid;
	private String materialType;
	/**
	 * Filled from inside the callback; a record is added before its thumbnail is made, so it stays
	 * in the list even if thumbnail creation fails.
	 */
	private ArrayList<ImageInfo> Images;
	private LaboratoryList labList;
	private MapHelper map;

	public GetImageInfoExThread(DataBase myHelper, String guid, String materialType, LaboratoryList labList, MapHelper map, Handler handler)
	{
		this.handler = handler;
		this.guid = guid;
		this.materialType = materialType;
		this.db = myHelper;
		this.labList = labList;
		this.map = map;
		Images = new ArrayList<ImageInfo>();
	}
	@Override
	public void run() {
		boolean r = ImageInfoManager.select(db, guid, materialType, new ImageInfoManager.IHandle() {

			@Override
			public boolean doWork(ImageInfo imageInfo) {
				// With no lab list the record's distance is left untouched.
				if (labList != null) {
					CalDistanceResult cal = UtilTool.GetMinDistance(map,
							imageInfo.getLongitude(), imageInfo.getLatitude(),
							labList);
					// The nearest distance is rounded up to a whole number, e.g. 12.1 becomes 13.
					imageInfo.setDistance((int) Math.ceil(cal.getDistance()));
				}	
				Images.add(imageInfo);
				boolean z = false;
				try
				{
					Bitmap btmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageInfo.getImagePath()), 200, 200);
					imageInfo.setThumbnail(btmp);
					z = true;
				}	
				//内存溢出异常处理
				catch(OutOfMemoryError ee)
				{
					ee.printStackTrace();
					Log.e("GetImageInfoThread", String.valueOf(ee.getMessage()));
			        Message msg= handler.obtainMessage();
			        Bundle bundle=new Bundle();
	                bundle.putString("error", "出现异常！"+ee.getMessage());
	                msg.what = 0;
	                msg.setData(bundle);
	                handler.sendMessage(msg);
				}
				return z;
			}
		});
        // When select returns false no list is sent, apart from any error already reported by the
        // callback.
        if(r)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("AttachFileInfo", Images);
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
