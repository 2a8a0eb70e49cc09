/*
 * Fetches the attachment list for a GUID and then each attachment's thumbnail, posting them all to
 * the Handler in one message. run calls GetPictureInfos, parses the stream through Deserialize
 * and, if the result is OK, requests a thumbnail per entry from the picture address. Each
 * successful thumbnail adds its Bitmap and its AttachFileInfo to two parallel lists, sent under
 * "datalist" and "AttachFileInfo" with what 1. A non-OK result, a failed request or an exception
 * is sent as text under "error" with what 0.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.classes.AttachFileInfo;
import com.example.classes.AttachFileInfoResult;
import com.example.classes.MyFunction;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class GetPictureInfosThread implements Runnable {
	private String token;
	private Handler handler;
	private String address = "";
	private String pictrueAddress = "";
	private String guid;
	
	public GetPictureInfosThread(String address, String pictrueAddress, String token, String guid, Handler handler) {
		this.token = token;
		this.address = address;
		this.pictrueAddress = pictrueAddress;
		this.handler = handler;
		this.guid = guid;
		
		// A token containing "+" is encoded so the server does not read it as a space; other
		// tokens stay unchanged.
		if(this.token.indexOf("+") != -1) this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetPictureInfos(address, token,this.guid);
			if (r.getOk()) {
				AttachFileInfoResult data = this.Deserialize(r.getStream());
				r.getStream().close();
				if(data.getResult().equals(AttachFileInfoResult.OK))
				{
					ArrayList<Bitmap> bList = new ArrayList<Bitmap>();
					ArrayList attachFileInfoList = new ArrayList();
					//获取每张图片
					for(AttachFileInfo a : data.getData().GetDats())
					{
						// r is reused for each thumbnail request, and failed ones are skipped
						// without a message, so for 5 entries with 2 failures the lists carry 3
						// bitmaps and the 3 matching infos at the same indexes.
						r = proxy.GetThumbBitmap(pictrueAddress,a.getMD5(),a.getFileExtName(),a.getPath());
						if(r != null && r.getOk())
			            {
			            	Bitmap bitmap = BitmapFactory.decodeStream(r.getStream());
			            	bList.add(bitmap);
			            	attachFileInfoList.add(a);
			            }
						r.close();
					}
					Bundle b = new Bundle();
					b.putParcelableArrayList("datalist", bList);
					b.putParcelableArrayList("AttachFileInfo", attachFileInfoList); 
					msg.setData(b);
					msg.what = 1;
					handler.sendMessage(msg);
					
				}
				else
				{
					msg.what = 0;
					Bundle bundle = new Bundle();
	            	bundle.putString("error",  data.getResult());
	            	msg.setData(bundle);
	            	handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("error", "连接服务器失败！" + r.getCode());
				msg.what = 0;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GetPictureInfosThread", String.valueOf(e.getMessage()));
			Bundle bundle = new Bundle();
			bundle.putString("error", "出现异常！" + e.getMessage());
			msg.what = 0;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Reads the whole stream into a string with MyFunction.ReadString and lets
	 * AttachFileInfoResult parse it; read and parse errors propagate to run's catch, which reports
	 * them under "error".
	 */
	public AttachFileInfoResult Deserialize(InputStream in) throws XmlPullParserException, IOException
	{
		AttachFileInfoResult result = new AttachFileInfoResult();
		String xml = MyFunction.ReadString(in);
		result.Deserialize(xml);
		return result;
	}
}
