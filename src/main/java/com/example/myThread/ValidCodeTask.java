/*
 * Checks a scanned supervision code against a project on the server while a progress dialog is
 * shown. onPreExecute builds and shows the dialog on the UI thread. doInBackground URL-encodes the
 * code as UTF-8 and returns either the server's raw reply or an error text. onPostExecute closes
 * the dialog and turns that string into an isOk flag and a message for the IHandle callback.
 */
package com.example.myThread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.classes.MyFunction;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ValidCodeTask extends AsyncTask<String, Void, String> {
	private IHandle handle;
	private ProgressDialog mDialog = null;
	private Activity activity;
	private String address = "";
	private String Supervisecode;
	private String projectGuid = "";
	private String token;

	public ValidCodeTask(Activity activity, String token, String code,
			String address, String projectGuid, IHandle handle) {
		this.activity = activity;
		this.token = token;
		this.Supervisecode = code;
		this.address = address;
		this.projectGuid = projectGuid;
		this.handle = handle;
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(activity);
		mDialog.setTitle("验证监管码");
		mDialog.setMessage("正在验证监管码，请稍候...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			String Supervisecode2 = "";
			try {
				// If encoding fails, the code stays empty and the request is still sent with it.
				Supervisecode2 = URLEncoder.encode(this.Supervisecode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ProxyService proxy = new ProxyService();
			ServiceResult response = proxy.ValidSuperviseCode(this.address,this.token, this.projectGuid, Supervisecode2);
			if (response.getOk()) {
				result = MyFunction.ReadString(response.getStream());
				response.getStream().close();

			} else {
				result = "连接服务器失败！错误码：" + response.getCode();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "连接超时，请检查地址及网络或稍候重试！";
		} catch (IOException e) {
			e.printStackTrace();
			result = "连接服务器异常！" + e.getMessage();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.cancel();
		boolean isOk = true;
		String msg = "";
		if (!"0".equals(result))// 0=未关联; 1=已使用; 2=不存在; 3=无该工程信息; 4=已过时效
		{
			isOk = false;
			if ("1".equals(result))
				msg = "此监管码已被使用，请扫描其他监管码！";
			else if ("2".equals(result))
				msg = "此监管码不存在，请扫描其他监管码！";
			else if ("3".equals(result))
				msg = "此监管码与当前工程信息不匹配，请扫描其他监管码！";
			else if ("4".equals(result))
				msg = "二维码已经超过时效，请使用有效的二维码绑定！";
			else
				msg = result;
		}
		// The callback receives the original, unencoded code. msg is empty only when the reply was
		// 0. Any reply outside 0 to 4, such as a connection error text from doInBackground, is
		// passed on unchanged as msg.
		handle.doWork(isOk, this.Supervisecode, msg);
	}

	/**
	 * 回调接口
	 */
	public interface IHandle {
		boolean doWork(boolean isOk, String code, String msg);
	}

}
