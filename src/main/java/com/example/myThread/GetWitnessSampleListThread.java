/*
 * Fetches the list of witness samples on a background thread and posts the outcome to a Handler.
 * The option value is passed unchanged to ProxyService.GetWitnessSampleList, and the response
 * stream is parsed into a WitnessSampleInfoListResult. On success the message has what 1 and the
 * list data as a Serializable under "result"; a server error, failed request or exception gives
 * what 0 with a text under "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.WitnessSampleInfoListResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 获取见证样列表
 */
public class GetWitnessSampleListThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	private int option;

	public GetWitnessSampleListThread(String add, String token, int op,
			Handler handler) {
		this.token = token;
		this.address = add;
		this.option = op;
		this.handler = handler;
		// Tokens containing a plus sign are URL-encoded so the plus survives as part of a query
		// string; a null token throws here.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		WitnessSampleInfoListResult data;
		// One pooled message serves every branch; what stays 0 unless the server answers OK.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			ServiceResult result = service.GetWitnessSampleList(this.address,
					this.token, this.option);
			if (result.getOk()) {
				data = new WitnessSampleInfoListResult(result.getStream());
				result.getStream().close();
				// The server's own result text is passed on as the error message.
				if (!data.getResult().equals("OK")) {// 错误信息
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("result", data.getData());
					msg.setData(b);
					msg.what = 1;
					this.handler.sendMessage(msg);
				}
			} else {
				Bundle b = new Bundle();
				// 错误信息
				b.putString("result", "连接服务器失败！" + result.getCode());
				msg.setData(b);
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			// 异常信息
			b.putString("result", "出现异常！" + e.getMessage());
			msg.setData(b);
			this.handler.sendMessage(msg);
		}
	}

}
