/*
 * Shows full details for one sample passed in as a Parcelable ProjectSample. onCreate reads the
 * sample, puts its category in the header and caches the server address and login code. Each
 * onResume starts a GetSampleFullInfoByCodeThread with the sample's code. The handler then draws
 * each element as a grey "title：value" row, or shows the error text as a toast and closes the
 * screen when the reply sets goBack.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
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
import com.example.classes.ProjectSample;
import com.example.myThread.GetSampleFullInfoByCodeThread;

@SuppressWarnings("deprecation")
public class SampleInfoShowActivity extends Activity{
	public static String SUPERVISECODE = "superviseCode";
	private int textSize = 18;
	private ImageButton back;
	private TextView tv_title;
	private ProjectSample projectSample;
	private ProgressDialog mDialog;
	private String token;
	private String address = "";
	private LinearLayout sampleRoot;
	private TextView sampleTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
		//去掉标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_sample_show1);
        
		Intent in = getIntent();
		// The intent must carry a ProjectSample under SUPERVISECODE; its category and code are
		// read without a check.
		projectSample = (ProjectSample)in.getParcelableExtra(SUPERVISECODE);
		sampleRoot = (LinearLayout)findViewById(R.id.sampleInfo);
		tv_title = (TextView)findViewById(R.id.tabtitle);
		tv_title.setText(R.string.wtdj);
		sampleTitle = (TextView)findViewById(R.id.sampleTitle);
		sampleTitle.setText(projectSample.getMatCate());
		back = (ImageButton)findViewById(R.id.img_tabback);
		back.setOnClickListener(new MyListener());
		Display display = getWindowManager().getDefaultDisplay(); 
		// Same width tiers as the report screen: 540 or less gives 15, above 1280 gives 20, and
		// anything else keeps 18.
		int width = display.getWidth();  
		if( width<= 540) 
		{
			textSize = 15;
		}
		else if( width> 1280) 
		{
			textSize =20;
		}
		 
		//初始化客户端地址
        AppData ad=(AppData) getApplication();
        address = ad.getAddress();
        token = ad.getLoginUser().getCode();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume fetches the sample again.
		getData();					
	}
		
    private void getData()
    {
    	mDialog = new ProgressDialog(this);
        mDialog.setTitle("获取数据");
        mDialog.setMessage("正在请求服务器数据，请稍候...");
        if(!this.isFinishing() && !mDialog.isShowing())
        {
        	mDialog.show();
        }
        // The request is keyed by the sample's own code, not by anything typed on this screen.
        new Thread(new GetSampleFullInfoByCodeThread(address,token,projectSample.getCode(),handler)).start();
    }
    
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					mDialog.cancel();
					Bundle b = msg.getData();
					String strValue = b.getString("result");
					// Errors use a short toast, unlike the report screen, which uses a long one.
					Toast.makeText(getApplicationContext(), strValue, Toast.LENGTH_SHORT).show();
					// Closes the screen only when the reply explicitly sets goBack; a missing flag
					// counts as false.
					Boolean gb = b.getBoolean("goBack", false);
					if(gb)
						finish();
					break;
				case 1:
					mDialog.cancel();
					Bundle bd = msg.getData();
					CollectionSample sample = (CollectionSample)bd.getSerializable("result");
					ConstructionView(sample.getElementList());
					break;
				}
		}
	};

	public void ConstructionView(ElementInfoList elementList){		
		// Rows are cleared and redrawn only for a non-empty list; an empty reply keeps the
		// previous rows.
		if(elementList.size() != 0)
		{				
			sampleRoot.removeAllViews();
			LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT  );
			lp_title.topMargin = 10;
			// The margins on this single shared LayoutParams apply to every row.
			lp_title.leftMargin = 10;
			for(int i = 0; i<elementList.size();i++){
				ElementInfo data = elementList.get(i);
				TextView title = new TextView(this);
				title.setTextSize(16);
				title.setTextColor(getResources().getColor(R.color.grey));
				title.setText(data.getTitle() + "："+data.getValue());
				title.setLayoutParams(lp_title);
				sampleRoot.addView(title);
			}
		}
	}
    
    /**
     * Only the back button is wired to this listener.
     */
    private class MyListener implements View.OnClickListener{		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_tabback){
				finish();
			}
		}
	} 

}
