/*
 * Looks up a sample by a scanned code and code type and reports the outcome to a Handler. run
 * sends both values to ProxyService.ScanSampleResult, parses the answer into a StringResult and
 * sends one Message. On an OK answer what is 1 and "result" joins the scanned code and the server
 * data with a pipe; otherwise what is 0 and "result" holds an error text. goBack is false on every
 * path.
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
 * 扫描流水号获得样品信息
 */
public class ScanSampleResultThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	private String code;
	private String codeType;

	public ScanSampleResultThread(String add, String token, String code,String codeType,
			Handler handler) {
		this.token = token;
		this.address = add;
		this.code = code;
		this.codeType = codeType;
		this.handler = handler;
		// A plus sign in the token is URL-encoded so it is not read as a space.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		StringResult data;
		// One pooled message is reused on every branch; what starts at 0.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			ServiceResult result = service.ScanSampleResult(this.address, this.token, code,this.codeType);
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
					// The receiver can split on the first pipe to recover the code, e.g. code "A1"
					// and data "X" give "A1|X"; a pipe inside the code itself would make that
					// split ambiguous.
					b.putString("result", String.format("%s|%s", code,data.getData()));
					b.putBoolean("goBack", false);
					msg.what = 1;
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

	/**
	 * Reads the whole stream as a String with MyFunction.ReadString and parses it into a new
	 * StringResult; XML and IO errors are thrown to the caller.
	 */
	public StringResult Deserialize(final InputStream in)
			throws XmlPullParserException, IOException {
		StringResult data = new StringResult();
		String xml = MyFunction.ReadString(in);
		data.Deserialize(xml);
		return data;
	}
}
