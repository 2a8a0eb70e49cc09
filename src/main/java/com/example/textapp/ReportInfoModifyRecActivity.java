/*
 * Shows the change history of one report. onCreate reads the report guid, type and number from the
 * intent extras. Each onResume reads the server address and login code from the application
 * object, then starts a GetModifyRecByGuidThread on a new thread. That thread replies through the
 * handler on the main thread: a message with what 0 carries error text for a toast, and one with
 * what 1 carries a ModifyRecList that the inner adapter binds to the list. Each row has a button
 * that shows or hides its own detail container.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ModifyRec;
import com.example.classes.ModifyRecList;
import com.example.myThread.GetModifyRecByGuidThread;

@SuppressWarnings("deprecation")
public class ReportInfoModifyRecActivity extends Activity{
	/**
	 * Extra keys the caller must fill; ReportInfoShowActivity puts all three before starting this
	 * screen.
	 */
	public static String REPORTGUID = "reportGuid";
	public static String REPORTTYPE = "type";
	public static String REPORTNUMBER = "ReportNumber";
	private ImageButton back;
	private TextView tv_dqbgTitle;
	private ListView listView;
	private ReportInfoModifyRecListAdapter adap;
	/**
	 * Created on the first request and reused by later requests, so repeated resumes show the same
	 * dialog object.
	 */
	private ProgressDialog mDialog;
	private String reportGuid;
	private String address = "";
	private String type;
	/**
	 * Refreshed in onResume rather than onCreate, so a changed login or server address is used the
	 * next time the screen resumes.
	 */
	private String token;
	private String reportNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
		//去掉标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_reportinfomodifyrec);
        
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		// The launching intent must carry an extras bundle holding these keys, because the bundle
		// is read directly.
		reportGuid = bd.getString(REPORTGUID);
		type = bd.getString(REPORTTYPE);
		reportNumber = bd.getString(REPORTNUMBER);
		
		Log.i("ReportInfoModifyRecActivity", "ReportInfoModifyRecActivity->onCreate");
		back = (ImageButton)findViewById(R.id.btn_modifyback);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});			
		
		tv_dqbgTitle = (TextView)findViewById(R.id.dqbgtitle);
		// Replaced by the no-record text when the server returns an empty list.
		tv_dqbgTitle.setText("当前报告编号："+reportNumber);
		listView = (ListView)findViewById(R.id.modifylist);
		// ListView shows this view while it has no adapter or an empty one, so it also covers the
		// time before the reply arrives.
		listView.setEmptyView(findViewById(R.id.empty));
    }
	
	@Override
	protected void onResume() {
		super.onResume(); 
		AppData ad=(AppData) getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		// Runs on every resume, so coming back from another screen requests the list again.
		getData();					
	}
		
    private void getData()
    {
    	if(mDialog == null)
    		mDialog = new ProgressDialog(this);
    	
        mDialog.setTitle("获取数据");
        mDialog.setMessage("正在请求服务器数据，请稍候...");     
        // Skipped while the activity is finishing. The isShowing check stops a second show when
        // onResume repeats before the earlier reply has cancelled the dialog.
        if(!this.isFinishing() && !mDialog.isShowing())
        {
        	mDialog.show();
        }        
        // The request runs off the main thread and reports back only through the handler below.
        new Thread(new GetModifyRecByGuidThread(address,token,reportGuid,handler)).start();
    }
    

	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper and
	 * handleMessage may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					// Every reply cancels the dialog first, whatever its outcome.
					mDialog.cancel();
					Bundle b = msg.getData();
					String strValue = b.getString("result");
					Toast.makeText(getApplicationContext(), strValue, Toast.LENGTH_LONG).show();
					break;
				case 1:
					mDialog.cancel();
					Bundle bd = msg.getData();
					ModifyRecList dataList = (ModifyRecList)bd.getSerializable("result");
					// No adapter is set for an empty list, so the empty view stays and only the
					// title text changes.
					if(dataList.size() > 0){
						adap = new ReportInfoModifyRecListAdapter(dataList);
						listView.setAdapter(adap);
					}
					else
					{
						tv_dqbgTitle.setText("暂无修改记录");
					}
					
					break;
				}
		}
	};
	
	/**
	 * Adapter over a ModifyRecList; the row position doubles as the item id.
	 */
	public class ReportInfoModifyRecListAdapter extends BaseAdapter{	
    	private ModifyRecList dataList;
    	
    	/**
    	 * Taken from the activity so inflated rows use the activity's theme.
    	 */
    	private LayoutInflater mLayoutInflater = LayoutInflater.from(ReportInfoModifyRecActivity.this);  	

    	public ReportInfoModifyRecListAdapter(ModifyRecList list){
    		dataList = list;
    	}
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return dataList.get(position);
		}	

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder view;
			// Rows are recycled: a row is inflated only when convertView is null, and its
			// ViewHolder is kept in the tag so later binds skip findViewById.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.activity_reportmodifyrec_item, null);
				//用来控制每个item的背景
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.Xh = (TextView)convertView.findViewById(R.id.tv_Xh);
				view.Xgrxm = (TextView)convertView.findViewById(R.id.tv_Xgrxm);
				view.Xgsj = (TextView)convertView.findViewById(R.id.tv_Xgsj);
				view.Xgyy = (TextView)convertView.findViewById(R.id.tv_Xgyy);
				view.Xgnr = (TextView)convertView.findViewById(R.id.tv_Xgnr);
				view.Xgqbgbh = (TextView)convertView.findViewById(R.id.tv_Xgqbgbh);
				view.Xghbgbh = (TextView)convertView.findViewById(R.id.tv_Xghbgbh);
				view.btXh = (ImageButton)convertView.findViewById(R.id.bt_Xh);
				view.rl = (RelativeLayout)convertView.findViewById(R.id.rl_container);
				
				convertView.setTag(view);
			}else {
				view = (ViewHolder)convertView.getTag();
			}
			ModifyRec rec = dataList.get(position);
			// Xh is the sequence number, so a record whose getXh() gives 3 shows as "第3次修改".
			view.Xh.setText(String.format("第%s次修改", rec.getXh()));
			view.Xgrxm.setText(rec.getXgrxm());
			view.Xgsj.setText(rec.getXgsj());
			view.Xgyy.setText(rec.getXgyy());
			view.Xgnr.setText(rec.getXgnr());
			view.Xgqbgbh.setText(rec.getXgqbgbh());
			view.Xghbgbh.setText(rec.getXghbgbh());
			// The button's tag points to the detail container of its own row. The listener is set
			// again on each bind, so a recycled button still toggles its own row.
			view.btXh.setTag(view.rl);
			view.btXh.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					ImageButton btn = (ImageButton)v;
					RelativeLayout l = (RelativeLayout)v.getTag();
					// Flips the container between GONE and VISIBLE and swaps the button
					// background: ss when the container is open, zk when it is closed.
					if(l.getVisibility() == View.GONE){
						l.setVisibility(View.VISIBLE);
						btn.setBackgroundResource(R.drawable.ss);
					}
					else{
						l.setVisibility(View.GONE);
						btn.setBackgroundResource(R.drawable.zk);
					}
				}
			});
			return convertView;
		}

    }
    
    /**
     * Cached in each row's tag so that recycled rows reuse their looked-up views.
     */
    class ViewHolder{
		TextView Xh;
		TextView Xgrxm;
	    TextView Xgsj;
	    TextView Xgyy;
	    TextView Xgnr;
	    TextView Xgqbgbh;
	    TextView Xghbgbh;
	    ImageButton btXh;
	    RelativeLayout rl;
    }
}
