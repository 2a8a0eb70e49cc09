/*
 * Shows a welcome layout, checks for an app update, and then swaps in a login form whose fields
 * are filled from SharedPreferences. The server address comes from AppData, from the config file,
 * or from the result of SettingActivity. When no newer version is flagged, pressing login checks
 * the input and the network, then runs LoginThread off the main thread; it encodes the password
 * and calls loginServer with an HTTP GET. On success loginServer saves the credentials and token,
 * compares the server's form version with the one stored in ConfigInfo, and if they differ
 * rewrites the FormInfo, ElementInfo and OptionInfo tables from the server's metadata. Results
 * reach the UI through shandler messages 0, 1 and 2.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.ResponseCode;
import com.example.classes.UserInfo;
import com.example.database.DataBase;
import com.example.manage.UpdateManager;
import com.example.myThread.GetTipsThread;
import com.example.mytools.ConfigInfo;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
	private AppData ad;
	private EditText et_user;
	private EditText et_pswd;
	private Button bt_login;
	private Button bt_regist;
	private CheckBox cb_savepswd;
	/**
	 * Error text written by loginServer on the worker thread; LoginThread reads it right after the
	 * call and puts it into the message 1 bundle.
	 */
	private String logininfo = "";
	/**
	 * Base URL for both service calls; copied from AppData in intializeViews and replaced when
	 * SettingActivity returns a non-empty address.
	 */
	private String address = "";
	private final String appId = "YOUR_APP_ID";
	private SharedPreferences sp;
	private String inputUserName = "";
	private String inputPswd = "";
	private ProgressDialog mDialog;
	/**
	 * Static, so it is shared by every instance; getLocalVersion and the update task reopen it
	 * when it is null.
	 */
	private static SQLiteDatabase dbr;
	private DataBase db;
	/**
	 * Set to false only by getLocalVersion when the version row exists; the update task uses it to
	 * choose between insert and update for that row. loginServer calls getLocalVersion before the
	 * task, so the flag is current when the task reads it.
	 */
	private boolean is_first_install = true;// 是否是第一次安装
	/**
	 * False when neither AppData nor the config file gives an address; login is then refused until
	 * onActivityResult sets it back to true.
	 */
	private boolean existAddress = true;
	/**
	 * Server version taken from the third field of the login response; stored into ConfigInfo and
	 * AppData after a successful update.
	 */
	private String version = "";
	private Handler handler;

	/**
	 * These three lists are filled from the parsed metadata in updateDatabaseTsak and cleared once
	 * their rows are inserted.
	 */
	private List<FormInfo> FormInfoList = new ArrayList<FormInfo>();
	private List<ElementInfo> ElementInfoList = new ArrayList<ElementInfo>();
	private List<OptionInfo> OptionInfoList = new ArrayList<OptionInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		ad = (AppData) getApplication();
		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();
		// The posted runnable runs only after onCreate returns, so the address lookup below has
		// finished before UpdateManager reads ad.getAddress() and before intializeViews copies it
		// into address.
		handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateManager manager = new UpdateManager(LoginActivity.this,
						ad.getAddress(), ad);
				manager.checkUpdate();// 检查更新软件
				setContentView(R.layout.activity_login);
				intializeViews();// 初始化界面控件
			}	
		});

		// Consults the config file only when AppData holds no address; a null address fails the
		// first test and is caught by the second.
		if ("".equals(ad.getAddress()) || ad.getAddress() == null) {// 获取地址
			// 根据配置文件获取地址
			ConfigInfo config = ConfigInfoReader.Instance(
					this.getApplicationContext()).getConfig();
			// The picture address is taken only together with a non-empty login address; otherwise
			// both stay unset and login is blocked.
			if (config != null && !"".equals(config.getAddress())) {
				ad.setAddress(config.getAddress());
				ad.setPictrueAddress(config.getPicAddress());
			} else {
				existAddress = false;
			}
		}
	}

	private void intializeViews() {// 初始化界面控件
		et_user = (EditText) this.findViewById(R.id.user);
		Drawable drawable = this.getResources().getDrawable(R.drawable.user);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, 40, 55);
		et_user.setCompoundDrawables(drawable, null, null, null); // 设置左图标

		et_pswd = (EditText) this.findViewById(R.id.pswd);
		Drawable drawable2 = this.getResources().getDrawable(R.drawable.pswd);
		// 这一步必须要做,否则不会显示.
		drawable2.setBounds(0, 0, 40, 55);
		et_pswd.setCompoundDrawables(drawable2, null, null, null); // 设置左图标

		bt_login = (Button) this.findViewById(R.id.bt_login);
		bt_regist = (Button) this.findViewById(R.id.bt_regist);
		cb_savepswd = (CheckBox) this.findViewById(R.id.cb_savepswd);
		address = ad.getAddress();
		// The keys "user" and "pswd" here are the same ones SavePassWord writes, which is how the
		// last saved login is prefilled.
		sp = getSharedPreferences("Application", MODE_PRIVATE);
		String username = sp.getString("user", "");
		et_user.setText(username);
		String pwd = sp.getString("pswd", "");
		et_pswd.setText(pwd);
		// Always starts checked, so a successful login saves the credentials unless the user
		// unchecks the box.
		cb_savepswd.setChecked(true);
		et_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String username = sp.getString("user", "");
				if (!s.equals(username)) {
					et_pswd.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// afterTextChanged runs after onTextChanged for the same edit. When the trimmed input
			// equals the saved user name, the saved password is restored; for example, with
			// "alice" saved, typing the last "e" refills the password.
			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString().trim();// 输入的用户名
				String username = sp.getString("user", "");
				if (input.equals(username)) {
					String pwd = sp.getString("pswd", "");
					et_pswd.setText(pwd);
				}
			}
		});
		// 设置页面入口的触摸监听事件
		this.findViewById(R.id.tv_setting).setOnTouchListener(
				new View.OnTouchListener() {
					// Returning false leaves the touch unconsumed; request code 100 is the one
					// onActivityResult matches.
					public boolean onTouch(View v, MotionEvent event) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, SettingActivity.class);
						startActivityForResult(intent, 100);
						return false;
					}
				});
		bt_regist.setOnClickListener(new View.OnClickListener() {// 注册监听事件
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, RegistActivity.class);
						startActivity(intent);
					}
				});
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When AppData flags a newer version, no login is attempted; only the update check
				// runs again.
				if (ad.getHaveNewVersion()) {// 若有更新版本，提示更新
					handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							UpdateManager manager = new UpdateManager(
									LoginActivity.this, ad.getAddress(), ad);
							manager.checkUpdate();// 检查更新软件
						}	
					});
				} else {
					GetTipsThread tipsThread= new GetTipsThread(ad);
					tipsThread.start();
					// 提交登录信息，调用接口服务进行判断用户输入的用户名和密码是否正确
					inputUserName = et_user.getText().toString().trim();
					// Unlike the user name, the password is not trimmed, so surrounding spaces are
					// part of it.
					inputPswd = et_pswd.getText().toString();
					if (!existAddress) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"请先设置登录地址！", Toast.LENGTH_SHORT);
						toast.show();
					}else if ("".equals(inputUserName) || "".equals(inputPswd)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"用户名或密码不能为空！", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// 先判断网络是否可用
						ConnectivityManager connectivityManager = (ConnectivityManager) LoginActivity.this
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connectivityManager
								.getActiveNetworkInfo();
						// The dialog is shown before the worker starts; shandler cancels it on
						// message 0 or 1.
						if (activeNetInfo != null && activeNetInfo.isAvailable()) {
							// 可用
							mDialog = new ProgressDialog(LoginActivity.this);
							mDialog.setTitle("登录");
							mDialog.setMessage("正在登录服务器，请稍候...");
							mDialog.show();
							// 访问登录接口进行登录
							Thread loginThread = new Thread(new LoginThread(inputUserName, inputPswd));
							loginThread.start();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"没有网络，请检查设置！", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Bound to the main looper, so the worker threads can send it results and the toasts, dialog
	 * and activity start all run on the UI thread. Message 2 reuses the login dialog to show
	 * database update progress.
	 */
	Handler shandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast toast = Toast.makeText(getApplicationContext(), "登录成功！",
						Toast.LENGTH_SHORT);
				toast.show();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ManageActivity.class);
				startActivity(intent);
				break;
			case 1:
				mDialog.cancel();
				Bundle loginbundle = msg.getData();
				String loginstr = loginbundle.getString("logininfo");
				Toast toasterror = Toast.makeText(getApplicationContext(),
						loginstr, Toast.LENGTH_SHORT);
				toasterror.show();
				break;
			case 2:// 更新数据库
				if (mDialog != null) {
					Toast toastupdatedb = Toast.makeText(
							getApplicationContext(), "正在更新数据库…",
							Toast.LENGTH_SHORT);
					toastupdatedb.show();
					mDialog.setTitle("更新数据库");
					mDialog.setMessage("登录成功，正在更新数据库，请稍候...");
					mDialog.show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Holds the trimmed user name and the raw password captured at click time, so later edits to
	 * the fields do not affect this attempt.
	 */
	class LoginThread implements Runnable {
		String userName = "";
		String passWord = "";

		public LoginThread(String name, String pswd) {
			userName = name;
			passWord = pswd;
		}

		@Override
		public void run() {
			String encodeuser = "";
			String encode_encodepswd = "";
			try {
				encodeuser = URLEncoder.encode(userName);
				// The password is prefixed with a fixed string, MD5-hashed and Base64-encoded. The
				// trailing line break that Base64.DEFAULT adds is removed, and the result is
				// URL-encoded because Base64 may contain '+', '/' and '='. If MD5 is unavailable,
				// the user name is already encoded but the password stays empty, and loginServer
				// is still called.
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				String encodepswd = Base64.encodeToString(
						md5.digest(("PASSWORD_SALT" + passWord).getBytes()),
						Base64.DEFAULT);
				if (encodepswd.endsWith("\n")) {
					encodepswd = encodepswd
							.substring(0, encodepswd.length() - 1);
				}
				encode_encodepswd = URLEncoder.encode(encodepswd);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// loginServer blocks, including any database update, so message 0 is sent only after
			// that update has run.
			boolean loginValidate = loginServer(encodeuser, encode_encodepswd);
			Message msg = shandler.obtainMessage();
			if (loginValidate) {
				msg.what = 0;
				shandler.sendMessage(msg);
			} else {
				Bundle bundle = new Bundle();
				msg.what = 1;
				bundle.putString("logininfo", logininfo);
				msg.setData(bundle);
				shandler.sendMessage(msg);
			}
		}
	}

	private boolean loginServer(String username, String password) {
		String url = "";
		boolean loginValidate = false;
		// Credentials travel as query parameters; the log line below includes only the encoded
		// login id.
		url = address + "/Service/MobileDeviceWebSvr.assx/Login?" + "appId="
				+ appId + "&loginId=" + username + "&passWord=" + password;
		Log.i("loginServer", address
				+ "/Service/MobileDeviceWebSvr.assx/Login?loginId=" + username);
		try {
			URL myurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				UserInfo u = new UserInfo();
				ResponseCode rc = new ResponseCode();
				rc = MyFunction.Login(in);
				in.close();
				if (rc != null && rc.getSuccess()) {
					// Saves the raw field values taken at click time, not the encoded arguments
					// this method received.
					if (cb_savepswd.isChecked()) {
						// 保存密码
						SavePassWord(inputUserName, inputPswd);
					}
					u.setSuccess(rc.getSuccess());
					// The success code is split on '|' as token, display name and version; for
					// example "abc|Tom|12" gives token abc, user Tom and version 12. Fewer than
					// three parts throws, which the generic catch reports as a server exception.
					String[] info = rc.getCode().split("\\|");
					String token = info[0].toString();
					// 保存token
					UserReader.Instance(getApplicationContext()).save(username,
							password, token);
					u.setCode(token);
					u.setUserName(info[1].toString());
					this.version = info[2].toString();
					// getLocalVersion also updates is_first_install, which the update task below
					// depends on.
					ad.setVersion(getLocalVersion());// 取得本地版本
					// 如果本地版本和服务器版本不同，则开启线程获取配置文件更新到本地数据库中，并发送消息提示操作
					if (!ad.getVersion().equals(info[2].toString())) {
						shandler.sendEmptyMessage(2);
						final updateDatabaseTsak updatedb = new updateDatabaseTsak(
								info[0].toString(), version);
						final Boolean updated = updatedb.doInBackground();
						shandler.post(new Runnable() {
							@Override
							public void run() {
								updatedb.onPostExecute(updated);
							}
						});
					}
					// Reached whether or not the database update succeeded; a failed update is
					// only reported by a toast.
					ad.setLoginUser(u);
					loginValidate = true;
				} else {
					// When MyFunction.Login returns null, logininfo keeps whatever text it held
					// before.
					if (rc != null) {
						u.setError(rc.getError());
						logininfo = rc.getError();
					}
				}
			} else {
				logininfo = "连接服务器失败！错误码：" + conn.getResponseCode();
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			logininfo = "连接超时，请检查地址及网络或稍候重试！";
		} catch (Exception e) {
			e.printStackTrace();
			logininfo = "连接服务器异常！" + e.getMessage();
		}
		return loginValidate;
	}

	/**
	 * Fetches form metadata for the given token and version and replaces the local form tables
	 * with it. It returns false on any non-200 response, on a failed parse or on an SQL exception.
	 */
	public class updateDatabaseTsak extends AsyncTask<String, Integer, Boolean> {
		String taskToken = "";
		String taskVersion = "";

		public updateDatabaseTsak(String token, String version) {
			taskToken = token;
			taskVersion = version;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = true;
			// Only a token containing '+' is URL-encoded, so the plus is not read as a space;
			// other tokens are sent unchanged.
			if (taskToken.indexOf("+") != -1) {
				taskToken = URLEncoder.encode(taskToken);
			}
			String url = address
					+ "/Service/MobileDeviceWebSvr.assx/GetFormMetadatas?token="
					+ taskToken + "&appId=" + appId + "&version="
					+ taskVersion;
			try {
				URL myurl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myurl
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					// rst[0] holds the Boolean result and rst[1] to rst[3] hold the form, element
					// and option lists, in the order they are inserted below.
					Object[] rst = MyFunction.readXmlWhenUpdateDB(in);// 从配置文件中获取数据
					if (!(Boolean) rst[0]) {
						isSuccess = false;
					} else {// 将数据更新到数据库中
						FormInfoList = (List<FormInfo>) rst[1];
						ElementInfoList = (List<ElementInfo>) rst[2];
						OptionInfoList = (List<OptionInfo>) rst[3];
						String sql = "";
						try {
							if (dbr == null) {
								dbr = db.getReadableDatabase();
							}
							// 1.先删除数据库中数据
							// 2.再将配置文件数据插入数据库中
							sql = "delete from FormInfo";
							dbr.execSQL(sql);
							for (FormInfo f : FormInfoList) {
								String insertsql = "insert into FormInfo(Guid,FormId,Title,Ver,XmlNodeName,AppId) values(?,?,?,?,?,?)";
								// String.valueOf stores a null field as the text "null".
								dbr.execSQL(insertsql, new Object[] {
										String.valueOf(f.getGuid()),
										String.valueOf(f.getFormId()),
										String.valueOf(f.getTitle()),
										String.valueOf(f.getVer()),
										String.valueOf(f.getXmlNodeName()),
										String.valueOf(f.getAppId()) });
							}
							FormInfoList.clear();
							sql = "delete from ElementInfo";
							dbr.execSQL(sql);
							for (ElementInfo e : ElementInfoList) {
								String insertsql = "insert into ElementInfo(Guid,ElementId,Title,XmlNodeName,Type,Description,Splitchar,FormGuid,OrderId) values(?,?,?,?,?,?,?,?,?)";
								dbr.execSQL(insertsql, new Object[] {
										String.valueOf(e.getGuid()),
										String.valueOf(e.getElementId()),
										String.valueOf(e.getTitle()),
										String.valueOf(e.getXmlNodeName()),
										String.valueOf(e.getType()),
										String.valueOf(e.getDescription()),
										String.valueOf(e.getSplitchar()),
										String.valueOf(e.getFormGuid()),
										String.valueOf(e.getOrderId()) });
							}
							ElementInfoList.clear();
							sql = "delete from OptionInfo";
							dbr.execSQL(sql);
							for (OptionInfo o : OptionInfoList) {
								String insertsql = "insert into OptionInfo(Guid,OptionName,OrderId,ElementGuid,ForeignKey) values(?,?,?,?,?)";
								dbr.execSQL(insertsql, new Object[] {
										String.valueOf(o.getGuid()),
										String.valueOf(o.getName()),
										String.valueOf(o.getOederId()),
										String.valueOf(o.getElementGuid()),
										String.valueOf(o.getForeignKey()) });
							}
							OptionInfoList.clear();
							// The fixed id is the same row getLocalVersion reads. It is inserted
							// when that row was not found and updated otherwise, with the outer
							// version field as the value.
							if (is_first_install) {
								sql = "insert into ConfigInfo(id,ConfigName,ConfigValue) values('2a708796-4bda-4ad3-8b33-ba31fc64b729','Version',?)";
							} else {
								sql = "update ConfigInfo set ConfigValue=? where id='2a708796-4bda-4ad3-8b33-ba31fc64b729'";
							}
							Object[] versionArgs = new Object[] { String.valueOf(version) };
							dbr.execSQL(sql, versionArgs);
							if (is_first_install) {// 首次安装时再执行两次
								dbr.execSQL(sql, versionArgs);
								dbr.execSQL(sql, versionArgs);
							}

						} catch (Exception e) {
							e.printStackTrace();
							isSuccess = false;
						}
					}
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success AppData takes the server version, matching the value just written to
			// ConfigInfo.
			if (result) {
				ad.setVersion(version);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "更新数据库失败！",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Returns "" when the version row is missing, leaving is_first_install true; for example, on a
	 * fresh database the update task then inserts the row instead of updating it.
	 */
	private String getLocalVersion() {// 获取本地数据库中保存的版本
		String ver = "";
		String sql = "select ConfigValue from ConfigInfo where id=?";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		Cursor c = dbr.rawQuery(sql,
				new String[] { "2a708796-4bda-4ad3-8b33-ba31fc64b729" });
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				ver = c.getString(0).toString();
			}
			is_first_install = false;// 已安装
		}
		c.close();
		return ver;
	}

	/**
	 * Called from the login worker thread; commit writes synchronously and stores the password as
	 * typed.
	 */
	private void SavePassWord(String user, String pswd) {
		// 保存用户名和密码
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("user", user);
		edit.putString("pswd", pswd);
		edit.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取SettingActivity传递过来的address地址
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 from the settings entry is handled. An empty loginAddress is ignored,
		// so the previous address and existAddress are kept.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String loginAddress = b.getString("loginAddress");
				String pictrueAddress = b.getString("pictrueAddress");
				if (loginAddress.length() > 0) {
					ad.setAddress(loginAddress);
					ad.setPictrueAddress(pictrueAddress);
					address = loginAddress;
					existAddress = true;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed. Confirming kills the whole process rather than finishing the
		// activity, and cancelling only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
