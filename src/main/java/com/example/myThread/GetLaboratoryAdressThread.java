/*
 * Fetches the laboratory address list from the server and sends it to a Handler. On success it
 * sends what 3 with the parsed list as a Serializable under "result". Otherwise it sends what 2
 * with an error text under the same key.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.map.LaboratoryListResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetLaboratoryAdressThread implements Runnable{
	private String address="";
	private String token;
	private Handler handler;
	public GetLaboratoryAdressThread(String address, String token,Handler handler)
	{			
		this.token=token;
		this.address=address;
		this.handler=handler;
		// Only tokens containing '+' are encoded, so the plus goes out as "%2B".
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}
	@Override
	public void run() {
		
		Message msg=handler.obtainMessage();
		// 2 is the failure code here; only the success branch switches it to 3.
		msg.what=2;
		try
		{
			ProxyService proxy=new ProxyService();
			ServiceResult r=proxy.GetLaboratoryAdress(address, token);
			if(r.getOk())
			{
				LaboratoryListResult data=new LaboratoryListResult(r.getStream());
				r.getStream().close();
				// The result text is compared with StringResult.OK even though the reply is a
				// LaboratoryListResult.
				if(!data.getResult().equals(StringResult.OK))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					Bundle bundle=new Bundle();
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what=3;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！"+r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "出现异常！"+ee.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
	}

}
