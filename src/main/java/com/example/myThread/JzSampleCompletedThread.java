/*
 * Reports to the server that samples are completed, together with the warning position and the
 * latitude, longitude and distance held in a JzSyWarnInfo. run sends one Message to the Handler,
 * and the receiver tells outcomes apart by what: 3 for success, 5 for a server-side rejection, 0
 * for a failed request or an exception. goBack is false on every path, so none of these outcomes
 * asks the screen to close.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.gps.JzSyWarnInfo;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class JzSampleCompletedThread implements Runnable {
	private Handler handler;
	private String token;
	private JzSyWarnInfo warnInfo;
	private String Samples;
	private String address = "";

	public JzSampleCompletedThread(String add, String token, String samples,
			JzSyWarnInfo warnInfo, Handler handler) {
		this.token = token;
		this.address = add;
		this.Samples = samples;
		this.warnInfo = warnInfo;
		this.handler = handler;
		// A plus sign in the token would turn into a space in a query string, so such tokens are
		// URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		StringResult data;
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			// warnInfo and its position must be non-null; a null throws inside the try and is
			// reported under what 0 with the exception text.
			ServiceResult result = service.JzSampleCompleted(this.address,
					this.token, this.Samples, this.warnInfo.getWarnPosition(),
					this.warnInfo.getPosition().getLatitude(),
					this.warnInfo.getPosition().getLongitude(),
					this.warnInfo.getPosition().getDistance());
			if (result.getOk()) {
				data = new StringResult(result.getStream());
				result.getStream().close();
				if (!data.getResult().equals(StringResult.OK)) {// 错误信息
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					// On what 5 the bundle holds both the result text and the data string, so the
					// receiver can show details of the rejection.
					b.putString("data", data.getData());// 错误信息
					b.putBoolean("goBack", false);
					msg.what = 5;
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					// 正确信息
					b.putString("result", "提交成功");
					b.putBoolean("goBack", false);
					msg.what = 3;
					msg.setData(b);
					this.handler.sendMessage(msg);
				}
			} else {
				Bundle b = new Bundle();
				// 错误信息
				b.putString("result", "连接服务器失败！" + "错误码：" + result.getCode());
				b.putBoolean("goBack", false);
				msg.setData(b);
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			// 异常信息
			b.putString("result", "连接服务器异常！" + e.getMessage());
			b.putBoolean("goBack", false);
			msg.setData(b);
			this.handler.sendMessage(msg);
		}
	}

}
