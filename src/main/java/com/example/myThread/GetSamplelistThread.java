/*
 * Fetches one page of sample info for a project tender on a worker thread and posts it to the
 * Handler. opt, pageIndex and pageSize are passed to the proxy unchanged. On an "OK" result the
 * list goes under "SampleInfoList" and the result's remark under "totalPages" as a String, with
 * what 1; any other result, a failed request or an exception sends a String under "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.SampleInfoResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetSamplelistThread implements Runnable {

	private String projectTenderGuid = "";
	/**
	 * These initial values are always replaced, since the only constructor assigns every field.
	 */
	private Integer opt = 1;
	private Integer pageIndex = 0;
	private Integer pageSize = 10;

	private String token;
	private Handler handler;
	private String address = "";

	public GetSamplelistThread(String address, String token,
			String projectTenderGuid, Integer opt, Integer pageIndex,
			Integer pageSize, Handler handler) {
		this.token = token;
		this.address = address;
		this.projectTenderGuid = projectTenderGuid;
		this.opt = opt;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.handler = handler;

		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {

		// what is not set here; the failure branches rely on obtainMessage returning a message
		// whose what is 0.
		Message msg = handler.obtainMessage();
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetSampleInfoListEx(address, token,
					projectTenderGuid, opt, pageIndex, pageSize);
			if (r.getOk()) {
				SampleInfoResult data = new SampleInfoResult(r.getStream());
				r.getStream().close();
				if (!data.getResult().equals("OK")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("SampleInfoList", data.getData());
					bundle.putString("totalPages", data.getRemark());
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！" + r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

}
