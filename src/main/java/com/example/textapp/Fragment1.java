/*
 * Builds a screen of material categories for one project, each shown as a heading followed by a
 * three-column grid of its items. onCreateView reads projectId and projectName from the arguments
 * and the token and address from the application object. It also picks a text size from the screen
 * width and calls GetMaterialData, which shows a progress dialog and runs getMaterialThread. That
 * runnable fetches the category tree over HTTP, stores it in the shared list field and then posts
 * to the handler. On the main thread, the handler either builds the views or reports the error.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.GridMatItemAdapter;
import com.example.classes.MaterialNode;
import com.example.classes.MyFunction;
import com.example.classes.MyGridView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Fragment1 extends Fragment {
	private ViewGroup vg;
	private LinearLayout linearLayout,ll_rebar;
	private int width,height;
	/**
	 * Defaults to 18; widths up to 540 use 15 and widths above 1280 use 20, so a 720-wide screen
	 * keeps 18.
	 */
	private int textSize=18;
	private String token,projectId,projectName,address="";
	private AppData ad;
	private ScrollView sv;
	/**
	 * Written by the worker thread before it posts what==1, and read by the handler afterwards;
	 * the failure branch sets it to null.
	 */
	private List < MaterialNode > list=new ArrayList < MaterialNode >();
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v=inflater.inflate(R.layout.fragment1, container, false);
		Bundle bd = getArguments();
		// The arguments must be present. Missing keys default to empty strings, which are handed
		// on to each GridMatItemAdapter.
		projectId = bd.getString("projectId","");
		projectName = bd.getString("projectName","");
		ad = (AppData)getActivity().getApplication();
        token=ad.getLoginUser().getCode();
        address=ad.getAddress();

        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		width =display.getWidth();
		height=display.getHeight();
		if(width<=540){
			textSize=15;
		}else if(width>1280){
			textSize=20;
		}
		// The request starts before the ScrollView and LinearLayout below exist. That is still in
		// order, because the handler runs on the main thread and processes the posted message only
		// after onCreateView has returned.
		this.GetMaterialData();
		
		sv = new ScrollView(getActivity());
		linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// The inflated layout is kept as a ViewGroup so ConstractionView can append the ScrollView
		// to it later.
		vg=(ViewGroup)v;	
		Log.i("Fragment1", "Fragment1->onCreateView");
        return vg;
	}
	
	@Override
    public void onResume() {
		super.onResume();
    }

	
    public void GetMaterialData(){
    	//从设备服务器获取数据
		mDialog =new ProgressDialog(this.getActivity());
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		mDialog.show();
		
		Thread getMaterialThread=new Thread(new getMaterialThread());
		getMaterialThread.start();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the fragment's activity.
		mDialog.dismiss();
		super.onDestroy();
	}
	
	class  getMaterialThread implements Runnable{
		public void run() {
			// A token containing '+' is URL-encoded so the plus reaches the server rather than
			// being read as a space in the query string; other tokens are sent as they are.
			if(token.indexOf("+")!=-1){
				token=URLEncoder.encode(token);
			}
			GetMaterialServer(token);	 
		}

		/**
		 * Returns true on every path; the outcome is reported only through the handler message.
		 * what=1 is sent after the parsed list is stored. what=0 carries an 'error' string for a
		 * parse failure, a non-200 status with the code appended, or any exception.
		 */
		private boolean GetMaterialServer(String token) {
			InputStream in;
	    	Message msg = handler.obtainMessage();
			String urlStr=address+"/Service/MobileDeviceWebSvr.assx/GetMatCateInfoList?token="+token;
			try {
				 URL url = new URL(urlStr);
				 HttpURLConnection conn = (HttpURLConnection) url.openConnection();        		 
	        	 // The connect timeout is 5000 ms.
	        	 conn.setConnectTimeout(5 * 1000);
	        	 conn.setRequestMethod("GET");
	        	 if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){       		
	        		 in=conn.getInputStream();
	        		 // 从输入流中解析取出内容
	        		 Object rst[]=MyFunction.getMaterialType(in);
	    			 in.close();   
	        		 if((Boolean)rst[0]){
	        			 list=(List < MaterialNode >)rst[1];        			                           
                         msg.what=1; 
                         handler.sendMessage(msg);	        			                 
	        		 }else{
	    	    		Bundle bundle=new Bundle();
	    	    		bundle.putString("error", rst[1].toString());
	    	    		msg.setData(bundle);
	    	    		msg.what=0;
	    	    		handler.sendMessage(msg);
	        		 }	        		
	        	 }else{        		     
        		     Bundle bundle=new Bundle();
	    	    	 bundle.putString("error", "连接服务器失败！"+conn.getResponseCode());
	    	    	 msg.setData(bundle);
	    	    	 msg.what=0;
	    	    	 handler.sendMessage(msg);	
		         }  		 
             }
			 catch(Exception e){
				 e.printStackTrace();
			     Bundle bundle=new Bundle();
	    	     bundle.putString("error", "连接服务器异常！"+e.getMessage());
	    	     msg.setData(bundle);
	    	     msg.what=0;
	    	     handler.sendMessage(msg);
		     } 
			 return true;
		}	
	} 
	
	 Handler handler = new Handler() {
		   public void handleMessage(Message msg) {
		      // Messages can arrive after the fragment is detached; with no activity there is no
		      // context for toasts or views, so the message is dropped.
		      if(getActivity()==null){
		         return;
		      }
		      switch (msg.what) {
		      case 1:            //从服务器获取数据成功
		     	 // An empty list only shows a toast, so no views are added to the root.
		     	 int num=list.size();
		     	 if(num==0){
		     		Toast.makeText(getActivity().getApplicationContext(), "无相关数据！",Toast.LENGTH_SHORT).show();
		     	 }else{
		     		try {
		     			this.ConstractionView();
		     		} catch (Exception e) {
		     			e.printStackTrace();
		     		}
		             	 
		     	 }	 
		         mDialog.cancel();    	  
		     	 break;
		      case 0: 
		    	  list=null;
		    	  Bundle b=msg.getData();
		    	  mDialog.cancel();
		    	  Toast.makeText(getActivity().getApplicationContext(), b.getString("error"), Toast.LENGTH_SHORT).show();
		    	  break;
		      }
		   }
	 
		   // For each category, adds a heading TextView 100px high and a MyGridView whose
		   // GridMatItemAdapter covers that category's children. It then places the LinearLayout
		   // in the ScrollView and the ScrollView in the fragment's root view.
		   private void ConstractionView(){
		     	 
   	       for(int i=0;i<list.size();i++){

   	    	   TextView mntv=new TextView(getActivity());
   	   			
   	   		   LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
   	   		   mntv.setLayoutParams(p);
   	   		   mntv.setGravity(Gravity.CENTER_VERTICAL);
   	   		   mntv.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
   	   		   mntv.setText("  "+list.get(i).getName());
   	   		   mntv.setTextSize(22);
   	   		   linearLayout.addView(mntv);

   	   		   MyGridView grid=new MyGridView(getActivity());
   	   		   linearLayout.addView(grid);   	   		   
   	   		   grid.setAdapter(new GridMatItemAdapter(getActivity(),projectId,projectName,list.get(i).getChild()));
   	   			   			
   	   		   LinearLayout.LayoutParams pp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	   		   grid.setLayoutParams(pp);
	   		   grid.setNumColumns(3);
	   		   grid.setHorizontalSpacing(1);
	   		   grid.setVerticalSpacing(1);
	   		   // Blocking descendant focus keeps item views from taking focus away from the grid
	   		   // itself.
	   		   grid.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
	   		}
	   			   
       		sv.addView(linearLayout);
	   			
       		vg.addView(sv);
       }	    
	};  
}
