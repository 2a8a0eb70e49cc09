/*
 * Sends one sample-status update through ProxyService and reports the outcome to a Handler, either
 * inline through execute or on another thread through run.
 */
package com.example.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.entitybase.DataPacket;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

public class UpdateStateRunnable implements Runnable {

	private String token;
	private String address;
	private String sampleGuid;
	private Handler handler;
	
	public UpdateStateRunnable(String akey,String apicAddress,String aguid,Handler myhandler) {
		sampleGuid = aguid;
		address = apicAddress;
		token = akey;
		handler = myhandler;
	}

	/**
	 * Posts a message with the given what code and the text under the bundle key result; with no
	 * handler the call does nothing.
	 */
	private void Notify(String adata,int mycode){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = mycode;
			Bundle data = new Bundle();
			data.putString("result", adata);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public String execute(){
		String info = "";
		try {
			ProxyService ps = new com.example.proxy.ProxyService();
			ServiceResult sr = ps.UpdateSampleAuditStatus(address,token, sampleGuid);
			if(sr.getOk()){
				info = DataPacket.ReadString(sr.getStream());
				sr.getStream().close();
				
				// A successful call with an empty body posts no message; each failure path below
				// posts, all with code 21.
				if(!"".equals(info) && info != null)
					this.Notify(info,21);
			}else{
				info = "连接服务器失败！错误码：" + sr.getCode();
				this.Notify(info,21);
			}
		} catch (Exception e) {
			 e.printStackTrace();
			 info = "连接服务器异常！"+ e.getMessage();
			 this.Notify(info,21);
		}
		return info;
	}
	
	@Override
	public void run() {
		this.execute();
	}

}
