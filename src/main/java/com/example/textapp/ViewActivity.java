/*
 * Loads a sample's form data by GUID from the server on a worker thread and hands the outcome to
 * the main thread. GetDataThread encodes the login token when needed and calls GetDataById.
 * GetDataById parses the response with MyFunction.getData into fields and posts message 1 with
 * "error" and "successed" on success, on an HTTP error or on an exception. The handler cancels the
 * progress dialog, records the error text and calls ShowInfomation.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends Activity {
	/**
	 * Replaced by the parsed list on any HTTP 200 response, whether or not parsing reported
	 * success.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	private LinearLayout empty;
	private TextView title;
	private ImageButton img_back;
	private ScrollView sv;
	private LinearLayout linearLayout;
	private AppData ad; 
	private Context cotxt;
	private ProgressDialog mDialog = null;
	private FormInfo forminfo = new FormInfo();
	private String sampleId="";
	private String token="";
	private String address="";
	private String errorStr="";
	/**
	 * Set true on each completion path of GetDataById.
	 */
	private boolean isReady=false;
	private boolean isSuperviseCode=true;
	/**
	 * Only what 1 is handled; it carries the load outcome.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//数据加载完毕，对页面数据进行加载显示
					mDialog.cancel();
					Bundle bundle = msg.getData();
					errorStr = bundle.getString("error");
					ShowInfomation();
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		empty = new LinearLayout(this);
	}

	class GetDataThread implements Runnable{
        @Override
		public void run() {
        	// This local token shadows the field and is encoded only when it contains '+'.
        	String token = ad.getLoginUser().getCode();
			if (token.indexOf("+")!=-1){
				token=URLEncoder.encode(token);
			}
			GetDataById(address,sampleId,token);

        }
	}
	/*
	 * 根据GUID获取数据信息
	 */
	private void GetDataById(String Address,String sampleId,String token){
		// The sample GUID is appended without encoding.
		String urlStr =Address+"/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token="
				+ token + "&sampleGuid=" + sampleId;
		// Obtained before the request so every outcome branch fills and sends the same message.
		Message msg=handler.obtainMessage();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				this.isReady=true;
				InputStream in=conn.getInputStream();
				// Result layout: [0] is a Boolean success flag, [1] is the FormInfo on success or
				// error text otherwise, and [2] is the element list.
				Object[] rst=MyFunction.getData(in);
				String error="";
				if((Boolean)rst[0]){
					forminfo=(FormInfo) rst[1];
				}
				else{
					error=rst[1].toString();
				}
				elementList=(List<ElementInfo>) rst[2];
				msg.what = 1;
				Bundle bd = new Bundle();
				// errorStr is set here on the worker thread and again by the handler from the
				// bundle.
				this.errorStr=error;
				bd.putString("error", error);
				bd.putBoolean("successed",(Boolean)rst[0]);
				msg.setData(bd);
				handler.sendMessage(msg);
			}				
			else {
				Bundle bd = new Bundle();
				bd.putString("error", "连接服务器失败!错误码：" + conn.getResponseCode());
				bd.putBoolean("successed", false);
				msg.setData(bd);
				msg.what=1;
				this.isReady=true;
				handler.sendMessage(msg);
			}
			// Reached after either response branch, but not when an exception jumps to the catch.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("error", "连接服务器出现异常！");
			bd.putBoolean("successed",false);
			msg.setData(bd);
			msg.what = 1;
			this.isReady=true;
			handler.sendMessage(msg);
		}
	}
	private void ShowInfomation() {
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
	    if(keyCode == KeyEvent.KEYCODE_BACK) { 
	    	finish();
	    	return true; 
	    }else{ 
	    	return super.onKeyDown(keyCode,event); 
	    } 
	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog before the activity's window is destroyed.
		if (mDialog != null)
			mDialog.dismiss();
		super.onDestroy();
	}
}
