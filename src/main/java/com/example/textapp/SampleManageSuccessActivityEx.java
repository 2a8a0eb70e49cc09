/*
 * Shows the result of a scanned sample. On each resume it fetches the sample's full info and the
 * laboratory list on two background threads, and the shared handler then fills the code list,
 * builds one text row per sample element, and colours a location line by how far the current fix
 * is from the nearest laboratory. Once the laboratory list arrives, r re-measures that distance
 * every DELAYEDTIME milliseconds through looperHandler until the activity is destroyed. The
 * continue button either returns to the scanner or, after a confirmation dialog, submits the
 * chosen position through ScanSampleInfoThread, whose reply may close this screen and open the
 * next scan screen chosen by SourceId.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CalDistanceResult;
import com.example.classes.CollectionSample;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoList;
import com.example.entitybase.DataItem;
import com.example.entitybase.DataItemList;
import com.example.gps.AddressInfo;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.map.Laboratory;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.myThread.GetLaboratoryAdressThread;
import com.example.myThread.GetSampleFullInfoThread;
import com.example.myThread.ScanSampleInfoThread;
import com.example.mytools.UtilTool;
import com.example.qr_codescan.SampleMgeActivityCapture;

import java.text.ParseException;
import java.util.Date;

public class SampleManageSuccessActivityEx extends Activity {

	/**
	 * Extra keys that onCreate reads from the starting intent.
	 */
	public static String SUPERVISECODE = "superviseCode";
	public static String SOURCE = "SOURCE";
	/**
	 * The minimum laboratory distance is compared against this and shown in meters. Below it, the
	 * title turns blue and the fix is saved as backup data.
	 */
	public static int DISTANCE = 1500;
	/**
	 * Delay in milliseconds between distance refreshes posted to looperHandler.
	 */
	public static int DELAYEDTIME = 5000;
	/**
	 * getGpsData substitutes the backup fix only while UtilTool.getMinute between the backup's
	 * date and now stays below this.
	 */
	public static int INTERVAL = 30;
	private String address = "";
	private Button bt_continueSample;
	private ListView listView;
	private LinearLayout sampleRoot;
	private TextView tv_title;
	private Bundle parameters;
	private String superviseCode;
	private ImageButton back;
	private Button bt_refresh;
	private TextView tv_sampleTitle;
	/**
	 * Read from the SOURCE extra. A value of 1 makes the continue button go straight back to the
	 * capture screen; 2 makes a goBack reply open the NFC screen instead of the capture screen.
	 */
	private int SourceId;
	/**
	 * Created on the main thread, so the background threads report through Message.what: 0 is a
	 * submission reply, 1 a CollectionSample, 2 a plain message and 3 a LaboratoryList.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 返回结果
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				// The screen is closed and the next scan screen opened only when the reply sets
				// goBack; otherwise the toast is all that happens.
				boolean goBack = bundle.getBoolean("goBack", false);
				if (goBack) {
					SampleManageSuccessActivityEx.this.finish();
					if (SourceId == 2) {
						Intent intent = new Intent();
						intent.setClass(SampleManageSuccessActivityEx.this,
								SampleManageNFCActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(SampleManageSuccessActivityEx.this,
								SampleMgeActivityCapture.class);
						startActivity(intent);
					}

				}
				break;
			case 1: // 返回结果
				mDialog.cancel();
				Bundle data = msg.getData();
				CollectionSample Result = (CollectionSample) data
						.getSerializable("result");
				// A new adapter is set on every reply, so the refetch done on each resume replaces
				// the shown codes.
				listView.setAdapter(new ListViewAdapter(Result
						.getSuperviseCodes()));
				ConstructionView(Result.getElementList());
				break;
			case 2:
				Bundle data1 = msg.getData();
				Toast.makeText(getApplicationContext(),
						data1.getString("result"), Toast.LENGTH_LONG).show();
				break;
			case 3:
				Bundle data3 = msg.getData();
				// Kept in a field because r, the refresh button and getGpsData all measure against
				// it.
				labList = (LaboratoryList) data3.getSerializable("result");
				if (labList != null) {
					tv_sampleTitle.setTextColor(getResources().getColor(
							R.color.red));
					GpsData gpsData = Locator.instance(getApplicationContext())
							.getData();
					CalDistanceResult cal = UtilTool.GetMinDistance(map,
							gpsData.getLongitude(), gpsData.getLatitude(),
							labList);
					// For example, 1499.9 turns the title blue and backs up the fix, while 1500
					// leaves it red.
					if (cal.getDistance() < SampleManageSuccessActivityEx.DISTANCE) {
						tv_sampleTitle.setTextColor(getResources().getColor(
								R.color.blue));
						// 备份定位数据
						Locator.instance(getApplicationContext()).setBakGpsData(gpsData);
					}
					// Math.ceil rounds up, so a distance of 1234.2 is shown as 1235米.
					tv_sampleTitle.setText("收样位置：" + gpsData.getAddress()
							+ "，偏离距离：" + String.valueOf(((int) Math.ceil(cal.getDistance())))+"米");
					// Removing before posting keeps a single loop running, even though every
					// resume fetches the list again and can deliver another what 3.
					looperHandler.removeCallbacks(r);
					// Avoids starting the loop on a screen that is already closing.
					if (!isFinishing()) {
						looperHandler.postDelayed(r,DELAYEDTIME);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private LaboratoryList labList;
	private ProgressDialog mDialog;
	private String token;
	
	Handler looperHandler = new Handler();  
	  
	Runnable r = new Runnable() {  
	  
		@Override  
		public void run() {  
			// With no laboratory list, r neither updates nor reposts itself, so the loop stops.
			if(labList!=null){
			    tv_sampleTitle.setTextColor(getResources().getColor(
						R.color.red));
				GpsData gpsData = Locator.instance(getApplicationContext()).getData();
				CalDistanceResult cal = UtilTool.GetMinDistance(map,
						gpsData.getLongitude(), gpsData.getLatitude(), labList);
				if (cal.getDistance() < SampleManageSuccessActivityEx.DISTANCE) {
					tv_sampleTitle.setTextColor(getResources().getColor(
							R.color.blue));
					// 备份定位数据
					Locator.instance(getApplicationContext()).setBakGpsData(gpsData);
				}
				tv_sampleTitle.setText("收样位置："+ gpsData.getAddress()
						+ "，偏离距离：" + String.valueOf(((int) Math.ceil(cal.getDistance())))+"米");
				// Reposts itself, so the check repeats until onDestroy removes it.
				looperHandler.postDelayed(this,SampleManageSuccessActivityEx.DELAYEDTIME);  
			}
			
		}  
	};  

	/**
	 * One MapHelper is shared by every GetMinDistance call.
	 */
	MapHelper map = new MapHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_manage_success);
		bt_continueSample = (Button) findViewById(R.id.bt_continueSample);
		bt_continueSample.setOnClickListener(new MyListener());
		bt_continueSample.setText(R.string.btnCompletedSample);
		listView = (ListView) findViewById(R.id.lv_samplelist);
		sampleRoot = (LinearLayout) findViewById(R.id.sampleInfo);
		tv_title = (TextView) findViewById(R.id.tabtitle);
		tv_title.setText(R.string.sampleMge);
		back = (ImageButton) findViewById(R.id.img_tabback);
		back.setOnClickListener(new MyListener());
		bt_refresh=(Button)findViewById(R.id.bt_refresh);
		tv_sampleTitle = (TextView) findViewById(R.id.sampleTitle);
		bt_refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GpsData gpsData = Locator.instance(getApplicationContext()).getData();
				String ts;
				// Without a laboratory list there is nothing to measure, so the line shows only
				// the address, in blue.
				if (labList != null) {
					tv_sampleTitle.setTextColor(getResources().getColor(
							R.color.red));
					CalDistanceResult cal = UtilTool.GetMinDistance(map,
							gpsData.getLongitude(), gpsData.getLatitude(), labList);
					if (cal.getDistance() < SampleManageSuccessActivityEx.DISTANCE) {
						tv_sampleTitle.setTextColor(getResources().getColor(
								R.color.blue));
						// 备份定位数据
						Locator.instance(getApplicationContext()).setBakGpsData(gpsData);
					}
					ts = "收样位置："+ gpsData.getAddress()
							+ "，偏离距离：" + String.valueOf(((int) Math.ceil(cal.getDistance())))+"米";
				} else {
					tv_sampleTitle.setTextColor(getResources().getColor(
							R.color.blue));
					ts = "收样位置："+ gpsData.getAddress();
				}
				tv_sampleTitle.setText(ts);
			}			
		});
		// Initial text shown before any laboratory list has arrived.
		GpsData gpsData = Locator.instance(getApplicationContext()).getData();
		this.tv_sampleTitle.setTextColor(getResources().getColor(
				R.color.blue));
		tv_sampleTitle.setText("收样位置："+ gpsData.getAddress());
		Intent in = getIntent();
		parameters = in.getExtras();
		// The starting intent must carry extras, since parameters is used without a null check.
		superviseCode = parameters.getString(SUPERVISECODE);
		SourceId = parameters.getInt(SOURCE);
		// The server address and the login user's code are handed to every request thread.
		AppData ad = (AppData) getApplication();
		address = ad.getAddress();
		token = ad.getLoginUser().getCode();

		Log.i("SampleManageSuccessActivityEx", "SampleManageSuccessActivityEx->onCreate");

	}
	@Override
	protected void onResume() { 
		super.onResume(); 	
		// Runs on every resume, not only after onCreate, so returning to this screen refetches
		// both lists.
		getData(); 
	}

	@Override
	protected void onDestroy() {
		// Stops the distance loop so r no longer touches views after destruction.
		looperHandler.removeCallbacks(r);
		super.onDestroy();
	}

	private LaboratoryList getTestList() {
		LaboratoryList list = new LaboratoryList();
		Laboratory data = new Laboratory();
		String point = "[{\"lng\":104.188769,\"lat\":30.49463},{\"lng\":104.195471,\"lat\":30.49449},{\"lng\":104.195435,\"lat\":30.491051},{\"lng\":104.188751,\"lat\":30.491129},{\"lng\":104.188751,\"lat\":30.491191},{\"lng\":104.188787,\"lat\":30.49463},{\"lng\":104.195524,\"lat\":30.494505},{\"lng\":104.195399,\"lat\":30.49449},{\"lng\":104.192524,\"lat\":30.494567},{\"lng\":104.188787,\"lat\":30.494645}]";
		data.setPoint(point);
		list.GetDats().add(data);
		return list;
	}

	// 连接服务器，获取数据
	private void scanSampleInfo(AddressInfo g) {
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// mDialog already exists here, because getData creates it in onResume before the user can
		// press the button that leads here.
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// The thread is given handler, so its reply is processed in handleMessage on the main
		// thread.
		new Thread(new ScanSampleInfoThread(address, token, superviseCode,
				g.getLatitude(), g.getLongitude(), g.getAddress(),
				g.getProvider(), handler)).start();

	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_tabback) {
				SampleManageSuccessActivityEx.this.finish();
			} else if (v.getId() == R.id.bt_continueSample) {

				if (SourceId == 1) {
					SampleManageSuccessActivityEx.this.finish();
					Intent intent = new Intent();
					intent.setClass(SampleManageSuccessActivityEx.this,
							SampleMgeActivityCapture.class);
					startActivity(intent);
				} else {
					// A null result means there is no usable fix. getGpsData has already shown a
					// toast, so nothing else happens.
					final AddressInfo g = getGpsData();
					if (g != null) {
						// The trailing %s is filled with the continue button's label, so the
						// question names the action being confirmed.
						String tsxx = "收样位置："
								+ g.getAddress()
								+ "，偏离距离："
								+ String.valueOf(((int) Math.ceil(g
										.getDistance()))) + "米,确定要%s吗？";
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(
								R.layout.activity_dialogview, null);
						TextView tv = (TextView) view
								.findViewById(R.id.MessageText);
						tv.setText(String.format(tsxx,
								bt_continueSample.getText()));

						AlertDialog.Builder builder = new AlertDialog.Builder(
								SampleManageSuccessActivityEx.this);
						builder.setTitle("提示");
						builder.setView(view);
						builder.setInverseBackgroundForced(false);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The submission starts only on confirm; cancel just
										// dismisses the dialog.
										scanSampleInfo(g);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			}
		}
	}

	private AddressInfo getGpsData() {
		AddressInfo result = null;
		GpsData gpsData = Locator.instance(getApplicationContext()).getData();
		try {
			if (!gpsData.hasGPSData()) {
				Toast.makeText(getApplicationContext(), "获取定位数据失败！",
						Toast.LENGTH_LONG).show();
				return result;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		double latitude = gpsData.getLatitude();
		double longitude = gpsData.getLongitude();
		String gpsAddress = gpsData.getAddress();
		int gpsType = gpsData.getProvider();
		
		// Coordinates within 1 degree of zero are treated as no fix; for example, a latitude of
		// 0.0 is rejected.
		if (Math.abs(latitude) < 1 || Math.abs(longitude) < 1) {
			Toast.makeText(getApplicationContext(), "获取定位数据失败！",
					Toast.LENGTH_LONG).show();
			return result;
		}
		CalDistanceResult cal = UtilTool.GetMinDistance(map,
				gpsData.getLongitude(), gpsData.getLatitude(), labList);
		// When the current fix is DISTANCE or more from the nearest laboratory, a backup saved
		// while in range is used instead if it is recent enough. For example, m = 12 uses the
		// backup, while m = 30 keeps the current fix.
		if (cal.getDistance() >= SampleManageSuccessActivityEx.DISTANCE && gpsData.getBakGpsData()!=null) {
			GpsData g = gpsData.getBakGpsData();
			 long m = UtilTool.getMinute(g.getBakDate(),new Date());
			 if(m<INTERVAL){
			 latitude = g.getLatitude();
			 longitude = g.getLongitude();
			 gpsAddress = g.getAddress();
			 gpsType = g.getProvider();
			 }
		}
		result = new AddressInfo();
		result.setLatitude(latitude);
		result.setLongitude(longitude);
		result.setAddress(gpsAddress);
		result.setProvider(gpsType);
		// The distance always comes from the current fix, even when backup coordinates are chosen,
		// so the dialog reports how far the device is now.
		result.setDistance(cal.getDistance());
		return result;
	}

	/**
	 * Stored in each row view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		// 监督码
		TextView code;

		TextView sfsy;
	}

	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private DataItemList Datas;

		public ListViewAdapter(DataItemList datas) {
			this.Datas = datas;
			mLayoutInflater = LayoutInflater
					.from(SampleManageSuccessActivityEx.this);
		}

		@Override
		public int getCount() {
			return this.Datas.size();
		}

		@Override
		public Object getItem(int position) {
			return this.Datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			// Only new rows are inflated and given the background; recycled rows reuse their
			// holder.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.listview_item_2_textcolumn, null);
				// 设置背景
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));

				view = new ViewHolder();
				view.code = ((TextView) convertView.findViewById(R.id.tv_code));
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

			DataItem data = Datas.get(position);

			view.code.setText(data.getCode());
			return convertView;
		}
	}

	/**
	 * Adds one text row per element under sampleRoot. An empty list returns before removeAllViews,
	 * so the previous rows stay on screen.
	 */
	public void ConstructionView(ElementInfoList elementList) {
		if (elementList.size() == 0)
			return;
		sampleRoot.removeAllViews();
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin = 10;
		lp_title.leftMargin = 10;
		for (int i = 0; i < elementList.size(); i++) {
			ElementInfo data = elementList.get(i);
			TextView title = new TextView(this);
			title.setText(data.getTitle() + "：" + data.getValue());
			title.setTextSize(16);
			// The status row turns red unless its value is exactly "正常"; all other rows are grey.
			if (data.getTitle().equals("样品状态")) {
				if (!data.getValue().equals("正常"))
					title.setTextColor(this.getResources()
							.getColor(R.color.red));
				else
					title.setTextColor(this.getResources().getColor(
							R.color.grey));
			} else {
				title.setTextColor(this.getResources().getColor(R.color.grey));
			}
			// All rows share one LayoutParams with top and left margins of 10.
			title.setLayoutParams(lp_title);
			sampleRoot.addView(title);
		}

	}

	private void getData() {
		// The dialog is created once and reused by later resumes and by scanSampleInfo.
		if (mDialog == null) {
			mDialog = new ProgressDialog(SampleManageSuccessActivityEx.this);
		}

		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Both threads start together and reply independently, so either message can arrive first;
		// the sample-info reply cancels the dialog.
		new Thread(new GetSampleFullInfoThread(address, token, superviseCode,
				handler)).start();
		new Thread(new GetLaboratoryAdressThread(address, token, handler))
				.start();
	}

}
