/*
 * Fetches one full-size picture on a worker thread and posts the outcome to the given Handler,
 * whose own thread receives it. run asks ProxyService for the image by address, MD5, extension and
 * path, decodes the returned stream into a Bitmap and sends it under "result" with what 1. A
 * failed request or any exception is sent with what 0 and text under "error", a key that differs
 * from the "result" key most other threads in this package use for failure text.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

public class GetLargePictureThread  implements Runnable{
	// 定义向UI线程发送消息的Handler对象
	private Handler handler;
	private String path;
	private String md5;
	private String fileExtName="";
	private String pictrueAddress = "";
	// 构造器，设置图片地址、路径、MD5、扩展名和Handler
	public GetLargePictureThread(String pictrueAddress,String path,String md5,String fileExtName, Handler handler) {
		this.path = path;
		this.pictrueAddress = pictrueAddress;
		this.handler = handler;
		this.md5 = md5;
		this.fileExtName = fileExtName;
	}

	// 执行的线程的方法
	@Override
	public void run() {
		// Obtained before the try so that every branch, including the catch, sends through this
		// one message.
		Message msg = handler.obtainMessage();
		try
		{
            ProxyService proxy = new ProxyService();
            ServiceResult r = proxy.GetBitmap(pictrueAddress,this.md5,this.fileExtName,path);
            if(r.getOk())
            {
            	Bitmap bitmap = BitmapFactory.decodeStream(r.getStream());
            	r.getStream().close();
            	
                Bundle bundle = new Bundle();
            	bundle.putParcelable("result", bitmap);
            	msg.setData(bundle);
            	msg.what = 1;
            	handler.sendMessage(msg);
            }
            else
            {
            	Bundle bundle = new Bundle();
            	// The proxy's status code is appended, so a code of 404 makes the text end in
            	// "404".
            	bundle.putString("error", "连接服务器失败！" + r.getCode());
            	msg.what = 0;
            	msg.setData(bundle);
            	handler.sendMessage(msg);
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Log.e rejects a null message, so the message is passed through String.valueOf
			// to keep an exception without one from throwing again inside this catch.
			Log.e("GetProjectServer", String.valueOf(e.getMessage()));
			Bundle bundle = new Bundle();
        	bundle.putString("error", "出现异常！" + e.getMessage());
        	msg.what = 0;
        	msg.setData(bundle);
        	handler.sendMessage(msg);
		}
	}
}
