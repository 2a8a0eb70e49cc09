/*
 * Fetches the device list from the server and sends it to a Handler. MyFunction.getDevices turns
 * the reply into an array whose element 0 is a success flag and whose element 1 is either the
 * error text or the device list. Success sends what 1 with the list wrapped as the single element
 * of "datalist". Failures send what 0 with a text under "error", not "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.Device;
import com.example.classes.MyFunction;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetDevicesThread implements Runnable{
	private String address="";
	private String token;
	private Handler handler;
	public GetDevicesThread(String address,String token,Handler handler)
	{			
		this.token=token;
		this.address=address;
		this.handler=handler;
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}
	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		try
		{
			ProxyService proxy=new ProxyService();
			// The device argument is the fixed string "3,6" for every caller.
			ServiceResult r=proxy.GetDevices(address, token,"3,6");
			
			if(r.getOk())
			{
				Object[] rst=MyFunction.getDevices(r.getStream());
				r.getStream().close();
				// rst[0] is unboxed here, so a null flag would throw and be reported by the catch
				// below.
				if(!(Boolean)rst[0])
				{
					Bundle bundle=new Bundle();
			        bundle.putString("error", rst[1].toString());
			        msg.what=0;
			        msg.setData(bundle);
			        handler.sendMessage(msg);
				}
				else
				{
					List<Device> getList=new ArrayList<Device>();
					getList=(List<Device>) rst[1];
					// The device list is wrapped as element 0 of a raw ArrayList; the handler
					// unwraps it from "datalist".
					ArrayList list=new ArrayList();
					list.add(getList);
					Bundle bundle=new Bundle();
					bundle.putParcelableArrayList("datalist", list);
					msg.setData(bundle);
					msg.what=1;//成功标志
					handler.sendMessage(msg);
				}
				
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("error", "连接服务器失败！"+r.getCode());
				msg.what=0;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();

			Bundle bundle=new Bundle();
			bundle.putString("error", "出现异常！"+ee.getMessage());
			msg.what=0;
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
	}

}
