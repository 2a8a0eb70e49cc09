/*
 * Runnable that checks an enterprise through ProxyService.CheckEnterprise, using the sample's
 * project tender guid and a fixed "1" argument. It reports to the Handler with what=3 on every
 * path. The bundle carries "result" text and an int "error". Transport failure, an exception or a
 * non-OK Result give -1. Otherwise the bundle holds the service's error code, its Data string and
 * the sample under "superviseCode".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.ProjectSample;
import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 校验企业线程
 * 
 */
public class CheckEnterpriseThread implements Runnable {
	// 服务地址
	private String address = "";
	// 用户令牌
	private String token;
	private ProjectSample sample;
	private Handler handler;

	public CheckEnterpriseThread(String address, String token, ProjectSample data, Handler h) {
		this.token = token;
		this.address = address;
		this.sample = data;
		this.handler = h;
		// Only tokens containing '+' are URL-encoded, so a plus is not read as a space by the
		// server.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.CheckEnterprise(address, token, this.sample.getProjectTenderGuid(), "1");
			if (r.getOk()) {
				// The reply stream is parsed fully into a StringResult before it is closed.
				StringResult data = new StringResult(r.getStream());
				r.getStream().close();
				if (!data.getResult().equals("OK")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putInt("error", -1);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getData());
					bundle.putInt("error", data.getErrorCode());
					// The receiver reads the sample back with the key superviseCode; putParcelable
					// requires ProjectSample to be Parcelable.
					bundle.putParcelable("superviseCode", this.sample);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				// The reply code is appended so a connection failure can be told apart by code.
				bundle.putString("result", "连接服务器失败！" + r.getCode());
				bundle.putInt("error", -1);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！" + e.getMessage());
			bundle.putInt("error", -1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
