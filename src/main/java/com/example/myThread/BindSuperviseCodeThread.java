/*
 * Runnable that sends a supervise code, sample guid and scan data to the service through
 * ProxyService.BindSuperviseCode and reports back to a Handler. The constructor URL-encodes the
 * code and the scan data in gb2312, and encodes the token only when it contains a plus sign. run
 * posts what=0 on success, or what=1 with an "error" string in the bundle.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindSuperviseCodeThread implements Runnable {
	// 服务地址
	private String address;
	// 用户令牌
	private String token;
	//固定码
	private String fringeCode;
	//委托单
	private String sampleGuid;
	// 扫码串数据
	private String data;
	private Handler handler;

	public BindSuperviseCodeThread(String address, String token, String superviseCode, String guid, String data, Handler h) {
		this.address = address;
		this.token = token;
		this.fringeCode = superviseCode;
		this.sampleGuid = guid;
		this.data = data;
		this.handler = h;
		// Only tokens containing '+' are encoded, since a raw plus in a query string is read as a
		// space.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
		try {
			this.fringeCode=URLEncoder.encode(this.fringeCode,"gb2312");
			this.data = URLEncoder.encode(this.data,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.BindSuperviseCode(address, token, this.sampleGuid, this.fringeCode, this.data);
			// Success needs both the ok flag and an empty message; an ok reply carrying any
			// message text is reported as what=1.
			if (r.getOk() && "".equals(r.getMessage())) {
				handler.sendMessage(msg);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("error", r.getMessage());
				msg.what = 1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// The exception path builds its own message holding the exception text.
			Message errMsg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("error", e.toString());
			errMsg.what = 1;
			errMsg.setData(bundle);
			handler.sendMessage(errMsg);
		}
	}
}
