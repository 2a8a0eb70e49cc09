/*
 * Collects a required number of supervision codes by scanning QR codes, checks each one with the
 * server, and then binds the whole list to a material record. Tapping the main button opens the
 * scanner. onActivityResult reads the scanned value from the application object, rejects
 * duplicates through Exist, and starts ValidCodeTask, which appends the code to mData when the
 * server answers "0". When mData reaches the count from the launch extras, the button switches to
 * bind mode. BindSuperviseCodeThread then reports through handler, which offers to continue to
 * PictureActivity or go back to WitnessTabActivity. The button's label text is the state that
 * chooses between scanning and binding.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.example.classes.MyFunction;
import com.example.classes.ResponseCode;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.BindSuperviseCodeThread;
import com.example.qr_codescan.MipcaActivityCapture;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class SupervisionCodeActivity extends Activity {
	private ImageButton back;
	private Button scanCode;
	private CodeAdapter adap;
	private ListView listView;
	private TextView tv;
	private AppData ad;
	private String address="",token;
	private static final int SCANCODE = 1;
	/**
	 * Required code count, read from the "Number" extra with a default of 1; reaching it exactly
	 * switches the button to bind mode.
	 */
	private int codeNum=0;
	private Bundle bd;
	/**
	 * scannedCode holds the most recent scan, and data holds the sample payload passed unchanged
	 * to the bind thread.
	 */
	private String ProjectName="",ProjectGuid="",MaterialID="",data="",scannedCode="";
	/**
	 * Each row map holds "sequenceNum" (a 1-based Integer) and "code" (a String); the adapter and
	 * the bind step share this same list.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * The validation task and the bind step both reuse this field, and each cancel acts on
	 * whichever dialog was created last.
	 */
	private ProgressDialog mDialog;
	/**
	 * Stored in each row view's tag so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView tv_sequenceNumber;
		public TextView tv_code;
		public Button bt_delete;
	}

	/**
	 * The adapter keeps the list instance it is given, so a deletion here changes mData directly.
	 */
	public class CodeAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater layoutInflater;
		private Context context;

		public CodeAdapter(Context ctx,
				ArrayList<HashMap<String, Object>> codeData) {
			this.data = codeData;
			this.context = ctx;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.supervisioncode_item, null);
				item = new ViewHolder();
				item.tv_sequenceNumber = (TextView) convertView.findViewById(R.id.tv_sequencenumber);
				item.tv_code = (TextView) convertView.findViewById(R.id.tv_codenumber);
				item.bt_delete=(Button) convertView.findViewById(R.id.bt_deletecode);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			// sequenceNum is stored as an Integer, so it needs toString, while code is already a
			// String.
			item.tv_sequenceNumber.setText(data.get(position).get("sequenceNum").toString());
			item.tv_code.setText((String) data.get(position).get("code"));
			item.bt_delete.setTextColor(getResources().getColor(R.color.red));
			// 1-based row number shown to the user, captured each time a row is bound so a
			// recycled view gets a listener for its current position.
			final int sequence=position+1;
			item.bt_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (sequence!=0){
						new AlertDialog.Builder(CodeAdapter.this.context)
						.setTitle("提示")
						.setMessage("确定要删除第"+sequence+"个监管码吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
                                    public void onClick(
											DialogInterface dialog,
											int which) {
										// Renumbers every row after the deleted one before
										// removing it; for example, deleting row 2 of 4 runs i=2,3
										// so 3→2 and 4→3, and then removes index 1.
										for (int i = sequence; i < data.size(); i++) {
											data.get(i).put("sequenceNum",Integer.parseInt(data.get(i).get("sequenceNum").toString())-1);
										}
										data.remove(sequence-1);
										// A new adapter is built over the same list to refresh the
										// view.
										adap = new CodeAdapter(context,data);
										listView.setAdapter(adap);
										// After a deletion the list is below codeNum, so the
										// button goes back to scanning and the missing code can be
										// added.
										if ("绑定监管码".equals(scanCode.getText().toString())){
											scanCode.setText("扫描二维码");
										}
                                    }
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
                                    public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
                                    }
								}).show();
					}
				}
			});
			return convertView;
	
		}
	}

	/**
	 * Runs on the main thread: what 0 means binding succeeded, what 1 means it failed, with text
	 * under "error".
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				// The success result is set before the dialog, so the caller sees RESULT_OK
				// whichever button is chosen.
				SupervisionCodeActivity.this.setResult(RESULT_OK);
				new AlertDialog.Builder(SupervisionCodeActivity.this).setTitle("提示")
				.setMessage("监管码绑定成功，现在进入拍照页面吗？").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Photos require a location fix: without GPS data a toast is shown
								// and the user stays here, while a ParseException is only printed
								// and the picture page still opens.
								GpsData gpsData=Locator.instance(getApplicationContext()).getData();
								try {
									if(!gpsData.hasGPSData()){
										Toast.makeText(getApplicationContext(),"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
										return;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The original launch extras are forwarded to the picture page
								// with two extra entries added.
								bd.putBoolean("IsOnlySend",false);
								bd.putString("materialType", "见证取样");
								Intent intent = new Intent();
								intent.putExtras(bd);
								intent.setClass(SupervisionCodeActivity.this,
		                         		PictureActivity.class);
		                        startActivity(intent);
		                        overridePendingTransition(R.drawable.right_in, R.drawable.left_out);
		                        SupervisionCodeActivity.this.finish();
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                            		Intent win = new Intent();
                    				win.putExtras(bd);
                    				win.setClass(SupervisionCodeActivity.this,WitnessTabActivity.class);
                    				startActivity(win);
                    				overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
                    				finish();
                            }
                     }).setCancelable(false).show();
				break;
			case 1:
				// On failure the list and bind mode stay as they are, so the user can retry
				// binding.
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						"绑定失败！" + bundle.getString("error"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supervisioncode);
		Log.i("SupervisionCodeActivity","SupervisionCodeActivity->onCreate");
		scanCode=(Button) findViewById(R.id.bt_scancode);
		back=(ImageButton) findViewById(R.id.btn_codeback);
		listView=(ListView)findViewById(R.id.codelist);
		tv=(TextView)findViewById(R.id.codetitle);
		mData=new ArrayList<HashMap<String, Object>>();
		Intent in=getIntent();
		bd = in.getExtras();
		// The activity needs launch extras, because getExtras returns null otherwise and these
		// reads would throw.
		codeNum=bd.getInt("Number",1);
		ProjectName=bd.getString("projectName");
		ProjectGuid=bd.getString("projectId");
		MaterialID=bd.getString("MaterialID");
		data=bd.getString("sampleData");
		tv.setText("监管码数量："+ codeNum + "个");
		ad = (AppData) getApplication();
		address = ad.getAddress();
		// Read once here; ValidCodeTask may replace this field with its URL-encoded form.
		token=ad.getLoginUser().getCode();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The label decides the action: the scan label opens the scanner, and any other
				// label asks for confirmation to bind.
				if ("扫描二维码".equals(scanCode.getText().toString())){
					Bundle bundle = new Bundle();
					// 打开扫描界面扫描条形码或二维码
					bundle.putString("type","SuperviseCode");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(SupervisionCodeActivity.this, MipcaActivityCapture.class);
					// The scan outcome comes back in onActivityResult under SCANCODE.
					startActivityForResult(intent, SCANCODE);
				}
				else {
					new AlertDialog.Builder(SupervisionCodeActivity.this)
					.setTitle("提示")
					.setMessage("确定要绑定此监管码吗？")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
	                        public void onClick(
									DialogInterface dialog,
									int which) {
								// Joins the codes with '|' and trims the trailing separator, so
								// ["A","B"] becomes "A|B|" and then "A|B"; an empty list stays "".
								String codelist="";
								for (int i = 0; i < mData.size(); i++) {
									codelist+=mData.get(i).get("code").toString()+"|";
								}
								if (codelist.length()>0)
									codelist=codelist.substring(0,codelist.length()-1);
								mDialog=new ProgressDialog(SupervisionCodeActivity.this);
								mDialog.setTitle("绑定监管码");
								mDialog.setMessage("正在绑定监管码，请稍候...");
								mDialog.show();
								// Binding runs off the main thread and posts its outcome to
								// handler; the token is taken fresh from the login user, not from
								// the token field.
								Thread bindCode = new Thread(new BindSuperviseCodeThread(address,ad.getLoginUser().getCode(),codelist,MaterialID,data,handler));
								bindCode.start();
							}
					}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
	                        public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
	                        }
					}).show();
					
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANCODE:
			if (resultCode == RESULT_OK) {
				// The scanner passes the value through the application object, not through the
				// result Intent.
				scannedCode=ad.getSuperviseCode();
				// Empty scans are rejected and duplicates are checked before any network call is
				// made.
				if (scannedCode.length()>0){
					if (!Exist(scannedCode)){
						ValidCodeTask	spt=new ValidCodeTask(scannedCode);
						spt.execute();
					}
					else {
						Toast.makeText(this,"当前列表已存在此监管码，请重新扫描！",Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this,"未扫描到有效数据或数据为空",Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Compares code with each row's "code" value and stops at the first match.
	 */
	private boolean Exist(String code){
		boolean mark=false;
		for (HashMap<String, Object> map : mData) {
			if (code.equals(map.get("code").toString()))
			{
				mark=true;
				break;
			}
		}
		return mark;
	}
	/**
	 * The result string is either the server's code ("0" for valid, "1" to "4" for known
	 * rejections) or a failure message built locally.
	 */
	class ValidCodeTask extends AsyncTask<String , Void, String> {
		private String Supervisecode;
		public ValidCodeTask(String code) {
			this.Supervisecode=code;
		}
		@Override
		protected void onPreExecute() {
			mDialog=new ProgressDialog(SupervisionCodeActivity.this);
			mDialog.setTitle("验证监管码");
			mDialog.setMessage("正在验证监管码，请稍候...");
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			// Only tokens containing '+' are encoded, since a raw '+' in a query string is read as
			// a space.
			if (token.indexOf("+")!=-1){
				token=URLEncoder.encode(token);
			}
			String fripara="";
			try {
				// If encoding throws, fripara stays empty and the request is still sent.
				fripara = URLEncoder.encode(Supervisecode,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String urlStr = address+"/Service/MobileDeviceWebSvr.assx/ValidSuperviseCode?token="+token+"&ProjectGuid="+ProjectGuid+"&FringeCode="+fripara;
			Log.i("SupervisionCodeActivity->验证二维码",urlStr);
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set (5000 ms); a SocketTimeoutException maps to the
				// timeout message below.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					// The parsed error field becomes the result; an HTTP error or an exception
					// yields text that matches none of "0" to "4" and is shown as it is.
					ResponseCode rc=MyFunction.ValidSuperviseCode(in);
					result=rc.getError();
					in.close();
				} else {
					result="连接服务器失败！错误码："+conn.getResponseCode();
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result="连接超时，请检查地址及网络或稍候重试！";
			} catch (Exception e) {
				e.printStackTrace();
				result= "连接服务器异常！"+e.getMessage();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.cancel();
			if ("0".equals(result)){
                HashMap<String, Object> map = new HashMap<String, Object>();
				// The next row number is size+1, so the third accepted code gets 3.
				map.put("sequenceNum",mData.size()+1);
				// The value stored is the scannedCode field, which holds the latest scan, not this
				// task's own Supervisecode.
				map.put("code", scannedCode);
				mData.add(map);
				adap=new CodeAdapter(SupervisionCodeActivity.this,mData);
				listView.setAdapter(adap);
				// Once the count is reached, the button no longer scans, so no further codes can
				// be added until one is deleted.
				if (mData.size()==codeNum){
					scanCode.setText("绑定监管码");
				}
			}
			else {
				// Known rejection codes are turned into messages, and any other string is shown
				// unchanged.
				if ("1".equals(result))
					result="此监管码已被使用，请扫描其他监管码！";
				else if ("2".equals(result))
					result="此监管码不存在，请扫描其他监管码！";
				else if ("3".equals(result))
					result="此监管码与当前工程信息不匹配，请扫描其他监管码！";
				else if ("4".equals(result))
					result="二维码已经超过时效，请使用有效的二维码绑定！";
				Toast.makeText(getApplicationContext(),result,Toast.LENGTH_LONG).show();
			}
	    }
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}
}
