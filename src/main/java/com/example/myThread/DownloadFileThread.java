/*
 * Downloads one file over HTTP into a tmp folder on external storage and reports the saved path or
 * an error to a Handler. run delegates to Down, which builds the URL from the server address, the
 * "/Tmp/" segment, the path and the file name. Down then streams the body to disk in 1 KB chunks
 * and sends what 1 with the full path under FULLPATH. Errors go through sendError as what 0 under
 * "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileThread implements Runnable{
	/**
	 * Bundle key under which the saved file's absolute path is sent.
	 */
	public static String FULLPATH="FullPath";
	public static String FOLDER="/tmp/";
	private String address="";//地址
	private String path;//文件附件
	private String fileName;
	private Handler handler;
	public DownloadFileThread(String address, String path,String fileName,Handler handler)
	{
		// Backslashes become forward slashes so a path such as "a\\b" yields the URL segment
		// "a/b".
		this.path=path.replace('\\', '/');//斜杠处理
		this.address=address;//地址
		this.fileName=fileName;//文件名
		this.handler=handler;
	}
	@Override
	public void run() {
		// Down already catches URL and IO errors itself, so this catch only receives unchecked
		// exceptions.
		try {
			Down();
		} catch (Exception ee) {
	         //如果发生什么问题，把异常的信息传给主线程，显示出来
	         ee.printStackTrace();
	         sendError(ee);
		}
	}
	
	public void Down() {
		try {
			// When external storage is not mounted nothing is downloaded and no message is sent.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 存储卡先判断
			{
				//下载http地址
				String u=address+"/Tmp/"+path;
				if(u.endsWith("/"))
				{
					u=u+fileName;
				}
				else//文件夹要加斜杠
				{
					u=u+"/"+fileName;
				}
				Log.i("文件下载地址",u);
				HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
				conn.setConnectTimeout(5000);// 设置超时间为5秒
				conn.connect();//链接
				// 取得文件大小
				conn.getContentLength();
				// 取得链接的inputstream
				InputStream is = conn.getInputStream();
				// 下载的文件
				String sdpath=Environment.getExternalStorageDirectory()+FOLDER;
				File file=new File(sdpath);
				if(!file.exists())
				{
					file.mkdir();
				}
				// 设置好下载的路径
				String fileFullPath=sdpath+fileName;
				File f =new File(fileFullPath);	
				// Canonical paths resolve ".." segments, so a name like "../x" lands outside the
				// tmp folder, fails this prefix test and is rejected with an IOException before
				// any file is created.
				if(!f.getCanonicalPath().startsWith(file.getCanonicalPath()+File.separator))
				{
					is.close();
					throw new IOException("文件名无效："+fileName);
				}
				FileOutputStream fos=new FileOutputStream(f);			
				int count=0;
				byte[] buf =new byte[1024];
				while(true){
					// 读入信息
					int numread=is.read(buf);				
					count+=numread;				
					// read returns -1 at end of stream; the success message is sent here, before
					// the streams are closed below.
					if(numread<=0){
						Bundle bundle=new Bundle();
				        bundle.putString(FULLPATH,fileFullPath);
				        Message msg=handler.obtainMessage();
				        msg.what=1;//成功标志
				        msg.setData(bundle);
				        handler.sendMessage(msg);	
						break;
					}
					//写到数据源里
					fos.write(buf,0,numread);
				}
				//关闭
				fos.close();
				is.close();
			}
		} catch (MalformedURLException e) {
			// IO and URL errors are handled here rather than in run(); the handler gets an error
			// message.
			e.printStackTrace();
			sendError(e);
		} catch (IOException e) {
			e.printStackTrace();
			sendError(e);
		}
	}

	/**
	 * Shared error reporter used by run and Down: what 0 with the exception message appended to a
	 * fixed prefix under "result".
	 */
	private void sendError(Exception e) {
		Bundle bundle=new Bundle();
		bundle.putString("result", "出现异常："+e.getMessage());
		Message msg=handler.obtainMessage();
		msg.what=0;//错误标志
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
