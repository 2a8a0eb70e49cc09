/*
 * Shows the sample and inspection sheet linked to a scanned code passed in the "superviseCode"
 * extra. When the last dash-separated part of the code is 7 characters long, a progress dialog
 * opens and a worker thread fetches the data over HTTP GET. The worker parses the reply into the
 * fields forminfo, elementList, inspectSheet and errorStr, then posts message 1 to the main-thread
 * handler, which reads those fields to build the scrollable page. Any other code is shown as plain
 * text with a back button, and no request is made.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.InspectSheet;
import com.example.classes.MyFunction;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShowSample extends Activity {

	/**
	 * Defaults to 18 and is changed in onCreate by screen width: 540 or less gives 15, over 1280
	 * gives 20. Headers use one size larger, and the title truncation reads it too.
	 */
	private int textSize = 18;
	private Context cotxt;
	private LinearLayout linearLayout;
	private ScrollView sv;
	/**
	 * Pixel size of the default display; back buttons are width/3 by height/17, so a 1080x1920
	 * screen gives 360x112.
	 */
	private int width, height;
	/**
	 * Starts empty so ConstructionView shows the failure tip unless a successful fetch replaces
	 * it.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	private InspectSheet inspectSheet = new InspectSheet();
	private LinearLayout elements;
	private ProgressDialog mDialog = null;
	/**
	 * Replaced only when the fetch succeeds; otherwise its default form id decides the page title.
	 */
	private FormInfo forminfo = new FormInfo();

	private TextView title;
	private ImageButton img_back;
	private AppData ad;
	private String superviseCode="",token="",address="";
	/**
	 * Written by the worker thread before it posts message 1, and appended to the failure tip.
	 */
	private String errorStr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actionbar);
		findViewById(R.id.btnListRefresh).setVisibility(View.GONE);
		Display display = getWindowManager().getDefaultDisplay();
		Log.i("ShowSample", "ShowSample->onCreate");
		width = display.getWidth();
		height = display.getHeight();
		if(width<=540){
			textSize = 15;
		}else if(width>1280){
			textSize = 20;
		}

		cotxt = this;
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		// A missing key yields "" rather than null.
		superviseCode = bd.getString("superviseCode", "");

		ad = (AppData)getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
 
		sv = new ScrollView(cotxt);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_linear = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(lp_linear);

		// Picks the last dash-separated part, or index 0 when there is no dash. "AB-1234567" gives
		// part "1234567" (7 chars), so a fetch starts; "" splits to [""], length 0, so the plain
		// branch runs.
		String[] superviseCodeArr = superviseCode.split("-");
		int lastIndex = 0;
		if (superviseCodeArr.length > 1) {
			lastIndex = superviseCodeArr.length - 1;
		}

		if(superviseCodeArr[lastIndex].length() == 7)//这种情况表示扫描2D码时返回的数值
		{
			// Cancelled by the handler when message 1 arrives, and dismissed again in onDestroy if
			// the activity ends first.
			mDialog = new ProgressDialog(this);
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在连接服务器获取数据，请稍候...");
			mDialog.show();

			// The network call runs off the main thread; its results come back only through the
			// handler.
			new Thread(new GetDataThread()).start();

			elements = new LinearLayout(this);
			elements.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			elements.setLayoutParams(lp_ele);
			// Shown empty for now; ConstructionView adds the action bar and scroll view to it
			// later.
			setContentView(elements);
		}
		else{
			TextView tip = new TextView(cotxt);
			tip.setText(superviseCode);
			tip.setTextSize(textSize);
			LinearLayout.LayoutParams lp_tip = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_tip.topMargin = 20;
			lp_tip.leftMargin = 20;
			tip.setLayoutParams(lp_tip);
			linearLayout.addView(tip);

			Button bt = new Button(cotxt);
			bt.setBackgroundResource(R.drawable.commitstyle);
			bt.setText("返回");
			bt.setTextSize(textSize);
			bt.setTextColor(getResources().getColor(R.color.white));
			bt.setOnClickListener(new OnClickListener() {
 
				public void onClick(View v) {
					finish();

				}
			});
			LinearLayout.LayoutParams lp_bt = new LinearLayout.LayoutParams(
					width / 3, height / 17);
			lp_bt.gravity = Gravity.CENTER_HORIZONTAL;
			lp_bt.topMargin = 45;
			lp_bt.bottomMargin = 45;
			bt.setLayoutParams(lp_bt);
			linearLayout.addView(bt);

			sv.addView(linearLayout);

			sv.setFillViewport(true);

			elements = new LinearLayout(this);
			elements.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			elements.setLayoutParams(lp_ele);
			elements.addView(sv);

			LayoutInflater inflater = LayoutInflater.from(cotxt);
			View actionbar = inflater.inflate(R.layout.actionbar, null);
			LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 100);
			// Index 0 puts the 100-pixel-high action bar above the scroll view.
			elements.addView(actionbar, 0, actionbarlp);
			setContentView(elements);
			// The title and back button ids exist only after the inflated action bar is set as
			// content.
			title = (TextView) findViewById(R.id.tabtitle);
			title.setText("扫描二维码结果");
			img_back = (ImageButton) findViewById(R.id.img_tabback);
			img_back.setOnClickListener(new OnClickListener() {
 
				public void onClick(View v) {
					finish();
				}
			});	
		}
	}

	/**
	 * Reads the token again and percent-encodes it only if it contains '+', which a query string
	 * would read as a space. The code is encoded as UTF-8; if that throws, an empty code is sent.
	 */
	class GetDataThread implements Runnable {
		public void run() {
			String token = ad.getLoginUser().getCode();
			if(token.indexOf("+") != -1)
				token = URLEncoder.encode(token);
		
			String fringeCode="";
			
			try {
				fringeCode = URLEncoder.encode(superviseCode,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			GetDataById(address, fringeCode, token);
		}
	}
	/**
	 * Every path, including any exception, sets what = 1 and sends exactly one message, so the
	 * dialog always closes and the page is always built. On success rst holds the Boolean flag,
	 * the FormInfo, the element list and the InspectSheet; on failure rst[1] holds the message.
	 */
	private void GetDataById(String address,String code, String token) {
		
		String urlStr = address
				+ "/Service/MobileDeviceWebSvr.assx/GetSampleInfoBySuperviseCode?token=" + token
				+ "&SuperviseCode=" + code;
		
		// the token is left out of the log
		Log.i("ShowSample->GetDataById", address
				+ "/Service/MobileDeviceWebSvr.assx/GetSampleInfoBySuperviseCode?SuperviseCode=" + code);
		Message msg = handler.obtainMessage();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 5 seconds; reading the reply has no limit here.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
		
				Object[] rst = MyFunction.getAllSampleData(in);
		
				if ((Boolean) rst[0])
				{
					forminfo = (FormInfo) rst[1];
					elementList = (List<ElementInfo>) rst[2];
					inspectSheet = (InspectSheet) rst[3];
				}
				else{
					String error = rst[1].toString();
					// One known server message is swapped for fixed text. Others are kept whole
					// below 85 characters and cut to 80 otherwise: 84 characters stay 84, 100
					// become 80.
					if(error.startsWith("该监管码没有绑定样品"))
					{
						errorStr = "该监管码没有绑定样品！";
					}
					else{
						errorStr = error.length()<85?error:(error.substring(0, 80));
					}
				}
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				errorStr = "连接服务器失败!错误码："
						+ conn.getResponseCode();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			// Reached only when no exception was thrown.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			errorStr = "出现了未知异常！";
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs where views may be
	 * changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.cancel();
				ConstructionView();
				break;
			}
		}
		// A non-empty element list means success and builds the sample and sheet sections;
		// otherwise a tip shows the code and errorStr.
		private void ConstructionView(){
			if (elementList.size() > 0) {

				LinearLayout.LayoutParams lp_type = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_type.topMargin = 20;
				lp_type.leftMargin = 20;

				LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_title.topMargin = 20;
				lp_title.leftMargin = 40;

				TextView SampleInfo = new TextView(cotxt);
				SampleInfo.setText("样品信息：");
				SampleInfo.setTextSize(textSize+1);
				SampleInfo.setLayoutParams(lp_type);
				TextPaint tp1 = SampleInfo.getPaint();
				tp1.setFakeBoldText(true);
				linearLayout.addView(SampleInfo);

				for (int i = 0; i < elementList.size(); i++) {
					// The element with this XML node name is left out of the list.
					if("样品编号".equals(elementList.get(i).getXmlNodeName()))
					{
						continue;
					}
					TextView title = new TextView(cotxt);
					title.setText(elementList.get(i).getTitle() + "："
							+ elementList.get(i).getValue());
					title.setTextSize(textSize);
					title.setLayoutParams(lp_title);
					linearLayout.addView(title);
				}

				TextView SheetInfo = new TextView(cotxt);
				SheetInfo.setText("送检单信息：");
				SheetInfo.setTextSize(textSize+1);
				SheetInfo.setLayoutParams(lp_type);
				TextPaint tp2 = SheetInfo.getPaint();
				tp2.setFakeBoldText(true);
				linearLayout.addView(SheetInfo);
				// An empty sheet number means no sheet exists yet, so only a note is shown.
				if (!"".equals(inspectSheet.getSheetNum())) {

					TextView gcmc = new TextView(cotxt);
					gcmc.setText("工程名称：" + inspectSheet.getProjectName());
					gcmc.setTextSize(textSize);
					gcmc.setLayoutParams(lp_title);
					linearLayout.addView(gcmc);

					TextView sjdbh = new TextView(cotxt);
					sjdbh.setText("送检单编号：" + inspectSheet.getSheetNum());
					sjdbh.setTextSize(textSize);
					sjdbh.setLayoutParams(lp_title);
					linearLayout.addView(sjdbh);

					TextView sjdlx = new TextView(cotxt);
					sjdlx.setText("送检单类型：" + inspectSheet.getSheetType());
					sjdlx.setTextSize(textSize);
					sjdlx.setLayoutParams(lp_title);
					linearLayout.addView(sjdlx);

					// "|A|B" splits into ["", "A", "B"], giving a count of 2. Each '|' becomes a
					// separator plus a newline and indent, and substring(1) then removes the
					// leading separator's first character.
					int codeNumber = 0;
					String code = inspectSheet.getSuperviseCode();
					if(code.length()>0){
						codeNumber = code.split("\\|").length - 1; 
						code = code.replace("|", "；\n        ");
						code = code.substring(1);
					}

					TextView jgm = new TextView(cotxt);
					jgm.setText(
							"监管码(" + codeNumber + "个)："
									+ code);
					jgm.setTextSize(textSize);
					jgm.setLayoutParams(lp_title);
					linearLayout.addView(jgm);

					TextView jylb = new TextView(cotxt);
					jylb.setText("检验类别：" + inspectSheet.getDetectionProperty());
					jylb.setTextSize(textSize);
					jylb.setLayoutParams(lp_title);
					linearLayout.addView(jylb);

					TextView syr = new TextView(cotxt);
					syr.setText("送样人：" + inspectSheet.getSendPerson());
					syr.setTextSize(textSize);
					syr.setLayoutParams(lp_title);
					linearLayout.addView(syr);

					TextView wtdw = new TextView(cotxt);
					wtdw.setText("委托单位：" + inspectSheet.getInspectUnit());
					wtdw.setTextSize(textSize);
					wtdw.setLayoutParams(lp_title);
					linearLayout.addView(wtdw);
				} else {
					TextView noSheet = new TextView(cotxt);
					noSheet.setText("此样品尚未生成送检单！");
					noSheet.setTextSize(textSize);
					noSheet.setLayoutParams(lp_title);
					linearLayout.addView(noSheet);
				}
			}
			else{
				TextView tip = new TextView(cotxt);
				tip.setText("监管码为：\n\"" + superviseCode+"\"\n根据监管码获取样品失败！"+errorStr);
				tip.setTextSize(textSize);
				LinearLayout.LayoutParams lp_tip = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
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
 
				public void onClick(View v) {
					finish();

				}
			});
			LinearLayout.LayoutParams lp_commit = new LinearLayout.LayoutParams(
					width / 3, height / 17);
			lp_commit.gravity = Gravity.CENTER_HORIZONTAL;
			lp_commit.topMargin = 45;
			lp_commit.bottomMargin = 45;
			bt.setLayoutParams(lp_commit);
			linearLayout.addView(bt);

			// In the fetch branch, onCreate never attached linearLayout or sv, so they are
			// attached here for the first time.
			sv.addView(linearLayout);

			sv.setFillViewport(true);

			LayoutInflater inflater = LayoutInflater.from(cotxt);
			View actionbar = inflater.inflate(R.layout.actionbar, null);
			elements.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			elements.setLayoutParams(lp_ele);
			elements.addView(sv);
			LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 100);
			elements.addView(actionbar, 0, actionbarlp);
			setContentView(elements);
			img_back = (ImageButton) findViewById(R.id.img_tabback);
			img_back.setOnClickListener(new OnClickListener() {
 
				public void onClick(View v) {
					finish();
				}
			});
			title = (TextView) findViewById(R.id.tabtitle);
			// An id longer than 10 characters is cut to 7 characters when textSize is below 18,
			// otherwise to 9, and "…" is added; a 12-character id at size 18 shows its first 9
			// characters.
			if (!"".equals(forminfo.getFormId())) {
				title.setText(forminfo.getFormId().length()>10?(forminfo.getFormId().substring(0, textSize<18?7:9)+"…"):forminfo.getFormId());
			} else {
				title.setText("扫描二维码结果");
			}
		}
	};
	

	/**
	 * Back closes the activity at once and consumes the key event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// The dialog is still showing if the activity is destroyed before message 1 arrives;
		// dismissing it here keeps its window from outliving the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
