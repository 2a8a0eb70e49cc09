/*
 * Makes sure the tip file named by AppData.Tip exists under the external-storage Tip folder. If
 * the file is missing, it is fetched through GetTipsInvoker and stored as the server config, then
 * written to disk after old files are cleared. If it is present, the config reads it. Nothing
 * happens when Tip is null.
 */
package com.example.myThread;

import android.os.Environment;
import android.util.Log;

import com.example.classes.AppData;
import com.example.classes.GetTipsInvoker;

import java.io.File;

/**
 * 获取并创建字典文件
 *
 */
public class GetTipsThread extends Thread {

	private AppData ad;

	public GetTipsThread(AppData ad)
	{
		this.ad=ad;		 
	}
	
	@Override
	public void run() {
		if(ad.Tip != null)
		{
			checkTipFile(ad.Tip);
		}
	}
	
	private void checkTipFile(String tipFileName)
	{
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tip";
		File dire=new File(path);
		if(!dire.exists() || !dire.isDirectory())
		{
			dire.mkdirs();
		}
		// With a Tip of "a.dat", this is the storage root plus "/Tip/a.dat".
		String fileName=path+"/"+tipFileName;   // 字典文件名
		File file=new File(fileName);
		
		if(!file.exists())     //不存在 即取服务器获取同时更新本地
		{
			// The invoker is called with an empty token string.
			GetTipsInvoker invoker=new GetTipsInvoker(ad.getAddress(),"",path,fileName,tipFileName);
			ad.setServerConfig(invoker.Invok());
			if(ad.getServerConfig(false)!=null)
			{
				// Clearing runs before the save, so the new file is not removed along with the old
				// ones.
				ad.getServerConfig(false).deleteAllFile(dire);  //删除过期的
				ad.getServerConfig(false).saveFile(file);  //保存新的
			}
			else
			{
				Log.i("GetTipsThread-GetTipsInvoker", "is null");
			}
		}
		else
		{
			ad.getServerConfig(true).readFile();  //读本地文件
		}
	}

}
