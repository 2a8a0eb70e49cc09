package com.example.myasynctask;

import android.app.ProgressDialog;

/**
 * 页面与AsyncTask的交互
 *
 */
public interface IActivityAsyncTask {
	/**
	 * 获取进度条类
	 */
	ProgressDialog getProgressDialog();
	
	/**
	 * 异步任务结束后处理
	 * @param reqCode
	 * @param resultData
	 */
	void onPostExecute(int reqCode, Object resultData);
}
