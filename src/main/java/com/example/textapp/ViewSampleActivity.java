/*
 * Shows the details of one sample fetched from a web service. onCreate reads sampleId and
 * sampleName from the intent extras, picks a text size from the screen width, shows a progress
 * dialog and starts GetDataThread. That thread calls GetDataById, which sends a GET request,
 * parses the reply with MyFunction.getData into elementList, and posts message 1 to handler. On
 * the UI thread the handler builds a scrolling column of "title：value" rows, or an error tip when
 * elementList is empty, then adds a back button and an action bar, and closes the dialog.
 * elementList and errorStr are written on the worker thread and read on the UI thread.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.MyFunction;
import com.example.classes.ProjectInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ViewSampleActivity extends Activity {
	private String address = "";
	private AppData ad;
	private String token;
	private String sampleId = "";
	private String sampleName = "";
	/**
	 * Default size for widths from 541 to 1280; onCreate lowers it to 15 or raises it to 20.
	 */
	private int textSize = 18;
	private ProgressDialog mDialog;
	private LinearLayout elements;
	private TextView title;
	private ScrollView sv;
	private LinearLayout linearLayout;
	private ImageButton img_back;
	private Context cotxt;
	private List<ProjectInfo> PIlist = new ArrayList<ProjectInfo>();
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	private int width = 0;
	private int height = 0;
	/**
	 * Set by the worker thread and again by the handler from the message bundle, and shown in the
	 * failure tip.
	 */
	private String errorStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This layout is replaced at the end of onCreate by elements; the action bar is inflated
		// again and added once data arrives.
		setContentView(R.layout.actionbar);
		Log.i("ViewSampleActivity", "ViewSampleActivity-onCreate");

		cotxt = ViewSampleActivity.this;
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		sampleId = bd.getString("sampleId", "");
		sampleName = bd.getString("sampleName", "");
		ad = ((AppData) getApplication());
		this.token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// Example: width 480 gives 15, 720 keeps 18, 1440 gives 20.
		if (width <= 540) {
			textSize = 15;
		} else if (width > 1280) {
			textSize = 20;
		}
		sv = new ScrollView(cotxt);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mDialog = new ProgressDialog(this);

		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在连接服务器获取数据，请稍候...");
		// The dialog is shown before the thread starts, so it is already up when the handler
		// cancels it.
		mDialog.show();
		Thread GetData = new Thread(new GetDataThread());
		GetData.start();

		elements = new LinearLayout(this);
		elements.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp_ele = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		elements.setLayoutParams(lp_ele);
		setContentView(elements);
	}

	Handler handler = new Handler() {

		// Runs once per load: linearLayout can join sv only once, and sv can hold only one child.
		private void ConstractionView() {
			// When elementList is still empty, for instance after a connection failure, the error
			// tip is shown instead of rows.
			if (elementList.size() > 0) {
				for (int i = 0; i < elementList.size(); i++) {
					// Rows whose XML node name equals this fixed label are left out of the
					// display.
					if (!("样品编号").equals(elementList.get(i).getXmlNodeName())) {
						TextView title = new TextView(cotxt);
						title.setText(elementList.get(i).getTitle() + "："
								+ elementList.get(i).getValue());
						title.setTextSize(textSize);

						LayoutParams lp_title = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp_title.topMargin = 20;
						lp_title.leftMargin = 20;
						title.setLayoutParams(lp_title);
						linearLayout.addView(title);
					}
				}
			} else {
				TextView tip = new TextView(cotxt);
				tip.setText("获取样品失败！原因是： " + errorStr);
				tip.setTextSize(18);

				LayoutParams lp_tip = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_tip.topMargin = 20;
				lp_tip.leftMargin = 20;
				tip.setLayoutParams(lp_tip);
				linearLayout.addView(tip);
			}



			Button bt = new Button(cotxt);
			bt.setBackgroundResource(R.drawable.commitstyle);
			bt.setText("返回");
			bt.setTextSize(textSize);
			bt.setTextColor(getResources().getColor(R.color.white));
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Example: on a 1080×1920 screen the button is 1080/3 = 360 wide and 1920/17 = 112
			// high, using integer division.
			LayoutParams lp_commit = new LayoutParams(width / 3, height / 17);
			lp_commit.gravity = Gravity.CENTER_HORIZONTAL;
			lp_commit.topMargin = 45;
			lp_commit.bottomMargin = 45;
			bt.setLayoutParams(lp_commit);
			linearLayout.addView(bt);

			sv.addView(linearLayout);
			sv.setFillViewport(true);

			elements.setOrientation(LinearLayout.VERTICAL);
			LayoutParams lp_ele = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			elements.setLayoutParams(lp_ele);
			elements.addView(sv);
			// 设置actionbar
			View actionbar = LayoutInflater.from(ViewSampleActivity.this)
					.inflate(R.layout.actionbar, null);
			LayoutParams actionbarlp = new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 100);
			// Index 0 places the action bar above the scroll view, with a fixed height of 100
			// pixels.
			elements.addView(actionbar, 0, actionbarlp);
			setContentView(elements);
			// These lookups succeed only after setContentView has shown elements, since the ids
			// live in the inflated action bar.
			title = (TextView) findViewById(R.id.tabtitle);
			title.setText(sampleName);
			img_back = (ImageButton) findViewById(R.id.img_tabback);
			img_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}

		public void handleMessage(Message msg) { // 此方法在ui线程运行
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				errorStr = bundle.getString("error");
				ConstractionView();
				mDialog.cancel();
				break;
			}
		}

	};

	/**
	 * Every path, whether success, non-200 status or exception, sends a message with what = 1, so
	 * the handler always builds the view and cancels the dialog.
	 */
	private void GetDataById(String address, String sampleId, String tokenStr) {
		String urlStr = address
				+ "/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token="
				+ tokenStr + "&sampleGuid=" + sampleId;
		Log.i("ViewSampleActivity->GetDataById", "sampleGuid=" + sampleId);
		// The message is obtained before the try block, so the catch branch can still fill and
		// send it.
		Message msg = handler.obtainMessage();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Object[] rst = MyFunction.getData(in);
				String error = "";
				// MyFunction.getData returns an array used here as a success flag, an error text
				// and the list of elements.
				if (!(Boolean) rst[0]) {
					error = rst[1].toString();
				}

				// Replaces the shared list before the message is sent, so the handler sees the new
				// data.
				elementList = (List<ElementInfo>) rst[2];

				msg.what = 1;
				Bundle bd = new Bundle();
				errorStr = error;
				bd.putString("error", error);
				bd.putBoolean("successed", (Boolean) rst[0]);

				msg.setData(bd);
				handler.sendMessage(msg);
			} else {
				Bundle bd = new Bundle();
				bd.putString("error", "连接服务器失败!错误码：" + conn.getResponseCode());
				bd.putBoolean("successed", false);
				msg.setData(bd);
				msg.what = 1;
				handler.sendMessage(msg);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("error", "连接服务器出现异常！");
			bd.putBoolean("successed", false);
			msg.setData(bd);
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	class GetDataThread implements Runnable {
		@Override
		public void run() {
			String token = ad.getLoginUser().getCode();
			// A raw '+' in a query string is read as a space by the server, so such tokens are
			// URL-encoded.
			if (token.indexOf("+") != -1) {
				token = URLEncoder.encode(token);
			}
			GetDataById(address, sampleId, token);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it is finished during
		// a load.
		mDialog.dismiss();
		super.onDestroy();
	}

}
