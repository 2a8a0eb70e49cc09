/*
 * Lists person tasks fetched from a server on a background thread and lets the user check a single
 * task before opening the photo screen for it. Each time the screen resumes, it reads the login
 * token and server address from the application object and starts GetSceneTasksThread. Both worker
 * threads report back through the shared handler: what 1 carries a PersonTaskList, what 0 carries
 * error text, and what 3 carries the reply from CheckForbidPersonInfoThread. Both requests share
 * one progress dialog, which every handled case cancels. A row's camera button starts the check
 * for that row's task.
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
import com.example.classes.PersonTask;
import com.example.classes.PersonTaskList;
import com.example.database.DataBase;
import com.example.myThread.CheckForbidPersonInfoThread;
import com.example.myThread.GetSceneTasksThread;
import com.example.mytools.UtilTool;

public class SceneTaskListActivity extends Activity {

	private ListView listView;
	private ImageButton back;
	private ProgressDialog mDialog;
	private String token;
	private String address = "";
	private DetectTaskListAdapter adap;
	private DataBase db;
	
	/**
	 * A Handler made with no looper argument binds to the thread that creates it, here the main
	 * thread, so handleMessage may touch the dialog and list views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			// 请求成功
			case 1:
				mDialog.cancel();
				 bundle = msg.getData();
				PersonTaskList dataList=(PersonTaskList) bundle.getSerializable("PersonTaskList");
				 // Each successful reply builds a new adapter, replacing whatever list was shown
				 // before.
				 adap = new DetectTaskListAdapter(dataList);
				listView.setAdapter(adap);

				 break;
				// 请求异常
			case 0:
				mDialog.cancel();
				// On failure the only payload used is the text under "result".
				bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				break;
			case 3:
				mDialog.cancel();
				 bundle = msg.getData();
				 // The reply to a task check holds a status under "error" and text under "result".
				 // A negative status shows the text; zero or more opens the photo screen with the
				 // whole bundle as extras, a positive one after showing the text as a warning.
				 int intent =bundle.getInt("error");
				 String result= bundle.getString("result");
				 
				 if(intent<0)
				 {
					Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
				 }
				 else
				 {
					 if(intent>0)
						Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
					 Intent in= new Intent();
					 in.putExtras(bundle);
					 in.setClass(SceneTaskListActivity.this, SceneTaskTakePhotoActivity.class);
					 startActivity(in);
				 }
				
				 break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature has to be requested before setContentView, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scenetasklist);

		Log.i("SceneTaskListActivity","SceneTaskListActivity->onCreate");
		
		// The database instance is passed only to the list-fetching thread.
		db = DataBase.getInstance(getApplicationContext());

		back=(ImageButton)findViewById(R.id.btn_scenetasklistback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		listView = (ListView) findViewById(R.id.scenetasklist);
		
		// The view with id empty is shown while the list has no adapter yet or the adapter reports
		// zero rows.
		listView.setEmptyView(findViewById(R.id.empty));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppData ad = (AppData) getApplication();
		// Token and address are read again on every resume, before getData, because both threads
		// receive them as constructor arguments.
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		// Fetching in onResume reloads the list each time the user returns, for example from the
		// photo screen.
		getData();
	}

	private void getData() {
		// The dialog is made once and reused; if it is already showing it is not shown again, so
		// overlapping requests share it and the first reply to arrive cancels it.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		  new Thread(new GetSceneTasksThread(address, token, handler,db)).start();
	}

	/**
	 * Shows the same dialog as the list request, but starts the task check, whose reply arrives as
	 * what 3.
	 */
	private void getData(PersonTask task) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		  new Thread(new CheckForbidPersonInfoThread(address, token, task,handler)).start();
	}
	
	public class DetectTaskListAdapter extends BaseAdapter {
		private PersonTaskList dataList;
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(SceneTaskListActivity.this);

		public DetectTaskListAdapter(PersonTaskList list) {
			// The list is used without a null check, so getCount needs the bundle to have held a
			// PersonTaskList.
			this.dataList = list;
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
			// Row ids are simply positions, so they change whenever a new list replaces the
			// adapter.
			return position;
		}

		/**
		 * 当没有传入convertView时，会调用多次，直到item填满当前屏幕(child
		 * view数量大于等于屏幕可见item数量)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			if (convertView == null) {
				// New rows are inflated only when no recycled view is offered; the holder built
				// here is stored as the row's tag for reuse.
				convertView = mLayoutInflater.inflate(
						R.layout.detecttasklist_item, null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.projectName = (TextView) convertView
						.findViewById(R.id.tv_detectTaskprojectName);
				view.projectAddress = (TextView) convertView
						.findViewById(R.id.tv_detectTaskProjectAddress2);
				view.reportUnitName = (TextView) convertView
						.findViewById(R.id.tv_detectTaskReportUnitName2);
				view.projectLinkMan = (TextView) convertView
						.findViewById(R.id.tv_projectLinkMan2);
				view.projectLinkMobile = (TextView) convertView
						.findViewById(R.id.tv_projectLinkMobile2);
				view.pictureCount = (TextView) convertView
						.findViewById(R.id.tv_detectTaskPictureCount2);
				
				view.photoCount = (TextView) convertView
						.findViewById(R.id.tv_detectTaskPhotoCount2);
				view.detectCategory = (TextView) convertView
						.findViewById(R.id.tv_detectCategory2);
				view.detectPosition = (TextView) convertView
						.findViewById(R.id.tv_detectPosition2);			
				view.check = (ImageButton) convertView
						.findViewById(R.id.bt_detectTaskOperate);
				convertView.setTag(view);
			}

			else {
				view = (ViewHolder) convertView.getTag();
			}
		
			PersonTask task = (PersonTask) dataList.get(position);			
			view.projectName.setText(UtilTool.getBrief(task.getProjectName(),17));
			view.projectAddress.setText(UtilTool.getBrief(task.getProjectAddress(),17));
			view.reportUnitName.setText(task.getReportUnitName());
			view.projectLinkMan.setText(task.getProjectLinkMan());
			view.projectLinkMobile.setText(task.getProjectLinkMobile());
			view.pictureCount.setText(Integer.toString(task.getPictureCount()));
			view.photoCount.setText(Integer.toString(task.getPhotoCount()));
			view.detectCategory.setText(task.getDetectCategory());
			view.detectPosition.setText(task.getDetectPosition());
			switch (task.getStepId()) {
			case 4:
				view.check.setImageDrawable(getResources().getDrawable(R.drawable.cama));
				break;
			default:
				view.check.setImageDrawable(getResources().getDrawable(R.drawable.cama));
				break;
			}
			// The task is stored on the button itself, so when a recycled row is bound again the
			// listener reads the task now shown in it, not the one it showed before.
			view.check.setTag(task);
			view.check
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PersonTask task = (PersonTask) v.getTag();
							getData(task);
						}
					});

			return convertView;
		}
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		TextView projectName;
		TextView projectAddress;
		TextView reportUnitName;
		TextView projectLinkMan;
		TextView projectLinkMobile;
		TextView pictureCount;
		TextView photoCount;
		TextView detectCategory;
		TextView detectPosition;
		ImageButton check;
	}

}
