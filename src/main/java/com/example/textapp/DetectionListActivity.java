/*
 * Lists a device's inspection positions and submits the device once every position has uploaded
 * photos. onCreate reads the token, server address and Device extra. Each onResume shows the
 * progress dialog and starts GetDevicePositionsThread; its reply reaches handler, which replaces
 * Llist and the adapter. Submitting first checks Llist on the device. After the user confirms, it
 * starts ModifyDeviceStateThread, whose reply goes to submitHandler. Both Handlers are created on
 * the main thread, so the dialog and list changes happen there. Each row's camera button carries
 * its position as the view tag.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Device;
import com.example.classes.SecurityDevicePosition;
import com.example.database.DataBase;
import com.example.myThread.GetDevicePositionsThread;
import com.example.myThread.ModifyDeviceStateThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备检验: lists the positions of a device waiting for inspection. Each row's camera button opens
 * DetectionPhotoListActivity for that position; once every position has photos on the server the
 * device is submitted (ModifyDeviceState).
 */
public class DetectionListActivity extends Activity {
	/**
	 * The caller must put a Device under this key; onCreate reads it from the extras at once.
	 */
	public final static String DEVICE = "Device";
	private Device dev = null;
	private TextView tvTitle;
	private ImageButton Imageback;
	private Button submit;
	private String address = "";
	private DetectionListAdapter adap;
	private ProgressDialog mDialog; // 对话框
	private AppData ad; // 程序全局变量
	private String token; // 用户验证信息
	private DataBase db;

	/**
	 * Stays empty until the first load answers. submitDevice checks whatever it holds at that
	 * moment.
	 */
	private List<SecurityDevicePosition> Llist = new ArrayList<SecurityDevicePosition>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detectionlist);
		Log.i("DetectionListActivity", "DetectionListActivity->onCreate");

		ad = ((AppData) this.getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		db = DataBase.getInstance(getApplicationContext());

		Intent in = getIntent();
		dev = (Device) in.getExtras().getSerializable(DEVICE);

		Imageback = (ImageButton) findViewById(R.id.btn_detectionlistback);
		Imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.detectionlisttitle);
		// The title is the property record with the device type in brackets, passed through
		// getBrief with a limit of 17.
		String txt = String.format("%s(%s)", dev.getPropertyRecord(), dev.getDeviceType());
		tvTitle.setText(UtilTool.getBrief(txt, 17));
		listView = (ListView) findViewById(R.id.detectionlist);
		submit = (Button) findViewById(R.id.bt_detectionlist_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDevice();
			}
		});
		// One dialog serves both loading and submitting; its title and message are set before each
		// use.
		mDialog = new ProgressDialog(this);
	}

	/**
	 * Reloads on every return, so the photo counts of a position just inspected are current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// No window is shown on an activity that is finishing. The isShowing check keeps a second
		// resume from calling show again.
		if (!this.isFinishing()) {
			if (!mDialog.isShowing())
				mDialog.show();
		}
		new Thread(new GetDevicePositionsThread(address, token, dev.getGuid(), handler, db)).start();
	}

	/**
	 * Every position must have photos uploaded before the device can be submitted.
	 */
	private void submitDevice() {
		// The first position whose uploaded count (getPhotoCount, not the local getPictrueCount)
		// is 0 or less stops the submit and is named in the toast. For example, with counts 3, 0,
		// 2 it stops at the second position.
		for (SecurityDevicePosition p : Llist) {
			if (p.getPhotoCount() <= 0) {
				Toast.makeText(getApplicationContext(), "位置“" + p.getPositionName()
						+ "”还未拍照检验，不能提交！", Toast.LENGTH_LONG).show();
				return;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要提交此设备的检验结果吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.setTitle("提交数据");
						mDialog.setMessage("正在提交，请稍候...");
						mDialog.show();
						new Thread(new ModifyDeviceStateThread(address, token, dev.getGuid(),
								submitHandler)).start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries an error text under "result"; what 1 carries the loaded positions.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("result"), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mDialog.cancel();
				// The thread wraps the position list as the only element of "datalist".
				ArrayList list = msg.getData().getParcelableArrayList("datalist");
				// Unchecked cast: the first element of "datalist" is the whole position list.
				Llist = (List<SecurityDevicePosition>) list.get(0);
				// A fresh adapter on each load, so the list shows the new photo counts.
				adap = new DetectionListAdapter(Llist);
				listView.setAdapter(adap);
				break;
			}
		}
	};

	/**
	 * ModifyDeviceStateThread answers what 0 in every case; goBack is true only on success.
	 */
	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			Bundle bundle = msg.getData();
			Toast.makeText(getApplicationContext(), bundle.getString("result"),
					Toast.LENGTH_SHORT).show();
			// A missing "goBack" counts as false, so the screen stays open after a failed submit.
			if (bundle.getBoolean("goBack", false)) {
				finish();
			}
		}
	};

	/**
	 * Shows the list it is given; the list itself is not copied.
	 */
	public class DetectionListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater.from(DetectionListActivity.this);
		private List<SecurityDevicePosition> locList;

		public DetectionListAdapter(List<SecurityDevicePosition> list) {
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
			// Rows are inflated and given their background only once; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.locationlist_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.location = (TextView) convertView.findViewById(R.id.tv_locationname2);
				view.pictrueTime = (TextView) convertView.findViewById(R.id.tv_pictruetime2);
				view.pictrueCount = (TextView) convertView.findViewById(R.id.tv_pictruecount2);
				view.takePictrue = (ImageButton) convertView.findViewById(R.id.bt_takepictrue);
				view.uploadCount = (TextView) convertView.findViewById(R.id.tv_uploadcount2);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

			SecurityDevicePosition dp = locList.get(position);
			//位置名称
			view.location.setText(UtilTool.getBrief(dp.getPositionName(), 30));
			//拍照时间
			view.pictrueTime.setText(dp.getPhotoDate());
			//本地照片数量
			view.pictrueCount.setText(dp.getPictrueCount() + "");
			//上传数量
			view.uploadCount.setText(dp.getPhotoCount() + "");
			//拍照按钮
			view.takePictrue.setImageDrawable(getResources().getDrawable(R.drawable.pic));
			// The tag and listener are set again on every bind, so a recycled row's button opens
			// the position it shows now, not the one it was first built for.
			view.takePictrue.setTag(dp);
			view.takePictrue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SecurityDevicePosition tagInfo = (SecurityDevicePosition) v.getTag();
					Bundle bd = new Bundle();
					bd.putSerializable(DetectionPhotoListActivity.DEVICEPOSITION, tagInfo);
					Intent intent = new Intent();
					intent.putExtras(bd);
					intent.setClass(DetectionListActivity.this, DetectionPhotoListActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView does not look them up again when a row is recycled.
	 */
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
