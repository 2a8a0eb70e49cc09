/*
 * Shows the home grid of feature buttons and fills it with only the features the logged-in user
 * may use. onCreate ties each permission code to an icon and a target Intent in rightMapList, then
 * starts GetRightAsyncTaskEx and sizes twelve square buttons. When the rights arrive in
 * onPostExecute, the granted entries are placed onto the buttons in turn, and each button's tag
 * holds its Intent. A click either launches that Intent at once or first runs a check task
 * (REQCODE5 or REQCODE4), whose result comes back through onPostExecute before the screen opens.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.MyIntent;
import com.example.classes.MyIntentManager;
import com.example.classes.PermissList;
import com.example.gps.Locator;
import com.example.myasynctask.CheckEnterpriseAsyncTask;
import com.example.myasynctask.CheckForbidPersonInfoAsyncTask;
import com.example.myasynctask.GetRightAsyncTaskEx;
import com.example.myasynctask.IActivityAsyncTask;
import com.example.myasynctask.PostResult;
import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.SampleMgeActivityCapture;

import java.util.ArrayList;
import java.util.Map;

public class ManageActivity extends Activity implements IActivityAsyncTask{
	private ImageButton back;
	/**
	 * Request code for every screen opened from the grid; onActivityResult acts only on scan
	 * results that come back under it.
	 */
	private static final int SCANNIN_GREQUEST_CODE=1;
	private AppData ad;
	private ProgressDialog mDialog;
	private int width = 0;

	/**
	 * These codes tell onPostExecute which async task has finished; REQCODE has the same value as
	 * SCANNIN_GREQUEST_CODE, but it arrives through a different callback.
	 */
	private static int REQCODE = 1;
	private static int REQCODE5=5;
	private static int REQCODE4 = 4;
	/**
	 * Holds the buttons in the order setButtonLayoutParams registered them, img_i1 to img_i12;
	 * onPostExecute fills them from index 0 upward.
	 */
	private ArrayList<ImageButton> imgBtnList = new ArrayList<ImageButton>();
	private MyIntentManager rightMapList = new MyIntentManager();
	private String address = "";
	private String token="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage);
		ad = (AppData) getApplication();
		this.address = ad.getAddress();
		token=ad.getLoginUser().getCode();
		Log.i("ManageActivity", "ManageActivity->onCreate");
		Locator.instance(getApplicationContext()).startMonitor();
		// 权限码与对应入口的映射
		MyIntent i1 = new MyIntent(R.drawable.jzqy, "10260001",new Intent()
		.setClass(this, ProjectsListActivity.class).putExtra("id",R.drawable.jzqy));
		rightMapList.add(i1);

		MyIntent i2 = new MyIntent(R.drawable.sys, "10260002",
				new Intent().setClass(this, MipcaActivityCapture.class).putExtra("id",R.drawable.sys));
		rightMapList.add(i2);

		MyIntent i3 = new MyIntent(R.drawable.jygcgl, "10260004",
				new Intent().setClass(this, DeviceListActivity.class).putExtra("id",R.drawable.jygcgl));
		rightMapList.add(i3);

		MyIntent i4 = new MyIntent(R.drawable.xcjc, "10260005", new Intent()
				.setClass(this, SceneTaskListActivity.class).putExtra("id",R.drawable.xcjc));
		rightMapList.add(i4);

		MyIntent i5 = new MyIntent(R.drawable.sygl, "10260006", new Intent()
				.setClass(this, SampleMgeActivityCapture.class).putExtra("id",R.drawable.sygl));
		rightMapList.add(i5);

		MyIntent i6 = new MyIntent(R.drawable.wtdj, "10260007", new Intent()
				.setClass(this, DetectUnitSampleRegTabActivity.class).putExtra("id",R.drawable.wtdj));
		rightMapList.add(i6);

		MyIntent i7 = new MyIntent(R.drawable.jzsy, "10260008", new Intent()
				.setClass(this, WitnessSampleMgeTabActivity.class).putExtra("id",R.drawable.jzsy));
		rightMapList.add(i7);
		mDialog = new ProgressDialog(ManageActivity.this);
		GetRightAsyncTaskEx getrightEx = new GetRightAsyncTaskEx(this, REQCODE, token, address);
		getrightEx.execute();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		back = (ImageButton) findViewById(R.id.img_manageback);
		int screenWidth = dm.widthPixels;
		// Gives three equal square cells per row after 6 px of gaps, e.g. a 1080 px wide screen
		// gives (1080 - 6) / 3 = 358 px.
		this.width = (screenWidth - 3 * 2) / 3;

		setButtonLayoutParams(R.id.img_i1, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i2, 1, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i3, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i4, 0, 3, 0, 0, width);
		setButtonLayoutParams(R.id.img_i5, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i6, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i7, 0, 3, 0, 0, width);
		setButtonLayoutParams(R.id.img_i8, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i9, 0, 0, 0, 0, width);
		setButtonLayoutParams(R.id.img_i10, 0, 3, 0, 0, width);
		setButtonLayoutParams(R.id.img_i11, 0, 3, 0, 0, width);
		setButtonLayoutParams(R.id.img_i12, 0, 3, 0, 0, width);

		back.setOnClickListener(new MyListener());
	}

	/**
	 * Changes the button's existing RelativeLayout params in place, and the order of calls decides
	 * each button's slot in imgBtnList.
	 */
	private void setButtonLayoutParams(int imageRid, int left, int top,
			int right, int bottom, int width) {
		ImageButton btn = (ImageButton) findViewById(imageRid);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		params.height = width;
		params.width = width;
		imgBtnList.add(btn);
	}

	private class MyListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.getId() == R.id.img_manageback) {
				finish();
			} else {
				// Resets the shared AppData fields before each launch, so the opened screen starts
				// from these values.
				ad.compareCode = "";
				ad.TabIndex = 0;
				Intent intent = (Intent) v.getTag();
				// Picks the route from the icon id stored in the Intent: the sygl and wtdj entries
				// go through the enterprise check, xcjc goes through the forbidden-person check,
				// and all others open directly.
				if (intent.getIntExtra("id", 0) == R.drawable.sygl || intent.getIntExtra("id", 0) == R.drawable.wtdj) {
					CheckEnterpriseAsyncTask task = new CheckEnterpriseAsyncTask(ManageActivity.this, REQCODE5, token, address, intent);
					task.execute();
				} else if(intent.getIntExtra("id", 0) == R.drawable.xcjc){
					CheckForbidPersonInfoAsyncTask task = new CheckForbidPersonInfoAsyncTask(ManageActivity.this, REQCODE4, token, address, intent);
					task.execute();
				} else{
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}
			}
		}
	}

	/**
	 * Returns false so the touch is not consumed and the button's click listener still runs.
	 */
	private View.OnTouchListener imageButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(getResources().getColor(
						R.color.imagebtntouch));
				break;

			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			return false;
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();

				String scanResult = bundle.getString("result");
				if (scanResult.length() > 7) {
					String st = scanResult.substring(0, 7).toLowerCase();
					if ("http://".equals(st)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
						startActivity(intent);
					} else
						Toast.makeText(this, scanResult, Toast.LENGTH_LONG)
								.show();
				} else
					Toast.makeText(this, scanResult, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public ProgressDialog getProgressDialog() {
		// Created lazily for callers of the IActivityAsyncTask interface, if onCreate has not set
		// it yet.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		} 
		return mDialog;
	}

	@Override
	public void onPostExecute(int reqCode, Object result) {
		if (REQCODE == reqCode) {
			PostResult<PermissList> data = (PostResult<PermissList>) result;
			if (data.what == 1) {
				int location = 0;
				for (Map.Entry<String, MyIntent> entry : rightMapList.getDatas()
						.entrySet()) {
					String right = entry.getKey();
					MyIntent myIntent = entry.getValue();

					// A right the user lacks uses no slot, so granted entries fill the first
					// buttons in the map's iteration order; the buttons left over get no image,
					// tag or listener. Once all buttons are filled, further granted entries are
					// dropped.
					if (data.data.hasRight(right)) {
						if (location < imgBtnList.size()) {
							imgBtnList.get(location).setImageResource(myIntent.getImageRId());
							imgBtnList.get(location).setOnClickListener(new MyListener());
							imgBtnList.get(location).setOnTouchListener(
									imageButtonTouchListener);
							imgBtnList.get(location).setTag(myIntent.getGo());
							location++;
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_SHORT).show();;
			}
		} else if (REQCODE5 == reqCode){
			PostResult<Intent> data =  (PostResult<Intent>) result;
			// The check result has three outcomes: what < 0 shows the message and blocks the
			// launch, what > 0 shows it as a warning and still launches, and 0 launches without a
			// message.
			if (data.what < 0) {
				Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
			} else {
				if(data.what > 0 ){
					Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
				}
				startActivityForResult(data.data, SCANNIN_GREQUEST_CODE);
			}
		} else if (REQCODE4 == reqCode){
			PostResult<Intent> data = (PostResult<Intent>) result;
			if(data.what < 0){
				Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
			} else {
				if(data.what > 0 ){
					Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
				}
				// Launches the Intent returned by the task, so the task decides which screen
				// finally opens.
				startActivityForResult(data.data, SCANNIN_GREQUEST_CODE);
			
			}
		}

	}
}
