/*
 * Runnable that validates a scanned code against a comparison code and a code type through
 * ProxyService.CheckScanSampleInfo and reports to a Handler. Replies are parsed by this class's
 * own Deserialize, which reads the stream into text with MyFunction.ReadString and fills a
 * StringResult. Every outcome carries a "result" string and a "goBack" flag. When Result equals
 * StringResult.OK, it sends what=1 with the original code and goBack true. Otherwise it sends
 * what=0 with the server's Result, a connection error with the reply code, or the exception text,
 * each with goBack false.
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
 * 校验扫码信息
 *
 */
public class CheckScanSampleInfoThread implements Runnable {
	// 服务地址
	private String address = "";
	// 用户令牌
	private String token;
	private String code;
	private String compareCode;
	private String codeType;
	private Handler handler;

	public CheckScanSampleInfoThread(String address, String token, String code,String compareCode,String codeType,
			Handler h) {
		this.token = token;
		this.address = address;
		this.handler = h;
		this.code=code;
		this.compareCode=compareCode;
		this.codeType=codeType;
		// Only tokens containing '+' are URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		msg.what=0;
		try {
			ProxyService proxy=new ProxyService();
			ServiceResult r = proxy.CheckScanSampleInfo(address,token,code,compareCode,codeType);
			if(r.getOk()){	
				StringResult data=Deserialize(r.getStream());
				r.getStream().close();
				if(!data.getResult().equals(StringResult.OK)){
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putBoolean("goBack", false);
					msg.setData(bundle);
					handler.sendMessage(msg);					
				}else{
					// what switches to 1 only here; every other path keeps the 0 set above.
					msg.what=1;
					Bundle bundle=new Bundle();
					// The scanned code itself, not server text, is returned as the result on
					// success.
					bundle.putString("result", code);
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("result","连接服务器失败！错误码："+r.getCode());
				bundle.putBoolean("goBack", false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "连接服务器异常！"+e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 反序列化XML为对象
	 * 
	 * @param in
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public StringResult Deserialize(InputStream in) throws XmlPullParserException, IOException {
		// The whole stream is read into a string before parsing; closing the stream is left to the
		// caller, which run does right after this call.
		StringResult result=new StringResult();
		String xml = MyFunction.ReadString(in);
		result.Deserialize(xml);
		return result;
	}
	
}
