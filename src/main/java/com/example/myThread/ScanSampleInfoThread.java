/*
 * Records receipt of a sample by sending its supervise code with GPS latitude, longitude, address
 * and type to the server, then reports to a Handler. Every Message sent has what 0, with a text
 * under "result". When the server answers, whether OK or not, goBack is put as true; when the
 * request fails or throws, goBack is not put at all, so Bundle.getBoolean returns its default
 * false. The coordinates are passed as given, with no range check.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 扫描样品信息(上传参数)
 */
public class ScanSampleInfoThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	private String superviseCode;
	private double latitude;
	private double longitude;
	private String gPSAddress;
	private int gPSType;

	public ScanSampleInfoThread(String add, String token, String superviseCode,
			double latitude, double longitude, String gPSAddress, int gPSType,
			Handler hander) {
		this.token = token;
		this.address = add;
		this.superviseCode = superviseCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.gPSAddress = gPSAddress;
		this.gPSType = gPSType;
		this.handler = hander;
		// Tokens containing a plus sign are URL-encoded before they reach the request.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		StringResult data;
		// what is 0 on all branches here; the receiver tells outcomes apart only by the text and
		// the presence of goBack.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			ServiceResult result = service.ScanSampleInfo(this.address,
					this.token, superviseCode, latitude, longitude, gPSAddress,
					gPSType);
			if (result.getOk()) {
				data = new StringResult(result.getStream());
				result.getStream().close();
				if (!data.getResult().equals("OK")) {// 错误信息
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					// goBack is true even on a server error, so both server answers send the
					// caller back.
					b.putBoolean("goBack", true);
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					b.putString("result", "收样成功");
					b.putBoolean("goBack", true);
					msg.setData(b);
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
