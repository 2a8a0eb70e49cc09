/*
 * Fetches the user's permission list from the server in the background and delivers it to the
 * calling screen along with its reqCode. It shares the screen's ProgressDialog through
 * IActivityAsyncTask, showing it before the request and dismissing it before the callback.
 */
package com.example.myasynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.classes.PermissList;
import com.example.classes.PermissListResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/*
 * 获取并配置权限
 */

public class GetRightAsyncTaskEx extends AsyncTask<String, Integer, PostResult<PermissList>> {
	private IActivityAsyncTask _IActivityAsyncTask;
	private String token;
	private String address;
	private int reqCode;
	
	public GetRightAsyncTaskEx(IActivityAsyncTask asyncTask, int reqCode, String token, String address) {
		_IActivityAsyncTask = asyncTask;
		this.token = token;
		this.address = address;
		this.reqCode = reqCode;
		if(this.token.indexOf("+")!=-1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	protected void onPreExecute() {
		ProgressDialog dg = _IActivityAsyncTask.getProgressDialog();
		dg.setTitle("配置权限");
		dg.setMessage("正在配置权限，请稍候...");
		dg.show();
	}

	@Override
	protected PostResult<PermissList> doInBackground(String... params) {
		PostResult<PermissList> ret = new PostResult<PermissList>();
		// what is 0 on every failure and becomes 1 only when the reply is OK. That is the only
		// case where data is filled, and on success msg is left unset.
		ret.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult response = proxy.GetRights(this.address, this.token);
			if (response.getOk()) {
				PermissListResult data = new PermissListResult(response.getStream());
				response.getStream().close();
				if (!data.getResult().equals("OK")) {
					ret.msg = data.getResult();

				} else {
					ret.data = data.getData();
					ret.what = 1;
				}
			} else {
				ret.msg = "连接服务器失败！" + response.getCode();

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from the request, from parsing or from closing the stream all end up
			// here, with what still 0.
			ret.msg = "出现异常！" + e.getMessage();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(PostResult<PermissList> result) {
		ProgressDialog dg = _IActivityAsyncTask.getProgressDialog();
		dg.dismiss();
		_IActivityAsyncTask.onPostExecute(this.reqCode, result);
	}
}
