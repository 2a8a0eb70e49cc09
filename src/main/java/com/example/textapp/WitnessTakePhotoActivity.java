/*
 * Shows the photo list for one witness-delivery sample and lets the user add, upload, resend,
 * delete and finally confirm the delivery. onCreate starts a PositionManager that feeds fixes back
 * through setDistance. It then calls getBaiduPoints, whose worker thread reports through the
 * shared handler, and the handler calls getData, which fills the grid. Camera results are stored
 * locally, linked to the sample guids and uploaded according to network state. Worker threads pass
 * results back only through the handler, which cancels the shared mDialog for every message.
 * labList, Samples and mDialog are shared by the UI thread and the handler callbacks.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CalDistanceResult;
import com.example.classes.GvImageInfo;
import com.example.classes.GvPictureAdapter;
import com.example.classes.MyFunction;
import com.example.classes.TestUnitSampleCheck;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.JzSyWarnInfo;
import com.example.gps.Locator;
import com.example.gps.Position;
import com.example.gps.PositionManager;
import com.example.intf.ICalDistance;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.myThread.GetBaiduPointsExRunnable;
import com.example.myThread.GetImageInfoExThread;
import com.example.myThread.JzSampleCompletedThread;
import com.example.myThread.UpLoadPictrueTask;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.qr_codescan.WitnessSampleActivityCapture;
import com.example.sqliteDb.IdGenerator;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements ICalDistance so the PositionManager built in onCreate can ask for each fix's distance
 * to the nearest lab. While alive, it also serves as the process-wide default uncaught exception
 * handler.
 */
public class WitnessTakePhotoActivity extends Activity implements
		Thread.UncaughtExceptionHandler, ICalDistance {
	
	/**
	 * Material type key used for the grid, every ImageInfoManager query and delete, and every
	 * ImageInfo created here.
	 */
	public static final String JZSY = "见证送样";
	private ImageButton imageback;
	private TextView headTitle;
	private GvImageInfo gvImageInfo1;
	private String token;
	private AppData app;
	private String address = "";
	private String pictrueAddress = "";
	private DataBase db;
	/**
	 * Stored as the sequence number of the take-photo placeholder tile.
	 */
	private static final int RESULT_CAPTURE_IMAGE_1 = 600;
	public static final String SAMPLEGUID = "SampleGuid";
	/**
	 * One progress dialog reused by getBaiduPoints, getData and the completion submit;
	 * handleMessage cancels it before acting on any message code.
	 */
	private ProgressDialog mDialog;
	/**
	 * Starts empty rather than null and is replaced by handler case 4; each distance calculation
	 * checks it before use.
	 */
	private LaboratoryList labList = new LaboratoryList();
	private MapHelper map = new MapHelper();
	private TestUnitSampleCheck Samples;
	
	private PositionManager positionManager;
	/**
	 * Saved so onDestroy can restore it and uncaughtException can pass errors on to it.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	
	private ImageButton btResend, btDelete, btEnd;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使窗体去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_witnesssample_taskpictures);
		
		//设置全局异常捕获类
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Installs this activity as the handler for all threads, not just the UI thread, until
		// onDestroy puts the previous one back.
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("WitnessTakePhotoActivity", "WitnessTakePhotoActivity->onCreate");

		app = (AppData) getApplication();
		// The stored user token is preferred; an empty or null value falls back to the logged-in
		// user's code.
		token = UserReader.Instance(getApplicationContext()).getUser()
				.getToken();
		if (token == null || "".equals(token)) {
			token = app.getLoginUser().getCode();
		}
		// Server address and picture upload address each fall back to the application's value when
		// the config value is null or empty.
		address = ConfigInfoReader.Instance(getApplicationContext())
				.getConfig().getAddress();
		if (address == null || "".equals(address)) {
			address = app.getAddress();
		}
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext())
				.getConfig().getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress)) {
			pictrueAddress = app.getPictrueAddress();
		}

		db = DataBase.getInstance(getApplicationContext());
		gvImageInfo1 = new GvImageInfo(JZSY);
		
		//取得定位点数目
		int cnt = app.getServerConfig(true).getMessageAsInt("pointCount", 16);
		
		// Keeps up to the server's pointCount fixes (default 16) and passes this activity as the
		// distance calculator.
		positionManager = new PositionManager(
				getApplicationContext(), cnt, this);
		//取得定位间隔
		int intervel = app.getServerConfig(true).getMessageAsInt("frequency", 5000); //intervel毫秒
		// Sampling interval in milliseconds, defaulting to 5000 when the server config lacks
		// frequency.
		positionManager.start(intervel, null);

		Intent in = getIntent();
		// The sample must arrive as a parcelable extra under SAMPLEGUID; every later step reads
		// its guids from it.
		Samples = (TestUnitSampleCheck) in
				.getExtras().getParcelable(WitnessTakePhotoActivity.SAMPLEGUID);
		imageback = (ImageButton) findViewById(R.id.btn_detecttaskPiclistback);
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headTitle = (TextView) findViewById(R.id.detecttaskPiclisttitle);
		headTitle.setText(getResources().getText(R.string.jzsy));
		gvImageInfo1.setGridView((GridView) findViewById(R.id.gv1));
		
		btResend = (ImageButton) findViewById(R.id.bt_resend);
		btResend.setOnClickListener(new ButtonClickListener());
		btDelete = (ImageButton) findViewById(R.id.bt_delete);
		btDelete.setOnClickListener(new ButtonClickListener());
		btEnd = (ImageButton) findViewById(R.id.bt_end);
		btEnd.setOnClickListener(new ButtonClickListener());
		
		// Starts the load chain: lab locations first, then the photo list.
		getBaiduPoints();
	}

	@Override
	protected void onDestroy() {
		positionManager.destroy();
		// Restores the old handler only if ours is still installed, so a handler set later
		// elsewhere is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		}
		super.onDestroy();
	}

	// 先从百度ext取得实验室数据
	private void getBaiduPoints() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// The dialog is not shown for a finishing activity, because a window cannot be attached to
		// it.
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();// 启动进度对话框
		}
		String testUnitGuid = Samples.getTestUnitGuid();
		// With no test unit guid, no request is sent and the photo list is loaded directly.
		if (testUnitGuid != null && !"".equals(testUnitGuid)) {
			// The worker's reply reaches the handler; case 4 stores the lab list and case -4 shows
			// the error, and both then call getData.
			new Thread(new GetBaiduPointsExRunnable(
					address, token, testUnitGuid, handler)).start();
		} else {
			getData();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys match those written in onSaveInstanceState; pictrueAddress is not saved and keeps
		// its onCreate value.
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		Samples = savedInstanceState.getParcelable("SampleGuids");

		super.onRestoreInstanceState(savedInstanceState);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable("SampleGuids", Samples);
		super.onSaveInstanceState(outState);
	};

	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();// 启动进度对话框
		}
		// Loads images for the sample guids on a worker thread; handler case 1 expects them under
		// the AttachFileInfo key.
		new Thread(new GetImageInfoExThread(db, Samples.getSampleGuids(), JZSY,
				labList, map, handler)).start();
	}
	
	/**
	 * Gathers the records that ImageInfoManager.select returns for flag 1 under this sample's
	 * guids. Their distance is recomputed from the current labList. The resend and delete buttons
	 * both work from this list.
	 */
	private ArrayList<ImageInfo> getNoCheckedImages() {
		final ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
		ImageInfoManager.select(db, Samples.getSampleGuids(), JZSY, 1, new ImageInfoManager.IHandle() {
			@Override
			public boolean doWork(ImageInfo imageInfo) {
				if (labList != null) {
					CalDistanceResult cal = UtilTool.GetMinDistance(map,
							imageInfo.getLongitude(), imageInfo.getLatitude(),
							labList);
					// The distance is rounded up to whole metres, so 12.3 is stored as 13.
					imageInfo.setDistance((int) Math.ceil(cal.getDistance()));
				}
				result.add(imageInfo);
				return true;
			}
		});
		return result;
	}

	/**
	 * Created on the UI thread with the activity, so each message from the worker threads is
	 * handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();// 关闭ProgressDialog
			switch (msg.what) {
			case 1:
				ArrayList<ImageInfo> samples1 = msg.getData()
						.getParcelableArrayList("AttachFileInfo");
				// The placeholder is appended after the loaded photos, so the camera tile is
				// always the last cell of the grid.
				AddTakePhotoImage(samples1, JZSY, RESULT_CAPTURE_IMAGE_1);
				gvImageInfo1.setImages(samples1);
				gvImageInfo1.setAdapter(new GvPictureAdapter(
						WitnessTakePhotoActivity.this, db));
				break;
			// Lab fetch failed: the message is shown and photos still load, with labList left
			// unchanged.
			case -4:
				Bundle bundle1 = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle1.getString("result"), Toast.LENGTH_LONG).show();
				getData();
				break;
			case 4:
				bundle1 = msg.getData();
				labList = (LaboratoryList) bundle1
						.getSerializable("result");
				getData();
				break;
			// Shows the server result and closes the screen only when the reply sets goBack.
			case 0:
				bundle1 = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle1.getString("result"), Toast.LENGTH_LONG).show();
				boolean goBack1 = bundle1.getBoolean("goBack", false);
				if (goBack1) {
					finish();
				}
				break;
			// Deletes the local records for the returned data guid, then either closes the screen
			// or reloads the grid.
			case 5:
				bundle1 = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle1.getString("result"), Toast.LENGTH_LONG).show();
				String dataGuid = bundle1.getString("data");
				ImageInfoManager.delete(db,
						dataGuid, JZSY);
				goBack1 = bundle1.getBoolean("goBack", false);
				if (goBack1) {
					finish();
				}else{
					getData();
				}
				
				break;
			// Opens the scan screen and closes this one.
			case 3:
				Intent intent = new Intent();
				intent.setClass(WitnessTakePhotoActivity.this, WitnessSampleActivityCapture.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a placeholder record with flag 1, the request code as sequence and the camera
	 * drawable as thumbnail; it has no guid or image path.
	 */
	private void AddTakePhotoImage(ArrayList<ImageInfo> images,
			String materialType, int reqCode) {
		ImageInfo data = new ImageInfo();
		data.setMaterialType(materialType);
		data.setSequence(reqCode);
		data.setFlag(1);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.takephoto);
		data.setThumbnail(bitmap);
		images.add(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			GpsData gpsData = Locator.instance(getApplicationContext())
					.getData();
			try {
				// Without a GPS fix the photo is not recorded; a ParseException is only logged and
				// processing continues.
				if (!gpsData.hasGPSData()) {
					Toast.makeText(getApplicationContext(),
							"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// A fresh id from IdGenerator names the file under the Material folder in external
			// storage, and the thumbnail and hash are both read from that path.
			String picName = IdGenerator.getId(db) + ".jpg";
			String picturePath = Environment
					.getExternalStorageDirectory().getPath()
					+ "/Material/" + picName;

			ImageInfo attinfo = Create(JZSY,
					gpsData);
			attinfo.setImagePath(picturePath);
			// If no thumbnail can be generated, the record keeps whatever thumbnail ImageInfo
			// starts with.
			Bitmap btmp = UtilTool.generateThumbnail(this, picturePath);
			if (btmp != null) {
				attinfo.setThumbnail(btmp);
			}
			try {
				File filePath = new File(picturePath);
				// An IOException is logged and the record is still saved, without this value.
				attinfo.setMd5(MyFunction.getBytesFromFile(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String sampleGuids = Samples.getSampleGuids();
			// The record is inserted while Create's dataGuid (the user's full name) is still set;
			// only afterwards is dataGuid switched to the sample guids for the upload call.
			ImageInfoManager.insert(db, attinfo);
			ImageInfoManager.insertImageInfoOwner(db, attinfo.getGuid(), sampleGuids);
			attinfo.setDataGuid(sampleGuids);
			// The grid reloads after every outcome, whether the upload succeeded, failed, was
			// cancelled or there was no network.
			UploadImage(attinfo, new UpLoadPictrueTask.IHandle() {
				@Override
				public boolean doWork(ImageInfo imageInfo, boolean isOK) {
					getData();
					return false;
				}
			});
		}
	}

	/**
	 * Fills a new record with a random UUID, the current time, the user, send flag 0 and the fix's
	 * coordinates, provider, address and time.
	 */
	private ImageInfo Create(String materialType, GpsData gpsData) {
		ImageInfo attinfo = new ImageInfo();
		attinfo.setGuid(UUID.randomUUID().toString());
		attinfo.setTakeTime(UtilTool.getNowDateTime());
		attinfo.setTakePerson(app.getLoginUser().getUserName());
		attinfo.setIsSend(0);
		attinfo.setDataGuid(app.getLoginUser().getFullName());
		attinfo.setMaterialType(materialType);
		attinfo.setLatitude(gpsData.getLatitude());
		attinfo.setLongitude(gpsData.getLongitude());
		attinfo.setType(gpsData.getProvider());
		attinfo.setPosAddress(gpsData.getAddress());
		attinfo.setPosTime(gpsData.getTime());
		// 取得最小距离
		if (labList != null && labList.size() > 0) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map,
					attinfo.getLongitude(), attinfo.getLatitude(), labList);
			attinfo.setDistance((int) Math.ceil(cal.getDistance()));
		}
		return attinfo;
	}
	
	/**
	 * Non-cancelable confirmation: OK uploads and forwards the result to h, while Cancel calls h
	 * with null and false so callers still refresh.
	 */
	private void showTips(final ImageInfo attinfo, final UpLoadPictrueTask.IHandle h, View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				WitnessTakePhotoActivity.this);
		builder.setTitle("提示");
		builder.setView(view);
		builder.setInverseBackgroundForced(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new UpLoadPictrueTask(WitnessTakePhotoActivity.this, app
						.getLoginUser(), attinfo, db, token, pictrueAddress,
						new UpLoadPictrueTask.IHandle() {
							@Override
							public boolean doWork(ImageInfo imageInfo,
									boolean isOK) {
								if (h != null) {
									h.doWork(imageInfo, isOK);
								}
								return false;
							}
						}).execute();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (h != null) {
					h.doWork(null, false);
				}
			}
		});
		builder.setCancelable(false).show();
	}

	/**
	 * Network state 1 uploads at once; state 2 asks first, since the message says the connection
	 * is not WiFi; any other value keeps the photo local and reports failure to h.
	 */
	private void UploadImage(ImageInfo attinfo, final UpLoadPictrueTask.IHandle h) {
		String ts;
		int networkState = UtilTool.getNetworkState(this);
		switch (networkState) {
		case 1:
			new UpLoadPictrueTask(WitnessTakePhotoActivity.this, app
					.getLoginUser(), attinfo, db, token, pictrueAddress,
					new UpLoadPictrueTask.IHandle() {
						@Override
						public boolean doWork(ImageInfo imageInfo, boolean isOK) {
							if (h != null) {
								h.doWork(imageInfo, isOK);
							}
							return false;
						}
					}).execute();
			break;
		case 2:{
			ts = "当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？";
			View view = getLayoutInflater().inflate(R.layout.activity_dialogview, null);
			TextView tv = (TextView) view.findViewById(R.id.MessageText);
			tv.setText(ts);
			showTips(attinfo, h, view);
			}
			break;
		default:
			Toast.makeText(getApplicationContext(), "没有网络，图片已保存在本地，请稍后发送！",
					Toast.LENGTH_LONG).show();
			if (h != null) {
				h.doWork(null, false);
			}
			break;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logs the error, then forwards it to the previous handler unless that is null or this
		// activity.
		Log.i("uncaughtException->WitnessTakePhotoActivity", ex.toString());  //写错误到日志
		if (previousHandler != null && previousHandler != this) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	@Override
	public boolean setDistance(Position p) {
		boolean result = false;
		if (labList != null && labList.size() > 0) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map,
					p.getLongitude(), p.getLatitude(), labList);
			p.setDistance(cal.getDistance());
			result = cal.isOk();
		}else{
			Log.i("setDistance", "labList is null");
		}
		return result;
	}
	
	/**
	 * One listener class serves all three buttons and branches on the view id.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_end) {
				// Checks run in order: at least one sent photo, any network, known labs, then a
				// nearest fix. The first failing check shows a toast and stops.
				if (gvImageInfo1.getSendCount() == 0) {
					Toast.makeText(getApplicationContext(), "请上传照片", Toast.LENGTH_LONG)
							.show();
				} else if (UtilTool
						.getNetworkState(WitnessTakePhotoActivity.this) == 0) {
					Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_LONG)
							.show();
				} else if (labList == null || labList.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有实验室分场所位置",
							Toast.LENGTH_LONG).show();
				} else {
					Position position = positionManager
							.getNearest();
					if (position == null) {
						Toast.makeText(getApplicationContext(), "获取定位数据失败！",
								Toast.LENGTH_LONG).show();
					} else {
						// Warning threshold in metres from server key jzsyjl, defaulting to 1500.
						final JzSyWarnInfo warnInfo = new JzSyWarnInfo(position,
								app.getServerConfig(true).getMessageAsInt("jzsyjl", 1500));
						
						String ts;
						String w = Samples.getWarning();
						Boolean isRed = false;
						// A non-empty sample warning is added to the prompt and forces red text;
						// server message 1 is appended in both forms.
						if (w != null && !"".equals(w)) {
							ts = String
									.format("见证送样位置：%s，偏离距离：%s米，%s，您确定要见证完成吗？%s",
											position.getAddress(), String.valueOf(position.getDistance()), w,
											app.getServerConfig(true).getMessage("1"));
							isRed = true;
						} else {
							ts = String
									.format("见证送样位置：%s，偏离距离：%s米，您确定要见证完成吗？%s",
											position.getAddress(), String.valueOf(position.getDistance()),
											app.getServerConfig(true).getMessage("1"));
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WitnessTakePhotoActivity.this);
						builder.setTitle("提示");
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(
								R.layout.activity_dialogview, null);

						TextView tv = (TextView) view
								.findViewById(R.id.MessageText);
						// Red when either the position warning or the sample warning applies.
						if(warnInfo.getWarnPosition() || isRed){
							tv.setTextColor(getResources().getColor(R.color.red));
						}else{
							tv.setTextColor(getResources().getColor(R.color.black));
						}
						tv.setText(ts);
						builder.setView(view);
						builder.setInverseBackgroundForced(false);
						builder.setCancelable(false);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Submits on a worker thread; its replies come back
										// through handler cases such as 0, 5 or 3.
										if (mDialog == null) {
											mDialog = new ProgressDialog(WitnessTakePhotoActivity.this);
										}
										mDialog.setTitle("提示");
										mDialog.setMessage("正在提交数据，请稍候...");
										mDialog.show();
										new Thread(
												new JzSampleCompletedThread(
														address,
														token,
														Samples.getSamples().getXMLText(),
														warnInfo, //传入位置信息
														handler)).start();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					}
				}
			} else if (v.getId() == R.id.bt_delete) {
				// Removes each listed record, its owner link and its image file, then reloads the
				// grid.
				for(ImageInfo image : getNoCheckedImages()){
					ImageInfoManager.delete(db, image.getGuid());
					ImageInfoManager.deleteImageInfoOwner(db, image.getGuid());
					//删除图片
					File file = new File(image.getImagePath());
					if (file.isFile() && file.exists()) {
						file.delete();
					}
				}
				getData();
			} else if (v.getId() == R.id.bt_resend) {
				// 重新发送未发送的图片，第一张发送完成后刷新列表
				UpLoadPictrueTask.IHandle h = new UpLoadPictrueTask.IHandle() {
							@Override
							public boolean doWork(ImageInfo imageInfo,
									boolean isOK) {
								getData();
								return false;
							}
						};
				// Each record gets its owner guid back before upload. Only the first upload
				// carries the reload callback, so the list refreshes once and not per image; an
				// empty list uploads nothing.
				ArrayList<ImageInfo> dataList = getNoCheckedImages();
				for(int i=0;i<dataList.size();i++){
					ImageInfo image = dataList.get(i);
					String ownerGuid = ImageInfoManager.selectOwnerGuid(db, image.getGuid());
					image.setDataGuid(ownerGuid);
					if(i==0){
						UploadImage(image, h);
					}else{
						UploadImage(image, null);
					}
				}
			}
		}
	}
}
