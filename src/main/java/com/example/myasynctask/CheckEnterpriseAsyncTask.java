/*
 * Checks the enterprise on the server in the background for a screen that implements
 * IActivityAsyncTask. The screen supplies the ProgressDialog, which this task shows before the
 * request and dismisses afterwards. The screen then receives the result together with the reqCode
 * given to the constructor.
 */
package com.example.myasynctask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 检查企业
 *
 */
public class CheckEnterpriseAsyncTask extends
		AsyncTask<String, Integer, PostResult<Intent>> {
	private IActivityAsyncTask _IActivityAsyncTask;
	private String token;
	private String address;
	private int reqCode;
	private Intent intent;

	public CheckEnterpriseAsyncTask(IActivityAsyncTask asyncTask, int reqCode,
			String token, String address, Intent intent) {
		_IActivityAsyncTask = asyncTask;
		this.token = token;
		this.address = address;
		this.reqCode = reqCode;
		this.intent = intent;
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	protected void onPreExecute() {
		ProgressDialog dg = _IActivityAsyncTask.getProgressDialog();
		dg.setTitle("检查企业");
		dg.setMessage("正在检查企业，请稍候...");
		dg.show();
	}

	@Override
	protected PostResult<Intent> doInBackground(String... params) {
		PostResult<Intent> ret = new PostResult<Intent>();
		// what starts at -1 and stays there on every failure path. The caller's Intent is returned
		// in data unchanged, whatever the outcome.
		ret.what = -1;
		ret.data = intent;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult response = proxy.CheckEnterprise(this.address,
					this.token, "", "0");
			if (response.getOk()) {
				StringResult data = new StringResult(response.getStream());
				response.getStream().close();
				if (!data.getResult().equals("OK")) {
					ret.msg = data.getResult();
					ret.what = -1;
				} else {
					// Only an OK reply sets what from the reply's error code and msg from its
					// data. Any other reply text, such as an error message, is put in msg with
					// what left at -1.
					ret.msg = data.getData();
					ret.what = data.getErrorCode();
				}
			} else {
				ret.msg = "连接服务器失败！" + response.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret.msg = "出现异常！" + e.getMessage();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(PostResult<Intent> result) {
		ProgressDialog dg = _IActivityAsyncTask.getProgressDialog();
		dg.dismiss();
		_IActivityAsyncTask.onPostExecute(this.reqCode, result);
	}
}
