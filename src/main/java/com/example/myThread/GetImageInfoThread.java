/*
 * Loads the local image records for a guid, attaches a 200 by 200 thumbnail to each and sends them
 * to a Handler. The flow matches GetImageInfoExThread but takes no material type and computes no
 * distance. Records reach doWork through ImageInfoManager.select, and the Images list is sent as
 * what 1 under "AttachFileInfo" only when select returns true.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.database.DataBase;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.util.ArrayList;

public class GetImageInfoThread implements Runnable{
	private Handler handler;
	private DataBase db;
	private String guid;
	private ArrayList<ImageInfo> Images;
	
	public GetImageInfoThread(DataBase myHelper, String guid, Handler handler)
	{
		this.handler = handler;
		this.guid = guid;
		this.db = myHelper;
		Images = new ArrayList<ImageInfo>();
	}

	@Override
	public void run() {
		boolean r = ImageInfoManager.select(db, guid, new ImageInfoManager.IHandle() {

			@Override
			public boolean doWork(ImageInfo imageInfo) {
				boolean z = false;
				// The record is added before decoding, so a failed thumbnail still leaves it in
				// the list.
				Images.add(imageInfo);
				try
				{
					// decodeFile loads the full-size bitmap before extractThumbnail scales it to
					// 200 by 200, which is where an OutOfMemoryError can arise.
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
