/*
 * Shows the full details of one sample code passed in by the launching intent and lets the user
 * confirm collection of it. Every onResume starts a background fetch; its reply fills a list of
 * codes and a column of title/value rows, and decides how the continue button looks. The continue
 * button either closes the screen (source 1) or, after a confirm dialog and a location check,
 * submits a scan with the current location on another thread. Both threads reply to one handler,
 * which closes the shared progress dialog.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CollectionSample;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoList;
import com.example.entitybase.DataItem;
import com.example.entitybase.DataItemList;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.GetSampleFullInfoThread;
import com.example.myThread.ScanSampleInfoThread;

import java.text.ParseException;

public class SampleManageSuccessActivity extends Activity {

	/**标识**/
	public static String SUPERVISECODE="superviseCode";
	public static String SOURCE="SOURCE";
	
	/**标题栏控件**/
	private ImageButton back;
	private TextView tv_title;
	private Button bt_continueSample;
	
	/**可视控件**/
	private	ProgressDialog mDialog;
	private ListView listView;
	private LinearLayout sampleRoot;
	
	/**网络请求地址**/
	private String address="";
	/**传入参数**/
	private Bundle parameters;
	/**样品编号**/
	private String superviseCode;
	private String token;
	private int SourceId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_manage_success);
		
		this.bt_continueSample=(Button) findViewById(R.id.bt_continueSample);
		this.bt_continueSample.setOnClickListener(new MyListener());
		this.listView=(ListView) findViewById(R.id.lv_samplelist);
		sampleRoot=(LinearLayout) findViewById(R.id.sampleInfo);
		
		this.tv_title=(TextView) findViewById(R.id.tabtitle);
		this.tv_title.setText(R.string.sampleMge);
		this.back=(ImageButton) findViewById(R.id.img_tabback);
		this.back.setOnClickListener(new MyListener());
		
		// The intent must carry extras with SUPERVISECODE; if SOURCE is absent getInt gives 0, so
		// only a launch with 1 takes the close-only path.
		Intent in = this.getIntent();  
		parameters= in.getExtras();
		this.superviseCode=parameters.getString(SUPERVISECODE);
		this.SourceId=parameters.getInt(SOURCE);
		AppData ad=(AppData)this.getApplication();
		this.address = ad.getAddress();
		this.token=ad.getLoginUser().getCode();
	}
	
	private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.img_tabback){
            	SampleManageSuccessActivity.this.finish();
            }else if(v.getId()==R.id.bt_continueSample){
            	// The tab index is reset to 0 before either branch runs.
            	AppData.TabIndex=0;
            	if(SourceId==1){
            		SampleManageSuccessActivity.this.finish();
            	}else{
            		// The confirm message quotes the button's current text, which the detail reply
            		// may have changed.
            		new AlertDialog.Builder(SampleManageSuccessActivity.this).setTitle("提示").setMessage(
    					String.format("确定要%s吗？",bt_continueSample.getText()))
    					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
						public void onClick(DialogInterface dialog, int which) {
								scanSampleInfo();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
            	}
            }
        }
	}	
	private void scanSampleInfo(){
		//取当前定位数据，再在新线程中提交样品扫描信息
		GpsData gpsData=Locator.instance(getApplicationContext()).getData();
		try {
			// Without a location fix the scan is not submitted; if hasGPSData throws
			// ParseException, the stack trace is printed and the submission goes on.
			if(!gpsData.hasGPSData()){
				Toast.makeText(getApplicationContext(),
						"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// mDialog already exists here because onResume ran getData, which creates it, before the
		// button could be tapped.
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if(!SampleManageSuccessActivity.this.isFinishing() && !mDialog.isShowing()){
			mDialog.show();
		}
		new Thread(new ScanSampleInfoThread(address, 
					token,superviseCode,gpsData.getLatitude(), 
					gpsData.getLongitude(),gpsData.getAddress(),
					gpsData.getProvider(),handler)).start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Bundle bundle=msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"),
						Toast.LENGTH_SHORT).show();
				
				// The goBack flag defaults to false, so the screen closes only when the reply
				// explicitly sets it.
				if(bundle.getBoolean("goBack", false)){
					SampleManageSuccessActivity.this.finish();
				}
				break;
			case 1: //获取样品详细数据
				mDialog.cancel();
				CollectionSample collSample=(CollectionSample)msg.getData().getSerializable("result");
				// From source 1 the button just reads continueSample; otherwise the count of "未收样"
				// codes decides: 0 hides the button, 1 changes its text to btnCompletedSample, and
				// 2 or more keep the current text.
				if(SourceId==1){
					bt_continueSample.setText(R.string.continueSample);
				}else{
					if(collSample.getSuperviseCodes().hasCount("未收样")==0){
						bt_continueSample.setVisibility(View.GONE);
					}else if(collSample.getSuperviseCodes().hasCount("未收样")==1){
						bt_continueSample.setText(R.string.btnCompletedSample);
					}
				}
				
				// A new adapter is built on each reply, so a reload replaces the code list.
				listView.setAdapter(new ListViewAdapter(collSample.getSuperviseCodes()));
				ConstructionView(collSample.getElementList());
				break;
			default:
				break;
			}
		}
	};

	public void ConstructionView(ElementInfoList elementList){
		// Old rows are cleared only when the new list is not empty, so an empty reply leaves the
		// previous rows in place.
		if(elementList.size()!=0){
			sampleRoot.removeAllViews();
		}
		// One LayoutParams object is shared by every row, giving each a 10-pixel top and left
		// margin.
		LinearLayout.LayoutParams lp_title=new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin=10;
		lp_title.leftMargin=10;
		ElementInfo data;
		for(int i=0;i<elementList.size();i++){
			data=elementList.get(i);
			//标题
			TextView title=new TextView(this);
			// Each element becomes one line of the form title：value, using a full-width colon.
			title.setText(String.format("%s：%s", data.getTitle(),data.getValue()));
			title.setTextSize(16);
			title.setTextColor(this.getResources().getColor(R.color.grey));
			title.setLayoutParams(lp_title);
			sampleRoot.addView(title);
		}
	}
	/**
	 * Creates the progress dialog on first use; the isFinishing check avoids showing a dialog on
	 * an activity that is closing.
	 */
	private void getData(){
		if(mDialog==null){
			mDialog=new ProgressDialog(SampleManageSuccessActivity.this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if(!SampleManageSuccessActivity.this.isFinishing() && !mDialog.isShowing()){
			mDialog.show();
		}
		new Thread(new GetSampleFullInfoThread(address, 
				token,superviseCode,handler)).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Details are fetched again every time the screen comes to the front, so changes made
		// elsewhere show up on return.
		getData();
	}
	
	/**
	 * Shows only each DataItem's code, one per row.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private DataItemList Datas;
		private LayoutInflater mLayoutInflater;

		public ListViewAdapter(DataItemList datas) {
			Datas=datas;
			this.mLayoutInflater = LayoutInflater.from(SampleManageSuccessActivity.this);
		}
		@Override
		public int getCount() {
			return Datas.size();
		}

		@Override
		public Object getItem(int position) {
			return Datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			// Rows are inflated only when no recycled view is offered; the code TextView is cached
			// in the holder stored as the tag.
			if (convertView == null) {
				convertView=mLayoutInflater.inflate(R.layout.listview_item_2_textcolumn, null);
				convertView.setBackground(SampleManageSuccessActivity.this.getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.code = (TextView) convertView.findViewById(R.id.tv_code);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			DataItem data=Datas.get(position);
			view.code.setText(data.getCode());
			return convertView;
		}
	}		
	class ViewHolder {
		TextView code;
		TextView sfsy;
	}

}
