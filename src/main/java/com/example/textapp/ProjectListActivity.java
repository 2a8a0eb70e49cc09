/*
 * Lists the user's projects and opens a per-role screen for the one tapped. getData shows a
 * progress dialog and starts getProjectThread, which fetches the list with an HTTP GET and posts a
 * message to handler. On success, handler builds the adapter rows: each row's id field packs the
 * project id and its "|"-separated roles as id@#roles, which the item click later splits again. If
 * any project lists the witness role, the button for sending local images is shown.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.MyFunction;
import com.example.classes.ProjectInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends Activity {
	private ImageButton back;
	private Button sendLocalImage;
	private AppData ad;
	private ProgressDialog mDialog;
	private SimpleAdapter adap;
	private ListView listView;

	private String token;
	// 是否有见证权限
	private boolean Witness = false;
	private String address = "";
	private List<ProjectInfo> PIlist = new ArrayList<ProjectInfo>();
	private List<Map<String, Object>> mData;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("error"), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mDialog.cancel();
				Bundle b = msg.getData();
				ArrayList<Parcelable> getlist = b.getParcelableArrayList("datalist");
				// The list travels as the sole element of the wrapper list built in
				// GetProjectServer.
				PIlist = (List<ProjectInfo>) getlist.get(0);
				mData = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < PIlist.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();

					// Packs id and roles into one displayed field, e.g. id 12 with roles "a|b"
					// gives "12@#a|b", which onItemClick splits on "@#".
					map.put("ProjectId",
							PIlist.get(i).getId() + "@#"
									+ PIlist.get(i).getRoles());

					if (!Witness) {
						String[] Roles = PIlist.get(i).getRoles()
								.split("\\|");
						if (Arrays.asList(Roles).contains("见证员"))
							Witness = true;
					}
					String pName = PIlist.get(i).getProjectName();
					// 过长的工程名取首尾两段，中间用省略号连接
					if (pName.length() > 38) {
						pName = pName.substring(0, 18) + "…"
								+ pName.substring(pName.length() - 19, pName.length() - 1);
					}
					map.put("ProjectName", pName);
					mData.add(map);
				}
				if (Witness)
					sendLocalImage.setVisibility(Button.VISIBLE);
				adap = new SimpleAdapter(ProjectListActivity.this, mData,
						R.layout.project_item, new String[] { "ProjectId",
								"ProjectName" }, new int[] {
								R.id.tv_projectid, R.id.tv_projectname });
				listView.setAdapter(adap);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_projectlist);
		back = (ImageButton) findViewById(R.id.btn_projectlistback);
		sendLocalImage = (Button) findViewById(R.id.btn_sendImage);
		sendLocalImage.setVisibility(Button.GONE);
		listView = (ListView) findViewById(R.id.projectlist);
		listView.setEmptyView(findViewById(R.id.empty));
		ad = (AppData) getApplication();
		this.token = ad.getLoginUser().getCode();
		this.address = ad.getAddress();
		mDialog = new ProgressDialog(ProjectListActivity.this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendLocalImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// "IsOnlySend" opens PictureActivity only for sending images, with no project
				// chosen.
				bundle.putBoolean("IsOnlySend", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ProjectListActivity.this, PictureActivity.class);
				startActivity(intent);
			}
		});
		getData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_projectid);
				String proejectid = tv.getText().toString();
				TextView tv2 = (TextView) view.findViewById(R.id.tv_projectname);
				String proejectname = tv2.getText().toString();

				Bundle bundle = new Bundle();
				// The limit -1 keeps a trailing empty field, so a project with no roles gives ""
				// at index 1 instead of a one-element array.
				String[] idAndRole = proejectid.split("@#", -1);
				String[] role = idAndRole[1].split("\\|");
				bundle.putString("projectId", idAndRole[0].toString());
				bundle.putString("projectName", proejectname);
				List<String> tempList = Arrays.asList(role);
				// "试验员" is checked first, so a user holding both roles always opens
				// SampleTabActivity.
				if (tempList.contains("试验员")) {
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(ProjectListActivity.this,
							SampleTabActivity.class);
					startActivity(intent);
				} else if (tempList.contains("见证员")) {
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(ProjectListActivity.this,
							WitnessTabActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "您不是此工程的试验员或者见证员！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getData() {
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();
		Thread getProject = new Thread(new getProjectThread());
		getProject.start();
	}

	private void GetProjectServer(String token) {
		String urlStr = address
				+ "/Service/MobileDeviceWebSvr.assx/GetProjectInfo?" + "token="
				+ token;
		try {
			Message msg = handler.obtainMessage();
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				// 获取到网页数据
				Object[] rst = MyFunction.getProjectListOld(in);
				in.close();
				if (!(boolean) rst[0]) {
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("error", rst[1].toString());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					List<ProjectInfo> getlist = new ArrayList<ProjectInfo>();
					getlist = (List<ProjectInfo>) rst[1];
					Bundle bundle = new Bundle();
					// 列表经同一进程内的消息传递，不做序列化
					ArrayList list = new ArrayList();
					list.add(getlist);
					bundle.putParcelableArrayList("datalist", list);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				msg.what = 0;
				// The HTTP status code is added to the error text so failures other than 200 can
				// be told apart.
				bundle.putString("error", "连接服务器失败！" + conn.getResponseCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A new message is obtained, and any failure in connecting, reading or parsing ends
			// here as a generic error.
			Message errMsg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			errMsg.what = 0;
			bundle.putString("error", "连接服务器失败！");
			errMsg.setData(bundle);
			handler.sendMessage(errMsg);
		}
	}

	class getProjectThread implements Runnable {
		@Override
		public void run() {
			// The token is URL-encoded only when it contains "+". The encoded value is written
			// back to the field, so a later run does not encode it again.
			if (token.indexOf("+") != -1)
				token = URLEncoder.encode(token);
			GetProjectServer(token);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window goes away, so it is not left attached to a
		// destroyed activity.
		mDialog.dismiss();
		super.onDestroy();
	}
}
