/*
 * Lists the recorded positions of one device, each with its photo date, photo count and upload
 * count, plus a button that opens its pictures. onCreate reads the Device from the DEVICE extra
 * and shows its property record and type as the title. It then starts GetDevicePositionsThread
 * with the server address, login token, device guid, handler and the DataBase instance. The
 * handler either shows an error toast, closing the page when goBack is set, or builds a new
 * LocationListAdapter over the returned positions. Each row's camera button opens
 * DevicePicturesActivity for that position.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import com.example.classes.SecurityDevicePosition;
import com.example.database.DataBase;
import com.example.myThread.GetDevicePositionsThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class LocationListActivity extends Activity {
	/**
	 * Extra key for the serialized Device this page shows.
	 */
	public final static String DEVICE = "Device";
	private Context context;
	private Device dev = null;
	private TextView tvTitle;
	private ImageButton Imageback;
	private String address = "";
	private LocationListAdapter adap;
	private ProgressDialog mDialog; // 对话框
	private AppData ad; // 程序全局变量
	private String token; // 用户验证信息

	private List<SecurityDevicePosition> Llist = new ArrayList<SecurityDevicePosition>();
	private ListView listView;

	private DataBase db;
	private SQLiteDatabase dbr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_locationlist);
		Log.i("LocationListActivity", "LocationListActivity->onCreate");

		context = this;
		ad = ((AppData) this.getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		
		// DataBase comes from getInstance and is handed to the worker thread along with the
		// network parameters.
		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();
		
		Intent in = getIntent();
		dev = (Device) in.getExtras().getSerializable(DEVICE);
		
		Imageback=(ImageButton)findViewById(R.id.btn_locationlistback);
		
		Imageback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		tvTitle=(TextView)findViewById(R.id.locationlisttitle);
		// The title is the record followed by the type in parentheses: record R1 and type T give
		// R1(T), then UtilTool.getBrief shortens it with a limit of 17.
		String txt=String.format("%s(%s)", dev.getPropertyRecord(),dev.getDeviceType());
		tvTitle.setText(UtilTool.getBrief(txt, 17));
		listView=(ListView)findViewById(R.id.locationlist);
		// Created before getData, which sets it up and shows it.
		mDialog = new ProgressDialog(this);
		getData();
	}
	
	private void getData() {
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// The dialog is skipped once the activity is finishing, but the request still starts.
		if (!this.isFinishing()) {
			if (!mDialog.isShowing())
				mDialog.show();
		}

		// Answers with what 0 and a result message, or what 1 with the positions under datalist.
		new Thread(new GetDevicePositionsThread(address, token, dev.getGuid(),handler,db)).start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_SHORT).show();
				if (bundle.getBoolean("goBack", false)) {
					finish();
				}
				break;
			case 1:
				mDialog.cancel();
				Bundle bd = msg.getData();
				
				// The positions arrive wrapped: element 0 of the parcelable list is itself the
				// whole position list, cast unchecked to List<SecurityDevicePosition>.
				ArrayList list = bd.getParcelableArrayList("datalist");
				Llist = (List<SecurityDevicePosition>) list.get(0);
				// Each successful answer replaces the adapter instead of updating the old one.
				adap=new LocationListAdapter(Llist);				
				listView.setAdapter(adap);
				
				
				break;
			}
		}
	};
	
	/**
	 * Reads directly from the list it is given, so getCount and getItem reflect that list as it
	 * stands.
	 */
	public class LocationListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(LocationListActivity.this);
		private List<SecurityDevicePosition> locList;
		

		public LocationListAdapter(List<SecurityDevicePosition> list) {
			locList = list;
			
		}

		@Override
		public int getCount() {
			return locList.size();
		}

		@Override
		public Object getItem(int position) {
			return locList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder view;
			// Rows are inflated only when no recycled view is offered; the ViewHolder tag saves
			// the lookups on reuse.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.locationlist_item,
						null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));

				view = new ViewHolder();
				view.location = (TextView) convertView
						.findViewById(R.id.tv_locationname2);
				view.pictrueTime = (TextView) convertView
						.findViewById(R.id.tv_pictruetime2);
				view.pictrueCount = (TextView) convertView
						.findViewById(R.id.tv_pictruecount2);
				view.takePictrue = (ImageButton) convertView
						.findViewById(R.id.bt_takepictrue);
				view.uploadCount = (TextView) convertView
						.findViewById(R.id.tv_uploadcount2);
				
				
				convertView.setTag(view);
			} else {

				view = (ViewHolder) convertView.getTag();
			}
			
			final SecurityDevicePosition dp = (SecurityDevicePosition) locList
					.get(position);
			//位置名称
			view.location.setText(UtilTool.getBrief(dp.getPositionName(), 30));
			//拍照时间
			view.pictrueTime.setText(dp.getPhotoDate());
			//照片数量
			view.pictrueCount.setText(dp.getPictrueCount()+"");
			//上传数量
			view.uploadCount.setText(dp.getPhotoCount()+"");
			//拍照按钮
			view.takePictrue.setImageDrawable(getResources().getDrawable(R.drawable.pic));
			// The button is retagged on every bind, so a recycled row's button opens the position
			// that row now shows.
			view.takePictrue.setTag(dp);
			view.takePictrue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SecurityDevicePosition tagInfo =(SecurityDevicePosition) v.getTag();
					Bundle bd=new Bundle();
					// DevicePicturesActivity reads the position back under its POSITIONID key.
					bd.putSerializable(DevicePicturesActivity.POSITIONID, tagInfo);
					Intent intent=new Intent();
					intent.putExtras(bd);
					intent.setClass(LocationListActivity.this, DevicePicturesActivity.class);
					startActivity(intent);
					
				}
			});
			return convertView;
		}
	}
	
	class ViewHolder {
		//位置名称
		TextView location;
		//拍照时间
		TextView pictrueTime;
		//照片数量
		TextView pictrueCount;
		//拍照按钮
		ImageButton takePictrue;
		//上传数量
		TextView uploadCount;
	}


}
