/*
 * Collects codeNum supervision codes from chips and binds them in one request. The button label is
 * the state: "读取芯片" opens NFCActivity for a result. onActivityResult rejects a code already in the
 * list, then has ValidCodeTask check it with the server. A valid code is added to mData, and the
 * label changes to "绑定监管码" when the list size equals codeNum. A delete renumbers the rows and
 * changes the label back. Binding joins the codes with "|" and starts BindSuperviseCodeThread. Its
 * reply reaches handler, which on success offers the photo screen or the witness tabs, passing on
 * the original extras.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.BindSuperviseCodeThread;
import com.example.myThread.ValidCodeTask;
import com.example.qr_codescan.NFCActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chip version of SupervisionCodeActivity: reads the supervision chips one by one (NFCActivity),
 * checks each code with the server, and binds them as one request once the list holds codeNum
 * entries.
 */
public class SupervisionICCodeActivity extends Activity {
	private ImageButton back;
	private Button bindCode;
	private CodeAdapter adap;
	private ListView listView;
	private TextView tv;
	private AppData ad;
	private String address = "", token;
	/**
	 * Request code for NFCActivity; onActivityResult handles only this one.
	 */
	private static final int READCARD = 1;
	// NFCActivity answers with this result code
	private static final int CARDRESULT = 100;
	/**
	 * Target count from the "Number" extra; defaults to 1 when the extra is absent.
	 */
	private int codeNum = 0;
	private Bundle bd;
	private String ProjectGuid = "", MaterialID = "", data = "";
	/**
	 * Each row holds "sequenceNum" (an Integer, starting at 1) and "code". The adapter and the
	 * bind join both read this list.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	private ProgressDialog mDialog;

	public class ViewHolder {
		public TextView tv_sequenceNumber;
		public TextView tv_code;
		public Button bt_delete;
	}

	/**
	 * Adapter over the shared mData list; every add or delete builds a new adapter over that same
	 * list.
	 */
	public class CodeAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater layoutInflater;
		private Context context;

		public CodeAdapter(Context ctx, ArrayList<HashMap<String, Object>> codeData) {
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
				item.bt_delete = (Button) convertView.findViewById(R.id.bt_deletecode);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			item.tv_sequenceNumber.setText(data.get(position).get("sequenceNum").toString());
			item.tv_code.setText((String) data.get(position).get("code"));
			item.bt_delete.setTextColor(getResources().getColor(R.color.red));
			// The 1-based row number, fixed when the row is bound; the delete step uses it for
			// both the renumbering and the removal.
			final int sequence = position + 1;
			item.bt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CodeAdapter.this.context)
					.setTitle("提示")
					.setMessage("确定要删除第" + sequence + "个监管码吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rows after the deleted one move up one place.
							for (int i = sequence; i < data.size(); i++) {
								data.get(i).put("sequenceNum", Integer.parseInt(data.get(i).get("sequenceNum").toString()) - 1);
							}
							data.remove(sequence - 1);
							adap = new CodeAdapter(context, data);
							listView.setAdapter(adap);
							// The list is short of codeNum again, so the button goes back to
							// reading chips.
							if ("绑定监管码".equals(bindCode.getText().toString())) {
								bindCode.setText("读取芯片");
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Result of the bind thread: what 0 is success, what 1 failure with the "error" text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				// The result is set before the dialog, so the caller gets RESULT_OK whichever
				// button is pressed.
				SupervisionICCodeActivity.this.setResult(RESULT_OK);
				new AlertDialog.Builder(SupervisionICCodeActivity.this).setTitle("提示")
				.setMessage("监管码绑定成功，现在进入拍照页面吗？").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Taking a photo needs a location fix.
								GpsData gpsData = Locator.instance(getApplicationContext()).getData();
								// If hasGPSData throws ParseException, the trace is printed and
								// the code goes on to the photo screen.
								try {
									if (!gpsData.hasGPSData()) {
										Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
										return;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// bd is the extras bundle this activity was started with; these
								// two keys are added to it before it is passed on.
								bd.putBoolean("IsOnlySend", false);
								bd.putString("materialType", "见证取样");
								Intent intent = new Intent();
								intent.putExtras(bd);
								intent.setClass(SupervisionICCodeActivity.this, PictureActivity.class);
								startActivity(intent);
								overridePendingTransition(R.drawable.right_in, R.drawable.left_out);
								SupervisionICCodeActivity.this.finish();
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent win = new Intent();
								win.putExtras(bd);
								// "返回" goes to the witness tab screen with the same extras and
								// then closes this one.
								win.setClass(SupervisionICCodeActivity.this, WitnessTabActivity.class);
								startActivity(win);
								overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
								finish();
							}
						}).setCancelable(false).show();
				break;
			case 1:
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
		setContentView(R.layout.activity_supervisioniccode);
		Log.i("SupervisionICCodeActivity", "SupervisionICCodeActivity->onCreate");
		bindCode = (Button) findViewById(R.id.bt_bindcode);
		back = (ImageButton) findViewById(R.id.btn_iccodeback);
		listView = (ListView) findViewById(R.id.iccodelist);
		tv = (TextView) findViewById(R.id.iccodetitle);
		mData = new ArrayList<HashMap<String, Object>>();
		Intent in = getIntent();
		bd = in.getExtras();
		codeNum = bd.getInt("Number", 1);
		ProjectGuid = bd.getString("projectId");
		MaterialID = bd.getString("MaterialID");
		data = bd.getString("sampleData");
		tv.setText("监管码数量：" + codeNum + "个");
		ad = (AppData) getApplication();
		address = ad.getAddress();
		token = ad.getLoginUser().getCode();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the state: "读取芯片" reads the next chip, "绑定监管码" (list full)
				// binds the list.
				if ("读取芯片".equals(bindCode.getText().toString())) {
					Intent intent = new Intent();
					intent.setClass(SupervisionICCodeActivity.this, NFCActivity.class);
					startActivityForResult(intent, READCARD);
				} else {
					new AlertDialog.Builder(SupervisionICCodeActivity.this)
					.setTitle("提示")
					.setMessage("确定要绑定此监管码吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The codes are joined with "|" in list order.
							String codelist = "";
							// Example: codes A and B give "A|B|", and the trailing "|" is removed
							// to give "A|B".
							for (int i = 0; i < mData.size(); i++) {
								codelist += mData.get(i).get("code").toString() + "|";
							}
							// An empty list leaves codelist as "", since there is nothing to trim.
							if (codelist.length() > 0)
								codelist = codelist.substring(0, codelist.length() - 1);
							mDialog = new ProgressDialog(SupervisionICCodeActivity.this);
							mDialog.setTitle("绑定监管码");
							mDialog.setMessage("正在绑定监管码，请稍候...");
							mDialog.show();
							new Thread(new BindSuperviseCodeThread(address, token, codelist, MaterialID, data, handler)).start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
		case READCARD:
			// Only NFCActivity's result code counts. Any other code, such as a cancelled read,
			// adds nothing and leaves data unread.
			if (resultCode == CARDRESULT) {
				String cardNo = data.getStringExtra(NFCActivity.CARDNO);
				// Duplicates are rejected here, before any server call.
				if (Exist(cardNo)) {
					Toast.makeText(this, "当前列表已存在此监管码，请重新读取！", Toast.LENGTH_LONG).show();
					break;
				}
				new ValidCodeTask(this, token, cardNo, address, ProjectGuid, new ValidCodeTask.IHandle() {
					@Override
					public boolean doWork(boolean isOk, String code, String msg) {
						if (isOk) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// The number is size + 1, taken before the add, so the first code is 1
							// and each next code follows on.
							map.put("sequenceNum", mData.size() + 1);
							map.put("code", code);
							mData.add(map);
							adap = new CodeAdapter(SupervisionICCodeActivity.this, mData);
							listView.setAdapter(adap);
							// The check is for equality, so the label changes at the moment the
							// count reaches codeNum.
							if (mData.size() == codeNum) {
								bindCode.setText("绑定监管码");
							}
						} else {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
						// isOk is passed back to ValidCodeTask.
						return isOk;
					}
				}).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the exact code against the codes already in the list.
	 */
	private boolean Exist(String code) {
		boolean mark = false;
		for (HashMap<String, Object> map : mData) {
			// Exact, case-sensitive string comparison against each stored code.
			if (code.equals(map.get("code").toString())) {
				mark = true;
				break;
			}
		}
		return mark;
	}
}
