/*
 * Requests the project list and its child lists directly over HttpURLConnection, without
 * ProxyService, and posts them to the Handler. The response body goes to
 * MyFunction.getProjectList, whose Object array is read by position: index 0 a Boolean success
 * flag, index 1 the error text or the top-level ProjectInfo list, index 2 the child lists. On
 * success both lists are wrapped in a two-element list under "datalist" with what 1; otherwise
 * text goes under "error" with what 0.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.classes.MyFunction;
import com.example.classes.ProjectInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetProjectThread implements Runnable {
	// 定义向UI线程发送消息的Handler对象

	private String token;
	private Handler handler;
	private String address = "";

	// 构造器，设置服务地址、token和Handler
	public GetProjectThread(String address, String token, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;

		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	// 执行的线程的方法
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void run() {
		Message msg = handler.obtainMessage();

		String url = this.address
				+ "/Service/MobileDeviceWebSvr.assx/GetProjectInfoChild?token="
				+ this.token;
		// Only the endpoint is logged; the token query string is left out of the log line.
		Log.i("ProjectsListActivity", this.address
				+ "/Service/MobileDeviceWebSvr.assx/GetProjectInfoChild");

		try {
			URL urls = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
			// 5 * 1000 ms sets a five-second limit on connecting, the only timeout set on this
			// connection.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			int rscode = conn.getResponseCode();
			if (rscode == HttpURLConnection.HTTP_OK) {

				InputStream in = conn.getInputStream();
				Object[] rst = MyFunction.getProjectList(in);
				in.close();

				// The unboxing cast throws if rst[0] is null or not a Boolean, which lands in the
				// catch and is reported as an exception.
				if (!(Boolean) rst[0]) {
					Bundle bundle = new Bundle();
					bundle.putString("error", rst[1].toString());
					msg.what = 0;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					List<ProjectInfo> getList = new ArrayList<ProjectInfo>();
					getList = (List<ProjectInfo>) rst[1];

					List<List<ProjectInfo>> childList = new ArrayList<List<ProjectInfo>>();
					childList = (List<List<ProjectInfo>>) rst[2];

					// The top-level list goes at index 0 and the child lists at index 1, keeping
					// the positions they had in rst.
					ArrayList mDatalistObj = new ArrayList();
					mDatalistObj.add(getList);
					mDatalistObj.add(childList);

					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("datalist", mDatalistObj);
					msg.what = 1;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("error", "连接服务器失败！" + rscode);
				msg.what = 0;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error", "出现异常！" + e.getMessage());
			msg.what = 0;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
