/*
 * Uploads one scanned sample code to the server on a background thread and answers the Handler
 * with one Message. On success the message has what 2 and carries the caller-supplied flag as an
 * int under "result"; on a server error, a failed request or an exception it has what 0 and a
 * String under "result". The flag is never sent to the server, only echoed back, so the receiver
 * can tell which action started the upload. goBack is false on every path.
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
 * 扫描样品(上传参数)
 */
public class JzSampleSendingThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	/**
	 * 流水号
	 */
	private String code;
	private int flag;
	

	public JzSampleSendingThread(String add, String token, String code,
			int flag, Handler handler) {
		this.token = token;
		this.address = add;
		this.code = code;
		this.flag = flag;
		this.handler = handler;
		// Tokens containing a plus sign are URL-encoded before use.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		StringResult data;
		// The same pooled message is filled on every branch; what starts at 0 and becomes 2 only
		// on an OK answer.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			ServiceResult result = service.JzSampleSending(this.address,
					this.token, code);
			if (result.getOk()) {
				data = new StringResult(result.getStream());
				result.getStream().close();
				if (!data.getResult().equals(StringResult.OK)) {// 错误信息
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					b.putBoolean("goBack", false);
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					// The "result" key holds an int here but a String on the other branches, so
					// the receiver must read it by type according to what.
					b.putInt("result",flag );
					b.putBoolean("goBack", false);
					msg.what = 2;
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
