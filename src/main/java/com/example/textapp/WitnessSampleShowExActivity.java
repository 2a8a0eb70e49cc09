/*
 * Shows the detail fields of one witness sample, looked up by guid, as a read-only screen whose
 * only control is a back button. onCreate stores the guid and category from the intent and takes
 * the server address and login token from AppData. Each onResume starts
 * GetWitnessSampleDetailByGuidThread behind a progress dialog. The thread answers through handler:
 * message 0 shows a toast and may close the screen, and message 1 carries the element list, which
 * ConstructionView turns into text rows.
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
import com.example.myThread.GetWitnessSampleDetailByGuidThread;

public class WitnessSampleShowExActivity extends Activity
{
	public static String SUPERVISECODE="superviseCode";
	public static String SUPERVISECATEGORY="category";
	private ImageButton back;
	private WitnessSampleInfo Data = new WitnessSampleInfo();
	private LinearLayout sampleRoot;
	private TextView tv_title,sampleTitle;
	private String address = "", token;
	private ProgressDialog mDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_witnesssampleex_show);
        Intent in = getIntent();
		Bundle b = in.getExtras();
		// The SUPERVISECODE extra is read as a guid here, so callers must put the guid under that
		// key; with no extras b is null and this throws.
		Data.setGuid(b.getString(SUPERVISECODE));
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
					
 		AppData ad = ((AppData)getApplication());
		address = ad.getAddress();
		// Requires a logged-in user on AppData; the user's code serves as the request token.
		token = ad.getLoginUser().getCode();
 		
 		Log.i("WitnessSampleShowExActivity","WitnessSampleShowExActivity->onCreate");  
    } 
    
    @Override
    protected void onResume()
	{
		super.onResume();
		// Refetches on every resume, including the first one right after onCreate.
		getData();
	}
	
    private void getData()
	{
		// 下载数据
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Does not show the dialog again if it is already up or the activity is finishing.
		if (!this.isFinishing() && !mDialog.isShowing())
		{
			mDialog.show();
		}

		// The guid, not a code, is the lookup key here; the result comes back asynchronously
		// through handler.
		Thread thd = new Thread(new GetWitnessSampleDetailByGuidThread(address,token,Data.getGuid(),handler));
		thd.start();
	}
    
	/**
	 * Built at construction on the main thread, so messages are handled on the UI thread; any what
	 * other than 0 or 1 is ignored.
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
				Toast.makeText(WitnessSampleShowExActivity.this
						.getApplicationContext(), b.getString("result"),
						Toast.LENGTH_LONG).show();
				// Closes the screen only when the worker sets goBack to true.
				if(b.getBoolean("goBack", false))
					WitnessSampleShowExActivity.this.finish();
			}
				break;
			case 1:// 下载数据
			{
				mDialog.cancel();
				Bundle b = msg.getData();
				CollectionSample data = (CollectionSample) b.getSerializable("result");
				// Expects a CollectionSample under "result"; a missing one would be null here and
				// throw.
				ConstructionView(data.getElementList());
				break;
			}
			default:
				break;
			}
		}

	};
	
	public void ConstructionView(ElementInfoList elementList)
	{
		int len = elementList.size();
		// Returning before removeAllViews keeps the previous rows when the server sends no
		// elements.
		if(len == 0)
			return;
		
		sampleRoot.removeAllViews();

		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin = 10;
		lp_title.leftMargin = 10;
		for(int i=0;i<len;i++)
		{
			ElementInfo data = elementList.get(i);
			TextView title = new TextView(this);
			title.setTextSize(16);
			title.setTextColor(getResources().getColor(R.color.grey));
			// One TextView per element in list order, e.g. title and value joined with a
			// full-width colon.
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
				WitnessSampleShowExActivity.this.finish();
			}
		}
	}    
}
