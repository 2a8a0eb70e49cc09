/*
 * Runnable that asks the service, through ProxyService.CheckForbidPersonInfo with the task's
 * quality guid and a fixed "1" argument, whether a person passes a limit check. It reports to the
 * Handler with what=3 on every path. The bundle holds "result" text and an int "error": -1 for
 * transport failure, an exception or a non-OK Result. Otherwise it holds the service's error code,
 * its Data string and the task under "DetectTaskGuid".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.PersonTask;
import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 校验人员是否超限等线程 
 *
 */
public class CheckForbidPersonInfoThread implements Runnable {
	// 服务地址
	private String address = "";
	// 用户令牌
	private String token;
	private PersonTask task;
	private Handler handler;
	

	public CheckForbidPersonInfoThread(String address, String token, PersonTask task, Handler h) {
		this.token = token;
		this.address = address;
		this.task=task;
		this.handler = h;
		// Only tokens containing '+' are URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		msg.what=3;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.CheckForbidPersonInfo(address, token, task.getQualityGuid(), "1");
			if(r.getOk()){
				// The stream is parsed fully before it is closed.
				StringResult data=new StringResult(r.getStream());
				r.getStream().close();
				if(!data.getResult().equals("OK")){
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putInt("error", -1);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getData());
					bundle.putInt("error", data.getErrorCode());
					// putSerializable requires PersonTask to be Serializable; the receiver reads
					// the task back with the key DetectTaskGuid.
					bundle.putSerializable("DetectTaskGuid", this.task);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！"+r.getCode());
				bundle.putInt("error", -1);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "出现异常！"+e.getMessage());
			bundle.putInt("error", -1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
