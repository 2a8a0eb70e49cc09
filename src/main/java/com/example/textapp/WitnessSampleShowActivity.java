/*
 * Shows the detail fields of one witness sample, identified by the code passed in the launching
 * intent, and lets the user confirm it or go on to scanning. onCreate reads the code and category,
 * wires the three buttons, and takes the server address and login token from the application
 * object. onResume then starts a background detail fetch behind a progress dialog. Worker threads
 * report back through handler. Message 0 shows a toast and may close the screen, 1 carries the
 * element list drawn by ConstructionView, and 2 carries the id of the button whose send finished,
 * which picks the next screen.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CollectionSample;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoList;
import com.example.classes.WitnessSampleInfo;
import com.example.myThread.GetWitnessSampleDetailThread;
import com.example.myThread.JzSampleSendingThread;
import com.example.qr_codescan.WitnessSampleActivityCapture;

public class WitnessSampleShowActivity extends Activity
{
	/**
	 * Extra keys read in onCreate: the sample code goes under SUPERVISECODE and the category shown
	 * as the subtitle goes under SUPERVISECATEGORY.
	 */
	public static String SUPERVISECODE="superviseCode";
	public static String SUPERVISECATEGORY="category";
	private ImageButton back, bt_ok, bt_scan;
	/**
	 * Holds only the intent's code and category; the code is the key sent to both the detail fetch
	 * and the send threads.
	 */
	private WitnessSampleInfo Data = new WitnessSampleInfo();
	private LinearLayout sampleRoot;
	private TextView tv_title,sampleTitle;
	/**
	 * Filled in onCreate from AppData and passed unchanged to every worker thread.
	 */
	private String address = "", token;
	/**
	 * Created lazily in getData and then reused, so repeated resumes share one dialog.
	 */
	private ProgressDialog mDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_witnesssample_show);
        Intent in = getIntent();
		Bundle b = in.getExtras();
		// The activity must be started with extras; with none, b is null and this line throws.
		Data.setCode(b.getString(SUPERVISECODE));
		Data.setMatCate(b.getString(SUPERVISECATEGORY));
        
        sampleRoot = (LinearLayout)findViewById(R.id.sampleInfo);
        //设置标题内容
  		tv_title = (TextView)findViewById(R.id.tabtitle);
  		tv_title.setText(R.string.jzsy);
		sampleTitle = (TextView)findViewById(R.id.sampleTitle);
		sampleTitle.setText(Data.getMatCate());
		//load返回按钮
 		back = (ImageButton)findViewById(R.id.img_tabback);
 		back.setOnClickListener(new MyListener());		
 		//设置确认按钮监听事件
 		bt_ok = (ImageButton)findViewById(R.id.bt_ok);
 		bt_ok.setOnClickListener(new MyListener());
 		//设置二维码扫描按钮监听事件
 		bt_scan = (ImageButton)findViewById(R.id.bt_scan);
 		bt_scan.setOnClickListener(new MyListener());					
 		
 		Log.i("WitnessSampleShowActivity","WitnessSampleShowActivity->onCreate");  
 		
 		AppData ad = ((AppData)getApplication());
		address = ad.getAddress();
		token = ad.getLoginUser().getCode();
    } 
    
    @Override
    protected void onResume()
	{
		super.onResume();
		// Refetching here reloads the details each time the user comes back from the confirm or
		// scan screen.
		getData();
	}
	
    private void getData()
	{
		// 下载数据
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Skips showing the dialog while the activity is closing or while it is already visible
		// from an earlier resume.
		if (!this.isFinishing() && !mDialog.isShowing())
		{
			mDialog.show();
		}

		Thread thd = new Thread(new GetWitnessSampleDetailThread(address,token,Data.getCode(),handler));
		thd.start();
	}
    
	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * looper and handleMessage runs on the UI thread, where views and dialogs may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:// 提示结果信息
			{
				mDialog.cancel();
				Bundle b = msg.getData();
				Toast.makeText(WitnessSampleShowActivity.this
						.getApplicationContext(), b.getString("result"),
						Toast.LENGTH_LONG).show();
				// goBack defaults to false, so the screen stays open unless the worker sets it.
				if(b.getBoolean("goBack", false))
					WitnessSampleShowActivity.this.finish();
			}
				break;
			case 1:// 下载数据
			{
				mDialog.cancel();
				Bundle b = msg.getData();
				CollectionSample data = (CollectionSample) b.getSerializable("result");
				ConstructionView(data.getElementList());
				break;
			}
			case 2:	//确认和扫描操作返回消息
			{
				mDialog.cancel();
				Bundle b = msg.getData();
				// The worker echoes back the view id it was given, so this id decides which screen
				// opens.
				int intendActivity = b.getInt("result");
				
				if(intendActivity == R.id.bt_ok)
				{
					Intent intent = new Intent();
			    	intent.setClass(WitnessSampleShowActivity.this, WitnessSampleMgeTabActivity.class);
					startActivity(intent);
				}
				else if(intendActivity == R.id.bt_scan)
				{
					Intent intent = new Intent();
			    	intent.setClass(WitnessSampleShowActivity.this, WitnessSampleActivityCapture.class);
					startActivity(intent);
				}
			}
				break;
			default:
				break;
			}
		}

	};
	
	public void ConstructionView(ElementInfoList elementList)
	{
		int len = elementList.size();
		// An empty list returns before removeAllViews, so rows from an earlier load stay visible.
		if(len == 0)
			return;
		
		sampleRoot.removeAllViews();

		// One LayoutParams object is shared by every row; the margins are in pixels.
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin = 10;
		lp_title.leftMargin = 10;
		for(int i=0;i<len;i++)
		{
			ElementInfo data = elementList.get(i);
			TextView title = new TextView(this);
			title.setTextSize(16);
			title.setTextColor(getResources().getColor(R.color.grey));
			// Each row reads "title：value", joined with a full-width colon.
			title.setText(data.getTitle()+"："+data.getValue());
			title.setLayoutParams(lp_title);
			
			sampleRoot.addView(title);
		}
	}
	
	/**
	 *按钮监听类
	 *
	 */
	private class MyListener implements View.OnClickListener{
		public void onClick(View v){
			if(v.getId() == R.id.img_tabback)
			{
				WitnessSampleShowActivity.this.finish();
			}
			else if (v.getId() == R.id.bt_ok)
			{
				// Set before the thread starts, so the value is already 0 when case 2 opens
				// WitnessSampleMgeTabActivity.
				AppData.TabIndex = 0;
				// 发送见证取样数据
				Thread wbThd = new Thread(new JzSampleSendingThread(address, token, Data.getCode(), R.id.bt_ok, handler));
				// Passing R.id.bt_ok makes handler case 2 open WitnessSampleMgeTabActivity when
				// the send reports back.
				wbThd.start();
			}
			else if (v.getId() == R.id.bt_scan)
			{
				// 发送见证取样数据
				Thread wbThd = new Thread(new JzSampleSendingThread(address, token, Data.getCode(), R.id.bt_scan, handler));
				// Passing R.id.bt_scan makes handler case 2 open WitnessSampleActivityCapture
				// instead.
				wbThd.start();
			}
		}
	}
}
