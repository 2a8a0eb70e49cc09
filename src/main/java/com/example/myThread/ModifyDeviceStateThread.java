/*
 * Asks the server to change the state of the device identified by a guid and reports back to a
 * Handler. run sends the request, reads the response with its own Deserialize helper and sends one
 * Message whose what is 0 on every path. The receiver therefore tells success from failure by the
 * "goBack" flag: true only when the server answers OK, false for a server error, a failed request
 * or an exception. "result" always holds a String to show.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.MyFunction;
import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 修改设备状态
 */
public class ModifyDeviceStateThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	private String guid;

	public ModifyDeviceStateThread(String add, String token, String guid,
			Handler handler) {
		this.token = token;
		this.address = add;
		this.handler = handler;
		this.guid = guid;
		// A token holding a plus sign is URL-encoded; otherwise it is used as given.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		StringResult data;
		Message msg = this.handler.obtainMessage();
		try {
			service = new ProxyService();
			ServiceResult result = service.ModifyDeviceState(this.address,
					this.token, this.guid);
			if (result.getOk()) {
				// The response is read through Deserialize below rather than a StringResult stream
				// constructor; the stream is closed once it is fully read.
				data = this.Deserialize(result.getStream());
				result.getStream().close();
				if (!data.getResult().equals(StringResult.OK)) {// 错误信息
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					b.putBoolean("goBack", false);
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					// 正确信息
					b.putString("result", "提交成功！");
					// Only the success path sets goBack to true, which is the one signal
					// separating it from the failure paths that share what 0.
					b.putBoolean("goBack", true);
					msg.what = 0;
					msg.setData(b);
					this.handler.sendMessage(msg);
				}
			} else {
				Bundle b = new Bundle();
				// 错误信息
				b.putString("result", "连接服务器失败！" + "错误码：" + result.getCode());
				b.putBoolean("goBack", false);
				msg.what = 0;
				msg.setData(b);
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			// 异常信息
			b.putString("result", "连接服务器异常！" + e.getMessage());
			b.putBoolean("goBack", false);
			msg.what = 0;
			msg.setData(b);
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the whole stream into a String with MyFunction.ReadString, then lets StringResult
	 * parse it as XML; read and parse errors propagate to the caller.
	 */
	public StringResult Deserialize(final InputStream in)
			throws XmlPullParserException, IOException {
		StringResult data = new StringResult();
		String xml = MyFunction.ReadString(in);
		data.Deserialize(xml);
		return data;
	}
}
