/*
 * Runnable that deletes a sample by guid through ProxyService.DeleteSampleInfo and reports to the
 * Handler, choosing what by outcome. An empty decoded reply body gives what=3 with the sample
 * guid. A non-empty body gives what=2 with the body text. A failed request or an exception gives
 * what=0 with a message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.entitybase.DataPacket;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class DeleteSampleInfoThread implements Runnable {
	// 服务地址
	private String address = "";
	// 用户令牌
	private String token;
	// 委托单guid
	private String sampleGuid = "";
	// Handler
	private Handler handler;

	public DeleteSampleInfoThread(String address, String token, String sampleGuid, Handler h) {
		this.token = token;
		this.address = address;
		this.sampleGuid = sampleGuid;
		this.handler = h;
		// Only tokens containing '+' are URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.DeleteSampleInfo(this.address, this.token, this.sampleGuid);
			if (r.getOk()) {
				// The body is decoded with the static DataPacket.htmlDecode before the stream is
				// closed.
				String data = DataPacket.htmlDecode(r.getStream());
				r.getStream().close();
				// An empty body is the success signal; any text returned is passed through as the
				// result under what=2.
				if (!data.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", data);
					msg.what = 2;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					// On success the guid goes back so the receiver knows which sample was
					// removed.
					bundle.putString("result", this.sampleGuid);
					msg.what = 3;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！" + r.getCode());
				msg.what = 0;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！" + e.getMessage());
			msg.what = 0;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
