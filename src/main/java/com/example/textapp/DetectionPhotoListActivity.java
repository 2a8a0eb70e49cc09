/*
 * Shows the photos taken at one inspection position (a SecurityDevicePosition passed in the
 * launching intent), takes new photos, uploads selected ones and submits a pass or fail conclusion
 * for the position. onCreate starts a worker thread that reads the stored attachments for the
 * position into two parallel lists, picList for grid cells and imglist for records, then appends a
 * camera tile and signals the handler, which binds the grid on the UI thread. Each new photo is
 * saved, recorded in the database and inserted ahead of the camera tile. Uploads run as one
 * savePictrueTask per photo; these tasks share the batch counters and the canBack flag with the
 * back-key handling.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.AttachmentInfo;
import com.example.classes.MyFunction;
import com.example.classes.ResponseCode;
import com.example.classes.SecurityDevicePosition;
import com.example.classes.Uploader;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.SubmitConclusionThread;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.IdGenerator;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 
 * 检测点图片列表活动
 * 
 */
public class DetectionPhotoListActivity extends Activity {
	/**
	 * Intent extra key under which the caller must put the SecurityDevicePosition that onCreate
	 * reads.
	 */
	public static final String DEVICEPOSITION = "DevicePosition";
	/**
	 * Request code passed to the camera intent and matched in onActivityResult.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 0x20E;// 照相的RequestCode
	/**
	 * One map per grid cell with keys image, isCheck, uniqueName and state; the last entry is
	 * always the camera tile, so photo loops stop at size() - 1, and photo index i matches imglist
	 * index i.
	 */
	private List<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();
	private DataBase db;
	private GridView gvImage;
	private TextView headTitle;
	private ImageButton back;
	private AppData ad;
	private ImageButton sendpic;
	/**
	 * Set by StartTakingPictures, then overwritten in onActivityResult and reset to null once the
	 * photo has been added.
	 */
	private String PicName;// 照片名称，唯一
	private RadioGroup r_Conculsion;
	private RadioButton fit;
	private RadioButton defit;
	private Button submit;
	private String token;
	private ProgressDialog mDialog;
	private SimpleAdapter simpleAdapter;
	private SecurityDevicePosition loc;
	/**
	 * Records parallel to the photo cells of picList; its size is picList.size() - 1 once loading
	 * is done.
	 */
	private List<AttachmentInfo> imglist = new ArrayList<AttachmentInfo>();
	private CheckBox checkall;
	private String address = "";
	private String conclusion = "";
	/**
	 * True while a batch started from the send button is running; onPostExecute uses it to choose
	 * between the per-task dialog and globalDlg.
	 */
	private boolean buttonSendImage = false;
	/**
	 * sendItemCount is the number of checked photos when a batch starts; each batch task
	 * increments currentSendItem when it finishes, and equality ends the batch.
	 */
	private int sendItemCount, currentSendItem;
	/**
	 * While false, onKeyDown ignores the back key; cleared when an upload starts and set again
	 * when it ends or is cancelled.
	 */
	private boolean canBack = true;
	// 全局进度条显示
	private ProgressDialog globalDlg = null;

	/**
	 * Created as a field during construction, so its messages run on the UI thread; what 0 means
	 * loading finished, what 1 carries a result text and an optional goBack flag after a
	 * conclusion submit.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// mDialog is the loading dialog for case 0 and the submit dialog for case 1,
				// because LocalListener replaces it before submitting.
				mDialog.cancel();
				gridViewItemBindData();
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_SHORT).show();
				if (bundle.getBoolean("goBack", false)) {
					finish();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_detectionphotolist);
		// 查看log
		Log.i("DetectionPhotoListActivity", "DetectionPhotoListActivity->onCreate");

		ad = (AppData) getApplication();
		db = DataBase.getInstance(getApplicationContext());
		token = ad.getLoginUser().getCode();
		// 获取server地址
		address = ad.getAddress();
		// 获取传递过来的参数
		Intent in = getIntent();
		// Both database lookups and uploads are keyed by loc's guid, so the launching intent must
		// carry the position under DEVICEPOSITION.
		loc = (SecurityDevicePosition) in.getExtras().getSerializable(
				DEVICEPOSITION);

		headTitle = (TextView) findViewById(R.id.detectionphotolisttitle);
		// Position name shortened through UtilTool.getBrief with a limit of 14.
		headTitle.setText(UtilTool.getBrief(loc.getPositionName(),14));

		// 退出
		back = (ImageButton) findViewById(R.id.btn_detectionphotolistback);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// gridview容器及响应事件
		gvImage = (GridView) findViewById(R.id.grid_view);
		gvImage.setOnItemClickListener(gvItemClick);

		r_Conculsion = (RadioGroup) super.findViewById(R.id.conculsion);
		r_Conculsion.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
		fit = (RadioButton) super.findViewById(R.id.fit);
		defit = (RadioButton) super.findViewById(R.id.defit);
		submit = (Button) findViewById(R.id.bt_submit);
		submit.setOnClickListener(new LocalListener());

		checkall = (CheckBox) findViewById(R.id.cb_checkall);
		// Toggles every photo cell in both lists but never the camera tile; for example, with size
		// 4, indices 0 to 2 change and index 3 stays as it is.
		checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// A size of 1 means only the camera tile is present, so there is nothing to
					// select.
					if (picList.size() > 1) {
						for (int i = 0; i < picList.size() - 1; i++) {
							picList.get(i).put("isCheck", true);
							imglist.get(i).setSelected(true);
						}
						if (simpleAdapter.getCount() > 0) {
							simpleAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (picList.size() > 1) {
						for (int i = 0; i < picList.size() - 1; i++) {
							picList.get(i).put("isCheck", false);
							imglist.get(i).setSelected(false);
						}
						if (simpleAdapter.getCount() > 0) {
							simpleAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		// 发送图片按钮
		sendpic = (ImageButton) findViewById(R.id.ibt_sendpic);
		sendpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Per the cases below, 2 is mobile data and needs a confirmation, 1 is WiFi and
				// sends at once, and any other value is treated as no network.
				int networkState = UtilTool
						.getNetworkState(DetectionPhotoListActivity.this);
				switch (networkState) {
				case 2: // 移动网络
					new AlertDialog.Builder(DetectionPhotoListActivity.this)
							.setTitle("提示")
							.setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？")
							.setPositiveButton("确定发送",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											sendImage();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					break;
				case 1: // WiFi
					sendImage();
					break;

				default:
					Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});

		// Cancelled by handler message 0 once the worker thread has filled the lists.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("加载图片");
		mDialog.setMessage("正在加载本地图片，请稍候...");
		mDialog.show();
		Thread getData = new Thread(new visitDataBases());
		getData.start();
	}

	// 数据绑定
	private void gridViewItemBindData() {

		// A new adapter over the same picList is built after loading and after each new photo, so
		// the grid shows the current list.
		simpleAdapter = new SimpleAdapter(this, picList,// 数据来源
				R.layout.picture_item,// xml实现
				// 动态数组与GridItem对应的子项
				new String[] { "image", "isCheck", "uniqueName", "state" },
				// GridItem的XML文件里面的id
				new int[] { R.id.Image_item, R.id.cb_Item, R.id.tv_Workname,
						R.id.tv_sendstate });

		// Photo cells carry a Bitmap and a Boolean, while the camera tile carries an Integer
		// drawable id under both image and isCheck; the id becomes the image background with a
		// click listener that opens the camera, and the tile's checkbox is hidden. A null bitmap
		// matches no branch and returns false, which leaves the view to SimpleAdapter's default
		// binding.
		simpleAdapter.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}
				if ((view instanceof CheckBox) && (data instanceof Boolean)) {
					CheckBox cb = (CheckBox) view;
					boolean bool = (Boolean) data;
					cb.setChecked(bool);
					return true;
				}
				// 绑定摄像按钮
				if ((view instanceof ImageView & data instanceof Integer)) {
					ImageView iv = (ImageView) view;
					int resourceId = ((Integer) data).intValue();
					iv.setBackgroundResource(resourceId);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 启动摄像机
							PicName = StartTakingPictures();
						}
					});
					return true;
				}
				if ((view instanceof CheckBox & data instanceof Integer)) {
					CheckBox cb = (CheckBox) view;
					cb.setEnabled(false);
					cb.setVisibility(CheckBox.GONE);
					return true;
				}
				return false;
			}
		});
		// 绑定
		gvImage.setAdapter(simpleAdapter);
	}

	/**
	 * 启动相机
	 * 
	 * @return 图片名称
	 */
	private String StartTakingPictures() {
		// 首先创建文件夹Material文件夹
		File photofile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Material");
		// Photos are written to a Material folder under external storage, which is created on
		// first use.
		if (!photofile.exists() || !photofile.isDirectory()) {
			photofile.mkdirs();
		}
		// 创建图片名称
		String picName = IdGenerator.generate(db) + ".jpg";
		try {
			File filename = new File(photofile + File.separator + picName);
			Uri uri1 = Uri.fromFile(filename);
			Log.i("DetectionPhotoListActivity-a", uri1.toString());
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			in.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
			// If no camera app can handle the intent, only a toast is shown, and the generated
			// name is still returned.
			startActivityForResult(in, RESULT_CAPTURE_IMAGE);// 照相
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "启动相机失败！", Toast.LENGTH_SHORT).show();
		}
		return picName;
	}

	/**
	 * 创建AttachmentInfo 对象
	 */
	private AttachmentInfo Create(GpsData gpsData) {
		// The record gets a random UUID id, the position's guid, the current time and the GPS
		// coordinates and provider; the caller sets the file name.
		AttachmentInfo attinfo = new AttachmentInfo();
		String id = UUID.randomUUID().toString();
		attinfo.setId(id);
		attinfo.setSampleGuid(loc.getGuid());
		attinfo.setPhotoDate(UtilTool.getNowDateTime());
		attinfo.setIndex(0);
		attinfo.setLatitude(gpsData.getLatitude());
		attinfo.setLongitude(gpsData.getLongitude());
		attinfo.setGType(gpsData.getProvider());
		attinfo.setSaved(true);
		return attinfo;
	}

	/**
	 * 拍照返回响应事件
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed capture from this activity's camera request is handled; a cancelled
		// capture changes nothing.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == RESULT_CAPTURE_IMAGE) {
			// 获取当前位置
			GpsData gpsData = Locator.instance(getApplicationContext())
					.getData();
			// Without a GPS fix the captured file is neither recorded nor shown.
			if (gpsData == null) {
				Toast.makeText(getApplicationContext(),"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
				return;
			}

			// 重新获取图片名称
			PicName = IdGenerator.getId(db) + ".jpg";
			String picturePath = Environment.getExternalStorageDirectory()
					.getPath() + "/Material/" + PicName;

			final AttachmentInfo attinfo = Create(gpsData);
			// 保存在本地数据库
			attinfo.setFileName(picturePath);
			ImageInfoManager.insert(db, attinfo, ad.getLoginUser().getUserName(), 0);
			// Appended before the bitmap work so that imglist stays parallel to picList; the
			// out-of-memory branch removes it again before any cell is added.
			imglist.add(attinfo);

			Bitmap btmp = null;
			try {
				FileOutputStream out = null;
				Resources resources = this.getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				float density = dm.density;
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The photo is scaled toward the screen size, written back over the same file as
				// JPEG at quality 80, and then decoded again into a 150 by 150 thumbnail for the
				// grid.
				btmp = MyFunction.compressImageFromFile(picturePath, width,
						height);
				// 把压缩后的文件保存
				try {
					out = new FileOutputStream(new File(picturePath));
					if (btmp != null) {
						btmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (btmp != null) {
					// 生成缩略图
					btmp = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(picturePath), 150, 150);
				}
			} catch (OutOfMemoryError e) {
				imglist.remove(attinfo);
				Toast.makeText(
						getApplicationContext(),
						"图片太大或内存不够，已放弃处理！如反复出现此提示请重启程序。"
						,Toast.LENGTH_LONG).show();
						return;
			}

			// 添加到适配器
			HashMap<String, Object> picitem = new HashMap<String, Object>();
			picitem.put("image", btmp);
			picitem.put("isCheck", false);
			picitem.put("state", "未发送");
			// Inserting at size() - 1 keeps the camera tile last; for example, with two photos and
			// the tile (size 3), the photo goes to index 2 and the tile moves to 3.
			picList.add(picList.size() - 1, picitem);
			gridViewItemBindData();

			PicName = null;
			int networkState = UtilTool.getNetworkState(this);
			switch (networkState) {
			case 2: // 移动网络
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// canBack stays false until onPostExecute, or until
										// onPreExecute cancels the task for a missing address.
										canBack = false;
										buttonSendImage = false;
										// After the insert, size() - 2 is the new photo's index, 2
										// in the example above, which matches its index in
										// imglist.
										savePictrueTask spt = new savePictrueTask(
												attinfo, picList.size() - 2,
												false);
										spt.execute();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setCancelable(false).show();
				break;
			case 1: // WiFi
				canBack = false;
				buttonSendImage = false;
				savePictrueTask spt = new savePictrueTask(attinfo,
						picList.size() - 2, false);
				spt.execute();
				break;

			// The photo stays in both lists, unchecked and marked unsent, so it can be sent later
			// with the send button.
			default:
				Toast.makeText(getApplicationContext(),
						"没有网络，图片已保存在本地，请稍后发送！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/*
	 * 发送图片
	 */
	private void sendImage() {
		// A size of 1 means only the camera tile is present.
		if (picList == null || picList.size() == 1) {
			Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_SHORT).show();
			return;
		}

		sendItemCount = 0;
		for (int i = 0; i < picList.size() - 1; i++) {
			// The cast holds because every photo cell stores a Boolean under isCheck; the camera
			// tile is excluded by the loop bound.
			if ((Boolean) picList.get(i).get("isCheck")) {
				sendItemCount++;
			}
		}
		if (sendItemCount == 0) {
			Toast.makeText(getApplicationContext(), "请至少选中一张图片！", Toast.LENGTH_SHORT).show();
			return;
		}

		new AlertDialog.Builder(DetectionPhotoListActivity.this)
				.setTitle("提示")
				.setMessage("确定要发送选中的图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						globalDlg = new ProgressDialog(
								DetectionPhotoListActivity.this);
						globalDlg.setMessage("正在发送...");
						globalDlg.setIndeterminate(false);
						globalDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						globalDlg.setProgress(0);
						globalDlg.setCanceledOnTouchOutside(false);
						globalDlg.show();

						currentSendItem = 0;
						canBack = false;
						buttonSendImage = true;
						// Starts one task per checked photo; each task updates its own index and
						// the shared counters when it finishes.
						for (int i = 0; i < picList.size() - 1; i++) {
							if ((Boolean) picList.get(i).get("isCheck")) {
								savePictrueTask spt = new savePictrueTask(
										imglist.get(i), i, true);
								spt.execute();
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 发送图片线程
	class savePictrueTask extends AsyncTask<String, Integer, ResponseCode> {

		ProgressDialog dg = null;
		boolean buttonSend = false;
		AttachmentInfo ainfo;
		int locationInAdapter;

		/**
		 * 默认构造器
		 * 
		 * @param attinfo
		 */
		public savePictrueTask(AttachmentInfo attinfo, int location,
				boolean sendType) {
			ainfo = attinfo;
			locationInAdapter = location;
			buttonSend = sendType;
		}

		protected void onPreExecute() {
			String pictureAddress = ad.getPictrueAddress();
			// With no picture address, only single-photo tasks are cancelled, and canBack is
			// restored for them; batch tasks go on to doInBackground.
			if ("".equals(pictureAddress)) {
				Toast.makeText(getApplicationContext(), "请先设置图片发送地址！", Toast.LENGTH_LONG)
						.show();
				if (!buttonSend) {
					cancel(true);
					canBack = true;
				}
			} else {
				// 初始化ProgressDialog
				if (!buttonSend) {
					// Only single-photo tasks show their own dialog; batch tasks report through
					// globalDlg.
					dg = new ProgressDialog(DetectionPhotoListActivity.this);
					dg.setMessage("正在发送...");
					dg.setIndeterminate(false);
					dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dg.setProgress(0);
					dg.setCancelable(false);
					dg.show();
				}
			}
		}

		/**
		 * Runs off the UI thread; the uploader's progress callbacks are forwarded through
		 * publishProgress to onProgressUpdate on the UI thread.
		 */
		protected ResponseCode doInBackground(String... arg0) {
			// 初始化上传
			Uploader uploader = new Uploader(token, getApplicationContext(), ad
					.getLoginUser(), !buttonSend, ad.getPictrueAddress());
			// 为上传过程添加进度监听器
			uploader.AddProgressListener(new Uploader.ProgressListener() {
				@Override
				public void progressEvent(int progress) {
					publishProgress(progress);
				}
			});
			// 上传图片
			ResponseCode rc = uploader.upload(ainfo);
			boolean r = rc.getSuccess();
			return rc;
		}

		/**
		 * Receives the values the upload listener passed to publishProgress.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dg.setProgress(values[0]);
		}

		protected void onPostExecute(ResponseCode result) {
			super.onPostExecute(result);
			if (buttonSendImage)
				currentSendItem++;

			// On success the record is marked sent (status 1), unselected and unchecked, and the
			// sent flag is stored in the database; on failure it is marked unsent and stays
			// selected, and the response code is shown.
			if (result.getSuccess()) {
				imglist.get(locationInAdapter).setStatus(1);// 已发送
				imglist.get(locationInAdapter).setSelected(false);
				picList.get(locationInAdapter).put("state", "已发送");
				picList.get(locationInAdapter).put("isCheck", false);
				simpleAdapter.notifyDataSetChanged();

				ImageInfoManager.updateIsSend(db, ainfo.getId(), 1);
			} else {
				imglist.get(locationInAdapter).setStatus(0);// 未发送
				imglist.get(locationInAdapter).setSelected(true);
				picList.get(locationInAdapter).put("state", "发送失败");
				simpleAdapter.notifyDataSetChanged();
				// 提示信息
				Toast.makeText(getApplicationContext(), result.getCode(), Toast.LENGTH_LONG)
						.show();
			}
			if (!buttonSendImage) {
				dg.dismiss();
				canBack = true;
			} else {
				if (globalDlg != null)
					globalDlg.setProgress((int) (((float) currentSendItem / sendItemCount) * 100));

				// Only the last task of the batch to finish closes the dialog and re-enables back.
				if (currentSendItem == sendItemCount) {
					globalDlg.dismiss();
					canBack = true;
				}
			}
		}
	}

	// gridview点击
	private OnItemClickListener gvItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Tapping the camera tile makes the Boolean cast fail on its Integer isCheck value;
			// the exception is caught and the invalid-item toast is shown instead.
			try {
				boolean check = (Boolean) picList.get(position).get("isCheck");
				// map记录选中状态
				picList.get(position).put("isCheck", !check);
				// ainfo记录选中状态
				imglist.get(position).setSelected(!check);
				simpleAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "点击了无效项！", Toast.LENGTH_LONG).show();
			}
		}
	};

	// 为点击返回键设置响应事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key means the activity consumes all key presses; back finishes
		// it only on the first press and only while no upload is running.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && canBack) {
			finish();
		}
		return true;
	}

	/**
	 * Maps the chosen radio button to the conclusion text that LocalListener submits.
	 */
	private class OnCheckedChangeListenerImp implements
			RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (fit.getId() == checkedId) {
				conclusion = "符合";
			} else if (defit.getId() == checkedId) {
				conclusion = "不符合";
			}
		}
	}

	// 发送结论的监听
	private class LocalListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A conclusion must be chosen and some network must be present; the submit thread is
			// given the handler, whose case 1 cancels the dialog shown here.
			if (v.getId() == R.id.bt_submit) {
				if ("".equals(conclusion)) {
					Toast.makeText(getApplicationContext(), "请先选择检验结论！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 判断是否有网络
				int nettype = UtilTool
						.getNetworkState(DetectionPhotoListActivity.this);
				if (nettype == 0) {
					Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 提示
				mDialog = new ProgressDialog(DetectionPhotoListActivity.this);
				mDialog.setTitle("提示");
				mDialog.setMessage("正在提交数据，请稍候...");
				mDialog.show();

				Thread submit = new Thread(new SubmitConclusionThread(address,
						token, loc.getGuid(), conclusion, handler));
				submit.start();

			}

		}
	}

	// 加载图片
	class visitDataBases implements Runnable {
		@Override
		public void run() {
			// Runs on the worker thread; select calls doWork once for each stored record of this
			// position, and the lists are filled before the adapter exists.
			ImageInfoManager.select(db, loc.getGuid(),
					new ImageInfoManager.IWorker() {
						@Override
						public void doWork(AttachmentInfo ainfo) {
							Bitmap btmp = null;
							try {
								// A failed decode leaves btmp null, and the cell is still added;
								// the ViewBinder then returns false for its image view.
								btmp = ThumbnailUtils.extractThumbnail(
										BitmapFactory.decodeFile(ainfo
												.getFileName()), 150, 150);
							} catch (OutOfMemoryError e) {
								// This runs on a worker thread, so the message is posted to the UI
								// thread; the item is still added with a null image after the error.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"图片太大或者内存不足，程序无法继续运行，请重启程序！", Toast.LENGTH_LONG)
												.show();
									}
								});
							}

							HashMap<String, Object> picitem = new HashMap<String, Object>();
							picitem.put("image", btmp);
							picitem.put("uniqueName", ainfo.getSampleWorkPart());
							// Status 0 means unsent, so these photos start checked and are ready
							// for a batch send.
							if (ainfo.getStatus() == 0) {
								picitem.put("isCheck", true);
								picitem.put("state", "未发送");
							} else {
								picitem.put("isCheck", false);
								picitem.put("state", "已发送");
							}
							picList.add(picitem);
							imglist.add(ainfo);
						}

					});
			
			// The camera tile is appended after all records so that it is always last; an Integer
			// under both keys lets the ViewBinder tell it apart from photo cells.
			int bt = R.drawable.takephoto;
			HashMap<String, Object> picitem = new HashMap<String, Object>();
			picitem.put("image", bt);
			picitem.put("isCheck", bt);
			picList.add(picitem);
			
			// Hands control back to the UI thread, where message 0 binds the grid.
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
			
		}
	}

	/**
	 * Recycles the photo thumbnails and skips the camera tile, whose image is an Integer, as well
	 * as cells with no bitmap or an already recycled one.
	 */
	@Override
	protected void onDestroy() {
		// 结束，为GARBAGE COLLECTOR回收图片对象
		for (int i = 0; i < picList.size() - 1; i++) {
			if (picList.get(i) != null
					&& picList.get(i).get("image") != null
					&& !((Bitmap) picList.get(i).get("image")).isRecycled()) {
				((Bitmap) picList.get(i).get("image")).recycle();
				picList.get(i).remove("image");
			}
		}
		System.gc();
		super.onDestroy();
	}
}
