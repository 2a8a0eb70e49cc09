/*
 * This screen follows a successful registration and shows one group of the sample passed in the
 * intent. On each resume it fetches the full collection for that sample's code; handler case 1
 * keeps it in Data, finds the matching entry, draws a QR bitmap from its first supervise code and
 * lists its elements. The previous and next buttons move through Data, but they only show an entry
 * whose first supervise code is named "已收样"; for any other entry they undo the move and show the
 * code's name. Case 0 shows a server message and may close the screen.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CollectionSample;
import com.example.classes.CollectionSampleList;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoList;
import com.example.classes.ProjectSample;
import com.example.entitybase.DataItem;
import com.example.myThread.GetSampleFullInfo1Thread;
import com.example.mytools.UtilTool;

public class SampleRegisteSuccessActivity extends Activity {
	
	/**
	 * Key of the ProjectSample extra; onCreate calls getMatCate on it at once, so the intent must
	 * carry it.
	 */
	public static String SUPERVISECODE = "superviseCode";
	// 返回按钮
	private ImageButton back;
	private TextView tv_title;
	private TextView lvTitle;
	private ProjectSample projectSample;
	private ImageView img;
	private LinearLayout sampleRoot;
	
	private Button bt_pre;
	private Button bt_next;
	
	/**
	 * Stays null until handler case 1 stores the reply, and both step buttons check it.
	 */
	private CollectionSampleList Data;
	
	private String address = "";
	private String token;
	
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_sample_registe_success);
		Intent in=this.getIntent();
		
		projectSample=(ProjectSample)in.getParcelableExtra(SUPERVISECODE);    
		bt_pre=(Button)this.findViewById(R.id.bt_pre);
		bt_pre.setOnClickListener(new MyListener());
		bt_next=(Button)this.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new MyListener());
		
		
		img=(ImageView)this.findViewById(R.id.img);
		sampleRoot=(LinearLayout)this.findViewById(R.id.sampleInfo);
		tv_title=(TextView) this.findViewById(R.id.tabtitle);
		tv_title.setText(R.string.wtdj);
		lvTitle=(TextView)this.findViewById(R.id.lvTitle);
		lvTitle.setText(projectSample.getMatCate());
		
		
		back=(ImageButton)this.findViewById(R.id.img_tabback);
		back.setOnClickListener(new MyListener());
		
		this.getWindowManager().getDefaultDisplay();
		AppData ad=(AppData) this.getApplication();
		address=ad.getAddress();
		token=ad.getLoginUser().getCode();
		
		
	}
	
	@Override
	protected void onResume()
	{
		// The data is fetched again on every resume, for example on return from another screen.
		super.onResume();
		
		getData();
	}
	
	private void getData()
	{
		  // A new dialog is made on each call, so the handler cancels only the one from the latest
		  // request.
		  this.mDialog=new ProgressDialog(this);
		  mDialog.setTitle("获取数据");
		  mDialog.setMessage("正在请求服务器数据，请稍候...");		  
		  // No dialog is shown while the activity is finishing.
		  if(!this.isFinishing()&&!mDialog.isShowing())
		  {
		  mDialog.show();		  
		  }
		
		  Runnable networkTask = new GetSampleFullInfo1Thread(address,token,projectSample.getCode(),handler);
		    // 启动线程
		  new Thread(networkTask).start();
	}
	/**
	 * 生成二维码方法
	 * @param content
	 */
	public void generate(String content) {

		// 根据输入的文本,生成对应的Bitmap
		Bitmap qrBitmap = UtilTool.generateBitmap(content, 300, 300);
		// The QR image is always 300 by 300, made by UtilTool from the given text.
		img.setImageBitmap(qrBitmap); 		
	}
	
	
	/**
	 * An empty list returns early and leaves the previous rows; otherwise all rows are replaced,
	 * one grey text per element, and all of them share lp_title.
	 */
	public void ConstructionView(ElementInfoList elementList)
	{
		if(elementList.size()==0)
			return;
		
		sampleRoot.removeAllViews();
		
		LinearLayout.LayoutParams lp_title=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 		
		
		lp_title.topMargin=10;
		lp_title.leftMargin=10;
        
          for (int i = 0; i < elementList.size(); i++) {
  			
          	 ElementInfo data=elementList.get(i);  
          
          	 
 				TextView title=new TextView(this);  				
 				title.setTextSize(16); 
 				title.setTextColor(getResources().getColor(R.color.grey));
 				title.setLayoutParams(lp_title);
 				// Example: title "A" and value "5" give "A：5"; String.valueOf prints a null title
 				// as "null".
 				String txt=new StringBuilder(String.valueOf(data.getTitle())).append("：").append(data.getValue()).toString();
 				title.setText(txt);
 				sampleRoot.addView(title);
           
         }        
		
	}
	
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.img_tabback){
				SampleRegisteSuccessActivity.this.finish();
			}
			else if(v.getId()==R.id.bt_pre&&Data!=null)
			{
				 // Data stays null until the reply with what=1 arrives, so pressing this button
				 // earlier does nothing.
				 CollectionSample item=(CollectionSample)Data.getPrevious();
				 
				 if(item!=null)
				 {
					 
					 // Only the entry's first supervise code decides whether it may be shown.
					 DataItem dt=item.getSuperviseCodes().get(0);
					 if(!dt.getName().equals("已收样"))					 
					 {
						// Undoes the step just taken, the reverse of the bt_next branch, so Data
						// is not left on an entry that was never shown.
						Data.getNext(); //回退一步
					    //提示信息
					    Toast.makeText(getApplicationContext(), dt.getName(), Toast.LENGTH_LONG).show();
					 }
					 else
					 {
						    generate(dt.getCode());
							
							ConstructionView(item.getElementList());
					 }
				 }
				
			}
			else if(v.getId()==R.id.bt_next&&Data!=null)
			{
				 CollectionSample item=(CollectionSample)Data.getNext();
				 
				 if(item!=null)
				 {
					 
					 DataItem dt=item.getSuperviseCodes().get(0);
					 if(!dt.getName().equals("已收样"))					 
					 {
						Data.getPrevious(); //回退一步
					    //提示信息
					    Toast.makeText(getApplicationContext(), dt.getName(), Toast.LENGTH_LONG).show();
					 }
					 else
					 {
						    generate(dt.getCode());
							
							ConstructionView(item.getElementList());
					 }
					 
				 }
				
			}
			
		}
		
		
	}
	
	
	/**
	 * The Handler is made while the activity is constructed, so replies from
	 * GetSampleFullInfo1Thread run on the main thread.
	 */
	Handler handler=new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	switch(msg.what)
	    	{
	    	  case 0:
	    	  {
	    		// Unlike case 1, this toast uses the application context, and "goBack" closes this
	    		// activity.
	    		mDialog.cancel();
    			Bundle b=msg.getData();
        		Toast.makeText(getApplicationContext(), b.getString("result"), Toast.LENGTH_LONG).show();	
        		if(b.getBoolean("goBack",false))
        		{
        			finish();
        		}
        		
        		break;    		
	    		  
	    	  }
	    	  case 1:
	    	  {    		
	    		    mDialog.cancel();
	    		 	Bundle b=msg.getData();
	    		 	// Data is stored before the search, so the step buttons work even when no
	    		 	// entry matches the code.
	    		 	Data=(CollectionSampleList) b.getSerializable("result");
	    		 	
	    		 	// If nothing matches, the title, image and rows keep what onCreate set.
	    		 	CollectionSample sample=Data.Find(projectSample.getCode(),true);
	    			
	    			if(sample!=null)
	    			{
	    				// Example: category "X" with 4 entries in Data gives the title "X(共4组)".
	    				lvTitle.setText(String.format("%s(共%d组)",projectSample.getMatCate(),Data.size()));	    				
	    				
	    				DataItem item=sample.getSuperviseCodes().getFirst();
	    				
	    				if(item!=null)
	    				{
	    					generate(item.getCode());
	    				}
	    				
	    				ConstructionView(sample.getElementList());
	    			}
	    		
	    		 
	    		 
	    	    break;			 
	    	  }
	    	}
	    }
	};

}
