/*
 * Shows the logged-in user's devices in a list that is fetched from the server on a background
 * thread. onCreate reads the token and server address from the application object and wires up the
 * back button and the empty view. Each onResume makes sure the progress dialog exists and calls
 * getData, which starts GetDevicesThread with the handler. The handler receives the result on the
 * main thread and either installs a new DeviceListAdapter or shows the error. Each row's button
 * opens a follow-up screen chosen by the device's state text.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Device;
import com.example.myThread.GetDevicesThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {

	private ListView listView;
	private ImageButton back;
	private String token;
	private AppData ad;
	private String address="";
	/**
	 * Replaced wholesale by the handler on each successful load; each adapter keeps its own
	 * reference to the list it was built with.
	 */
	private List < Device > Dlist=new ArrayList < Device >();
	private DeviceListAdapter adap;
	private ProgressDialog mDialog;
		
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicelist);
		
	    ad = (AppData)this.getApplication();
	    token=ad.getLoginUser().getCode();
	    address=ad.getAddress();
	    
	    //返回按钮
	    back=(ImageButton)findViewById(R.id.btn_devicelistback);
	    back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
	    //列表
	     listView = (ListView)findViewById(R.id.devicelist);
	     // While the list has no adapter or has zero rows, the R.id.empty view is shown instead.
	     listView.setEmptyView(findViewById(R.id.empty));
	     Log.i("DeviceListActivity", "DeviceListActivity->onCreate");  
	    
	}
	
	/**
	 * Needs mDialog to be non-null, which onResume ensures before calling this. Each call starts a
	 * new thread, so every resume triggers a fresh fetch.
	 */
	private void getData(){
		
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		
		// Skips show() when the activity is finishing or the dialog is already up, so a resume
		// during a running request does not call show() again.
		if (!this.isFinishing()  && !mDialog.isShowing()){
			mDialog.show();
		}
		
		Thread thread=new Thread(new GetDevicesThread(address,token,handler));
		thread.start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. what==1 carries
	 * a 'datalist' parcelable list, what==0 carries an 'error' string, and other codes are
	 * ignored.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
	      case 1:            //从服务器获取数据成功
	    	  mDialog.cancel();
	    	  Bundle d=msg.getData();
		      ArrayList al=d.getParcelableArrayList("datalist");		    	 
		      // The first element of the received list is itself the whole device list. A new
		      // adapter is set rather than the old one being refreshed.
		      Dlist=(List < Device >)al.get(0);
		      adap=new DeviceListAdapter(Dlist);
		      listView.setAdapter(adap);
	    	  break;
	      case 0: 
	    	  mDialog.cancel();
	    	  Bundle b=msg.getData();		    	  
	    	  Toast.makeText(getApplicationContext(), b.getString("error"), Toast.LENGTH_SHORT).show();
	    	  break;
	      }
	    }	    
	};
	
	public class DeviceListAdapter extends BaseAdapter{

		private List<Device> DList;		
		private LayoutInflater mLayoutInflater;
		
		public DeviceListAdapter(List<Device> dList) {
			super();
			DList = dList;
			mLayoutInflater=LayoutInflater.from(DeviceListActivity.this);
		}

		public int getCount() {
			return DList.size();
		}

		public Object getItem(int position) {
			return DList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row supplies its ViewHolder from the tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder view = null;
            
			if(convertView==null){ 
				convertView = mLayoutInflater.inflate(R.layout.devicelist_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.deviceName =(TextView)convertView.findViewById(R.id.tv_devicename);
				view.propertyRecord =(TextView)convertView.findViewById(R.id.tv_propertyrecord2);
				view.devicetype = (TextView)convertView.findViewById(R.id.tv_devicetype2); 
				view.inspectionType = (TextView)convertView.findViewById(R.id.tv_inspectiontype2); 
				view.installUnit = (TextView)convertView.findViewById(R.id.tv_installunit2); 
				view.constructAddress = (TextView)convertView.findViewById(R.id.tv_ConstructAddress2); 
				view.check=(ImageButton)convertView.findViewById(R.id.bt_check);		        			
				convertView.setTag(view);  
			}else{  
				view =(ViewHolder)convertView.getTag();  
			} 
			
			Device dev=DList.get(position);
			
			view.deviceName.setText(UtilTool.getBrief(dev.getProjectName(),17));
			view.propertyRecord.setText(dev.getPropertyRecord());
			view.devicetype.setText(dev.getDeviceType());
			view.inspectionType.setText(dev.getInspectionType());
			view.installUnit.setText(UtilTool.getBrief(dev.getInstallUnit(),17));
			view.constructAddress.setText(UtilTool.getBrief(dev.getConstructAddress(),17));
			
			// States 3 and 6 each get their own icon; every other state, including unknown values,
			// gets the chakan drawable.
			switch(dev.getState()){
			case 3:  //未处理
				view.check.setImageDrawable(getResources().getDrawable(R.drawable.chujian));
				break;
			case 6:  //未处理
				view.check.setImageDrawable(getResources().getDrawable(R.drawable.fujian));
				break;
			default: 
				view.check.setImageDrawable(getResources().getDrawable(R.drawable.chakan)); 
				break;					
			}
			
			// The row's Device is stored on the button, so the listener reads the item currently
			// bound to this row even after the row is recycled for another position.
			view.check.setTag(dev);  
			view.check.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) { 
					    Device d=(Device)v.getTag();
					    // Any state text other than '查看' opens DetectionListActivity. Exactly '查看'
					    // shows a toast and opens LocationListActivity. Both pass the Device as a
					    // Serializable extra under the key 'Device'.
					    if(!"查看".equals(d.getStateText())){ 
					    	Bundle bd = new Bundle();
					    	bd.putSerializable("Device", d);					    	
							Intent intent = new Intent();
							intent.putExtras(bd);	
							intent.setClass(DeviceListActivity.this, DetectionListActivity.class);
			    			startActivity(intent);
					    }else{
					    	Toast.makeText(DeviceListActivity.this, "点击查看！",Toast.LENGTH_SHORT).show();
					    	Bundle bd = new Bundle();
					    	bd.putSerializable("Device", d);					    	
							Intent intent = new Intent();
							intent.putExtras(bd);	
							intent.setClass(DeviceListActivity.this, LocationListActivity.class);
							startActivity(intent);
					    }								    				    	
				  }
			});			
			return convertView;
		}		     
    }	  
	  class ViewHolder{
	        TextView deviceName;
	        TextView propertyRecord;
	        TextView devicetype;
	        TextView inspectionType;
	        TextView installUnit;
	        TextView constructAddress;
	        ImageButton check;
	  } 
	  
	  @Override
	    protected void onResume() {		  
	      super.onResume(); 
		  // The dialog is made on the first resume and reused afterwards, before getData needs it.
		  if (mDialog == null) {
			  mDialog =new ProgressDialog(this);
		  }
	      this.getData();
	  }

	  @Override
	    protected void onDestroy() {
		  // A dialog still showing when the activity is destroyed mid-request is dismissed here,
		  // so its window does not outlive the activity.
		  if (mDialog != null && mDialog.isShowing()) {
			  mDialog.dismiss();
		  }
	      super.onDestroy();
	  }
}
