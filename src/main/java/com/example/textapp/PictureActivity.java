/*
 * Shows the photos taken for one witness sample in a grid, takes new ones with the camera, and
 * uploads the selected photos before the witness record is submitted. onCreate reads the sample
 * and the section point from the intent extras, starts position tracking and loads stored
 * thumbnails on a background thread. The shared Thumbnails list backs the grid adapter and is
 * changed by capture, delete and send. A capture goes CameraPhoto, then the camera app, then
 * onActivityResult, which shrinks the file, builds a Thumbnail from the current GPS fix, and then
 * uploads it, asks first, or stores it locally depending on network state. Uploads run in
 * savePictrueTask, which writes each result to the local image table and then offers either the
 * single-sample witness dialog or a batch witness; background threads report back through numbered
 * handler messages.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.AttachmentInfo;
import com.example.classes.CalDistanceResult;
import com.example.classes.MyFunction;
import com.example.classes.ResponseCode;
import com.example.classes.Thumbnail;
import com.example.classes.ThumbnailList;
import com.example.classes.UpdateStateRunnable;
import com.example.classes.Uploader;
import com.example.classes.UserInfo;
import com.example.classes.WitnessSample;
import com.example.classes.visitDataBases;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.JzQyWarnInfo;
import com.example.gps.Locator;
import com.example.gps.Position;
import com.example.gps.PositionManager;
import com.example.intf.ICalDistance;
import com.example.map.MapHelper;
import com.example.myThread.WitnessDataThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Besides handling clicks, the activity replaces the process-wide uncaught exception handler while
 * it lives and is passed to PositionManager as its ICalDistance callback.
 */
public class PictureActivity extends Activity implements
		View.OnClickListener, Thread.UncaughtExceptionHandler, ICalDistance {

	// 拍照请求码
	private final static int RESULT_CAPTURE_IMAGE = 67;
	/**
	 * Shared database singleton from the application context; the insert and update calls in
	 * SaveImageInfo go through it.
	 */
	private DataBase db;
	/**
	 * Readable handle that is also used for the delete statement in DeleteSampleDataInDB and is
	 * handed to visitDataBases for loading.
	 */
	private SQLiteDatabase dbr;

	private ImageButton imgbt_takePicture;
	private ImageButton back, imgbt_refresh;
	private Button btdelete, btsend, btselectAll;
	private GridView gvImage;
	/**
	 * Running capture counter: it is incremented once per accepted photo and stored as both the
	 * attachment index and its sequence.
	 */
	private int index;
	/**
	 * Value handed to the next select-all press. It flips after each press, so presses alternate
	 * between selecting all and clearing all.
	 */
	private boolean selectAll = true;
	/**
	 * Full path of the photo being processed in onActivityResult, under the Material folder of
	 * external storage.
	 */
	private String picturePath = "";

	private Bundle bd;
	/**
	 * True unless the extras set IsOnlySend. It hides the camera button, gates the refresh button,
	 * picks End or Batch after an upload, and picks dialog or toast in the witness result
	 * messages.
	 */
	private boolean fromTakePictrue = true;
	private WitnessSample witnessSample = new WitnessSample();
	/**
	 * Single list shared by the adapter, the capture flow, delete, send and select-all; after
	 * changing it, the code calls notifyDataSetChanged on the UI thread.
	 */
	private ThumbnailList Thumbnails = new ThumbnailList();
	private ThumbnailAdapter thumbnailAdapter = null;
	private MapHelper map = new MapHelper();
	private PositionManager positionManager;

	private String BaiduPoint; // 标段点坐标
	/**
	 * Name of the file the camera writes to. It is kept in the saved instance state so that the
	 * file can still be found if the activity is recreated while the camera app is open.
	 */
	private String PicName = "";

	public static int DISTANCE = 1500;

	private ProgressDialog mDialog;
	/**
	 * Cleared while an upload task runs, so the back button and the back key do not leave the
	 * screen mid-upload.
	 */
	private boolean canBack = true;

	private AppData ad;
	/**
	 * Number of checked thumbnails found by the last sendImage call, including those rejected for
	 * missing coordinates.
	 */
	private int sendItemCount;
	/**
	 * Text such as a formatted hour gap, filled in End and appended to the witness-success message
	 * in handler case 31; it stays empty if End never got that far.
	 */
	private String JzQyTimeTs = "";
	/**
	 * Handler that was installed before this activity. Exceptions are passed on to it, and
	 * onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target name after recreation, so onActivityResult looks at the same
		// path that CameraPhoto passed to the camera.
		if (savedInstanceState != null) PicName = savedInstanceState.getString("PicName");
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_camear_history);

		// bug跟踪
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// From here on, uncaught exceptions on any thread in the process reach uncaughtException
		// below.
		Thread.setDefaultUncaughtExceptionHandler(this);

		Log.i("PictureActivity", "PictureActivity->onCreate");

		// 初始化
		// 数据库
		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();
		index = 0;

		back = (ImageButton) findViewById(R.id.img_pictrueback);
		imgbt_takePicture = (ImageButton) findViewById(R.id.btnCamera);
		imgbt_refresh = (ImageButton) findViewById(R.id.btnRefresh);
		gvImage = (GridView) findViewById(R.id.grid_view);
		btsend = (Button) findViewById(R.id.btsend);
		btdelete = (Button) findViewById(R.id.btdelete);
		btselectAll = (Button) findViewById(R.id.btseleteAll);
		mDialog = new ProgressDialog(this);

		ad = (AppData) getApplication();

		// 获取参数
		Intent in = getIntent();
		bd = in.getExtras();
		// The extras are read without a null check, so this screen expects to be started with
		// them.
		BaiduPoint = bd.getString("BaiduPoint");

		// With no section point, the configured xmposts message is shown. The screen closes only
		// when xmstop is true; otherwise it carries on without distance checks.
		if (BaiduPoint == null || "".equals(BaiduPoint)) {
			Toast.makeText(getApplicationContext(),
					ad.getServerConfig(true).getMessage("xmposts"),
					Toast.LENGTH_LONG).show();

			if (ad.getServerConfig(true).getMessageAsBool("xmstop", false)) {
				finish();
				return;
			}
		}
		// The configured pointCount defaults to 16. The activity itself is passed in as the
		// distance calculator.
		positionManager = new PositionManager(getApplicationContext(), ad
				.getServerConfig(true).getMessageAsInt("pointCount", 16), this);

		// Position sampling interval from the configuration, 5000 by default.
		positionManager.start(ad.getServerConfig(true).getMessageAsInt(
				"frequency", 5000), null);

		// IsOnlySend true means this screen only sends photos that are already stored, so the
		// camera is hidden below.
		fromTakePictrue = !bd.getBoolean("IsOnlySend", false);
		witnessSample.setGuid(bd.getString(
				"MaterialID", ""));

		witnessSample.setName(bd
				.getString("uniqueName", ""));
		witnessSample.setMaterialType(bd
				.getString("sampleType", ""));
		witnessSample.setProjectId(bd.getString(
				"projectId", ""));
		witnessSample.setSampleData(bd.getString(
				"sampleData", ""));
		witnessSample.setWitnessType(bd.getInt(
				"witnessType", 1));
		witnessSample.setWork(bd.getString(
				"workName", ""));
		witnessSample.setMaterialType(bd.getString(
				"materialType", ""));

		thumbnailAdapter = new ThumbnailAdapter(Thumbnails);
		gvImage.setAdapter(thumbnailAdapter);

		if (!fromTakePictrue) {
			imgbt_takePicture.setVisibility(View.GONE);
		}

		// 添加事件
		back.setOnClickListener(this);
		imgbt_takePicture.setOnClickListener(this);
		imgbt_refresh.setOnClickListener(this);
		btsend.setOnClickListener(this);
		btdelete.setOnClickListener(this);
		btselectAll.setOnClickListener(this);

		mDialog.setTitle("加载图片");
		mDialog.setMessage("正在加载本地图片，请稍候...");
		// This dialog is closed by handler case 0, which also refreshes the grid.
		mDialog.show();
		visitDataBases vdb = new visitDataBases(
				PictureActivity.this, db, dbr, BaiduPoint,
				ad.getLoginUser(), fromTakePictrue, witnessSample.getGuid(),
				map, Thumbnails, handler);
		// Loading runs off the main thread; it fills the shared Thumbnails list and reports
		// through handler.
		Thread getData = new Thread(vdb);
		getData.start();
	}

	/**
	 * 删除数据库样品信息
	 * 
	 * @param guid 样品Guid
	 */
	private void DeleteSampleDataInDB(String guid) {
		try {
			// The guid is bound as a parameter. Any exception below is caught and dropped, so a
			// failed delete does not stop the handler case that calls it.
			String sql = "delete from WitnessSample where Guid=?";
			dbr.execSQL(sql, new Object[] { guid });
		} catch (Exception e) {
		}
	}

	/**
	 * 缩略图GridView适配器
	 * 
	 */
	class ThumbnailAdapter extends BaseAdapter {

		/**
		 * The same list object as the activity's Thumbnails, so changes made elsewhere show up
		 * after notifyDataSetChanged.
		 */
		private ThumbnailList MyDatas;

		public ThumbnailAdapter(ThumbnailList datas) {
			this.MyDatas = datas;
		}

		@Override
		public int getCount() {
			return MyDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return MyDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when no recycled view is offered; otherwise the holder
			// stored as its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureActivity.this)
						.inflate(R.layout.picture_item, null);
				holder = new ViewHolder();
				holder.Image = (ImageView) convertView
						.findViewById(R.id.Image_item);
				holder.UniqueName = (TextView) convertView
						.findViewById(R.id.tv_Workname);
				holder.IsCheck = (CheckBox) convertView
						.findViewById(R.id.cb_Item);
				holder.State = (TextView) convertView
						.findViewById(R.id.tv_sendstate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Thumbnail data = MyDatas.get(position);

			holder.UniqueName.setText(data.getUniqueName());
			holder.IsCheck.setChecked(data.getIsCheck());
			holder.State.setText(data.getState());
			holder.Image.setImageBitmap(data.getImage());
			// The Thumbnail is stored on the image view so the click listener, which is attached
			// again on every bind, toggles the current item and not the one first bound to this
			// recycled view.
			holder.Image.setTag(data);

			holder.Image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Thumbnail d = (Thumbnail) v.getTag();
					// Images already sent cannot be checked, so they are left out of later send
					// and delete selections.
					if (!d.getIsSend()) {
						if (d.getIsCheck()) {
							d.setIsCheck(false);
						} else {
							d.setIsCheck(true);
						}
						thumbnailAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Child views of one grid cell, kept as the cell's tag to avoid repeated findViewById calls.
	 */
	class ViewHolder {

		ImageView Image;
		TextView UniqueName;
		CheckBox IsCheck;
		ProgressBar progressBar;
		TextView State;
	}

	/**
	 * 发送图片异步线程
	 * 
	 */
	class savePictrueTask extends AsyncTask<String, Integer, ResponseCode> {

		/**
		 * Thumbnails to upload in this run: the checked, located ones from sendImage, or the one
		 * photo just taken.
		 */
		private ThumbnailList Images;
		private Context MyContext;
		private UserInfo MyUser;
		private ThumbnailAdapter MyAdapter;
		/**
		 * True when started from the send button, false when started right after a capture;
		 * Uploader receives the negated value.
		 */
		private boolean buttonSend = false;
		/**
		 * Copy of the activity flag at creation. It selects End for the capture flow or Batch for
		 * the send-only flow.
		 */
		private boolean fromTakePictrue;

		private ProgressDialog dg = null;

		public savePictrueTask(Context context, ThumbnailAdapter adapter,
				UserInfo user, ThumbnailList images, boolean sendType,
				boolean takePictrue) {
			Images = images;
			buttonSend = sendType;
			MyContext = context;
			MyUser = user;
			MyAdapter = adapter;// 图片适配器
			fromTakePictrue = takePictrue;
		}

		@Override
		protected void onPreExecute() {
			// Each task creates its own dialog, reset to zero progress before it is shown.
			if (dg == null) {
				dg = new ProgressDialog(MyContext);

			}
			dg.setMessage("正在发送...");
			dg.setIndeterminate(false);
			// 设置为横向进度条
			dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dg.setProgress(0);
			// 点击对话框外部不取消
			dg.setCanceledOnTouchOutside(false);
			if (!dg.isShowing()) {
				dg.show();
			}
			// Set back to true in onPostExecute, after the dialog is dismissed.
			canBack = false;
		}

		@Override
		protected ResponseCode doInBackground(String... params) {

			// Token comes from the logged-in user's code, or from the stored user if that is null
			// or empty. Picture and service addresses fall back to the stored configuration the
			// same way.
			String myToken = PictureActivity.this.ad.getLoginUser().getCode();
			if (myToken == null || "".equals(myToken)) {
				myToken = UserReader
						.Instance(PictureActivity.this.getApplicationContext())
						.getUser().getToken();
			}

			String myPicAddress = PictureActivity.this.ad.getPictrueAddress();
			if (myPicAddress == null || "".equals(myPicAddress)) {
				myPicAddress = ConfigInfoReader
						.Instance(PictureActivity.this.getApplicationContext())
						.getConfig().getPicAddress();
			}

			String myAddress = PictureActivity.this.ad.getAddress();
			if (myAddress == null || "".equals(myAddress)) {
				myAddress = ConfigInfoReader
						.Instance(PictureActivity.this.getApplicationContext())
						.getConfig().getAddress();
			}

			// The negated buttonSend tells the uploader whether this upload follows a capture.
			Uploader uploader = new Uploader(myToken,
					getApplicationContext(), MyUser, !buttonSend, myPicAddress);

			// Progress reported by the uploader goes to the same dialog as the per-image progress
			// below.
			uploader.AddProgressListener(new Uploader.ProgressListener() {
				@Override
				public void progressEvent(int progress) {
					publishProgress(progress);
				}
			});

			int i = 0;
			// Images are uploaded one at a time on this background thread. A failure marks only
			// that image and the loop moves on.
			for (Thumbnail image : Images.GetDats()) {
				ResponseCode rc = uploader.upload(image.getAttach());
				if (rc.getSuccess()) {
					image.getAttach().setStatus(1);
					// 是否已发送
					image.setIsSend(true);
					// 是否选中
					image.setIsCheck(false);
					// 状态文本
					image.setState("发送成功");
					// Writes status 1 to the local image table: an insert the first time, an
					// update if the row already exists.
					SaveImageInfo(image.getAttach(), 1);

					Log.i("更新状态", image.getAttach().getGuid());
					// After each successful upload, the sample that owns the image gets a state
					// update using the same token and service address.
					UpdateStateRunnable run = new UpdateStateRunnable(myToken,
							myAddress, image.getAttach().getSampleGuid(), null);
					run.execute();
				} else {
					image.getAttach().setStatus(0);
					image.setIsSend(false);
					image.setState("发送失败");
					SaveImageInfo(image.getAttach(), 0);
				}
				i++;
				// Overall percentage after each image, e.g. the 1st of 3 gives 1/3*100 = 33, cast
				// down from 33.33.
				int progress = (int) ((float) i / Images.size() * 100);
				publishProgress(progress);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dg.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(ResponseCode result) {
			super.onPostExecute(result);
			// Flags and state texts were changed on the worker thread; the grid is refreshed here
			// on the UI thread.
			MyAdapter.notifyDataSetChanged();
			dg.dismiss();

			if (fromTakePictrue) {
				End();
			} else {
				Batch();
			}

			canBack = true;
		}

		private void End() {
			// Sampling time from the extras, compared with now by JzQyWarnInfo.
			String time = PictureActivity.this.bd.getString("time");
			Log.i("Time", time);

			Position position;
			// With a section point, the nearest tracked position is used, and its distance was
			// filled by setDistance. Without one, the current GPS fix is used and no distance is
			// set.
			if (BaiduPoint != null && !"".equals(BaiduPoint)) {
				position = positionManager.getNearest();
				if (position == null) {
					Toast.makeText(PictureActivity.this.getApplicationContext(),
							"获取定位数据失败！", Toast.LENGTH_LONG).show();

					return;
				}
			} else {
				// Without GPS data, or if the fix cannot be parsed, a toast or log entry is
				// produced and no witness dialog is shown.
				GpsData gpsData = Locator.instance(
						PictureActivity.this.getApplicationContext()).getData();
				try {
					if (!gpsData.hasGPSData()) {
						Toast.makeText(
								PictureActivity.this.getApplicationContext(),
								"获取定位数据失败！", Toast.LENGTH_LONG).show();

						return;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					return;
				}
				position = new Position();
				position.setLatitude(gpsData.getLatitude());
				position.setLongitude(gpsData.getLongitude());
			}

			// Distance limit jzqyjl, 1500 by default, and time limit jzqysj, 24 by default, both
			// from the server configuration, decide the warning state.
			JzQyWarnInfo warnInfo = new JzQyWarnInfo(position, time,
					PictureActivity.this.ad.getServerConfig(true)
							.getMessageAsInt("jzqyjl", 1500), PictureActivity.this.ad
							.getServerConfig(true).getMessageAsInt("jzqysj",
									24));
			// 判断时间
			if (warnInfo.getTimeSpan().deltaF < 0) {
				// A negative gap means the witness time is earlier than the sampling time, so no
				// dialog is offered.
				Toast.makeText(getApplicationContext(), "见证取样时间不能小于取样时间",
						Toast.LENGTH_LONG).show();
			} else {
				// Gap in hours with two decimals, e.g. 3.456 becomes "3.46".
				PictureActivity.this.JzQyTimeTs = "距取样时间："
						+ String.format("%.2f", warnInfo.getTimeSpan().deltaF)
						+ "小时";

				// 是否记录位置数据
				String ts;

				if (BaiduPoint != null && !"".equals(BaiduPoint)) {
					// 显示偏离距离
					ts = "见证取样位置：" + position.getAddress() + "，偏离距离："
							+ String.valueOf(position.getDistance()) + "米";

					// Adds the configured message with key "1" after the location and distance
					// text.
					ts = String.format(
							"%s。%s",
							ts,
							PictureActivity.this.ad.getServerConfig(true)
									.getMessage("1"));
				} else {
					// Without a section point and with xmstop set, the flow stops here without any
					// dialog.
					if (PictureActivity.this.ad.getServerConfig(true)
							.getMessageAsBool("xmstop", false)) {
						return;
					}
					ts = PictureActivity.this.ad.getServerConfig(true)
							.getMessage("xmposts");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PictureActivity.this);
				builder.setTitle("提示");
				View view = PictureActivity.this.getLayoutInflater().inflate(
						R.layout.activity_dialogview, null);

				// 是否超过偏移量
				TextView tv = (TextView) view.findViewById(R.id.MessageText);
				// The message turns red when JzQyWarnInfo flags the position.
				if (warnInfo.getWarnPosition()) {
					tv.setTextColor(PictureActivity.this.getResources().getColor(
							R.color.red));
				} else {
					tv.setTextColor(PictureActivity.this.getResources().getColor(
							R.color.black));
				}

				tv.setText(ts);

				builder.setView(view);
				builder.setInverseBackgroundForced(false);

				// Back returns to WitnessTabActivity with the original extras; the neutral button
				// takes another photo; the positive button submits the witness.
				builder.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.putExtras(bd);
								intent.setClass(PictureActivity.this,
										WitnessTabActivity.class);
								startActivity(intent);
								PictureActivity.this.overridePendingTransition(
										R.drawable.left_in,
										R.drawable.right_out);
								finish();
							}
						});
				builder.setNeutralButton("再拍一张",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CameraPhoto();
							}
						});

				builder.setPositiveButton("完成见证",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDialog = new ProgressDialog(
										PictureActivity.this);
								mDialog.setTitle("见证");
								mDialog.setMessage("正在提交见证数据，请稍候...");
								mDialog.show();

								// Submission runs on its own thread and reports the result through
								// handler, whose cases 31 and 32 handle the single-sample witness
								// outcome.
								Thread saveData = new Thread(
										new WitnessDataThread(
												witnessSample.getGuid(),
												witnessSample.getName(), 
												ad.getAddress(),ad.getLoginUser().getCode(),
												warnInfo, handler));
								saveData.start();
							}
						});
				builder.show();
			}
		}

		private void Batch() {
			// An empty guid list is taken to mean that no image produced a sample to witness, and
			// the user is asked to send again later.
			if ("".equals(Images.getSampleGuids())) {
				Toast.makeText(getApplicationContext(), "图片发送失败，请稍后重新发送！",
						Toast.LENGTH_LONG).show();
				return;
			}
			new AlertDialog.Builder(PictureActivity.this).setTitle("提示")
					.setMessage("图片发送成功，是否要见证已发送图片所属的所有样品？")
					.setPositiveButton("批量见证", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The guids are read again at click time from the same list the task
							// uploaded.
							String guids = Images.getSampleGuids();
							mDialog = new ProgressDialog(PictureActivity.this);
							mDialog.setTitle("见证");
							mDialog.setMessage("正在进行批量见证，请稍候...");
							mDialog.show();

							Thread BatchWitness = new Thread(
									new BatchWitnessThread(guids));
							BatchWitness.start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * handler 消息提示
	 */
	Handler handler = new Handler() {
		// The handler is created together with the activity on the main thread, so these cases run
		// on the UI thread even when posted from worker threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends the local image load started in onCreate or by the refresh button.
			case 0:
				mDialog.cancel();
				thumbnailAdapter.notifyDataSetChanged();
				break;
			// Codes 11 and 12 come from BatchWitnessThread: success, or failure carrying the error
			// text from its result.
			case 11:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "批量见证成功！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 12:
				mDialog.cancel();
				String error12 = msg.getData().getString("error");
				Toast.makeText(getApplicationContext(),
						"批量见证失败！" + error12, Toast.LENGTH_SHORT).show();
				break;
			// This case only shows a toast and leaves any open progress dialog as it is.
			case 21:
				String error21 = msg.getData().getString("error");
				Toast.makeText(getApplicationContext(),
						"修改样品状态失败！" + error21, Toast.LENGTH_SHORT).show();
				break;
			// Successful witness: marks the sample as sent, removes its local sample row, then
			// either confirms in a modal dialog in send-only mode or shows a toast and returns to
			// WitnessTabActivity.
			case 31:
				mDialog.cancel();
				witnessSample.setIsSended(true);
				Bundle bundle1 = msg.getData();
				String uniqueName = bundle1.getString("uniqueName");
				String guid = bundle1.getString("guid");

				// The guid comes from the message, not from witnessSample.
				DeleteSampleDataInDB(guid);

				if (!fromTakePictrue) {
					new AlertDialog.Builder(PictureActivity.this)
							.setTitle("提示")
							.setMessage(
									"样品“" + uniqueName + "”见证成功"
											+ PictureActivity.this.JzQyTimeTs)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mDialog.dismiss();
										}
									}).setCancelable(false).show();

				} else {
					Toast.makeText(getApplicationContext(),
							"样品“" + uniqueName + "”见证已完成！"
									+ PictureActivity.this.JzQyTimeTs,
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent();
					intent.putExtras(bd);
					intent.setClass(PictureActivity.this,
							WitnessTabActivity.class);
					startActivity(intent);
					PictureActivity.this.overridePendingTransition(
							R.drawable.left_in, R.drawable.right_out);
					finish();
				}
				break;
			// Failed witness: the dialog stays cancellable only in the send-only flow; the capture
			// flow just shows a toast and stays on this screen.
			case 32:
				mDialog.cancel();
				Bundle bundle2 = msg.getData();
				String un = bundle2.getString("uniqueName");
				String error = bundle2.getString("error");

				if (!fromTakePictrue) {
					new AlertDialog.Builder(PictureActivity.this)
							.setTitle("提示")
							.setMessage("样品“" + un + "”见证失败！" + error)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mDialog.dismiss();
										}
									}).setCancelable(false).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"样品“" + un + "”见证失败！" + error, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		}
	};

	private void sendImage() {
		if (Thumbnails.size() != 0) {
			// Local 1-based position among checked items, used in the warning text; it hides the
			// capture counter field.
			int index = 0;
			int errorCount = 0;
			String s = "";
			sendItemCount = 0;

			ThumbnailList imagesList = new ThumbnailList();

			for (Thumbnail image : Thumbnails.GetDats()) {
				if (image.getIsCheck()) {
					// 统计选中数
					sendItemCount = sendItemCount + 1;
					index++;
					// A checked image with latitude or longitude below 1 is held back. E.g. if
					// three are checked and the second has latitude 0, then s="2、", errorCount=1,
					// and two go to imagesList.
					if (image.getAttach().getLatitude() < 1
							|| image.getAttach().getLongitude() < 1) {
						s += String.valueOf(index) + "、";
						errorCount++;
					} else {
						imagesList.GetDats().add(image);
					}
				}
			}
			// Nothing checked: stop. All checked lacking coordinates: stop. Otherwise the located
			// ones go ahead after a warning.
			if (sendItemCount == 0) {
				Toast.makeText(getApplicationContext(), "请至少选中一张图片！",
						Toast.LENGTH_LONG).show();

				return;
			} else if (sendItemCount == errorCount) {
				Toast.makeText(getApplicationContext(), "所有待上传照片都没有经纬度，不能上传",
						Toast.LENGTH_LONG).show();

				return;
			} else {
				if (!"".equals(s)) {
					// Drops the trailing separator, so "2、5、" becomes "2、5" in the toast.
					s = s.substring(0, s.length() - 1);

					Toast.makeText(getApplicationContext(),
							"第" + s + "张图片，获取定位数据失败，不能上传",
							Toast.LENGTH_SHORT).show();
				}
			}

			new AlertDialog.Builder(PictureActivity.this).setTitle("提示")
					.setMessage("确定要发送选中的图片吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends only the located subset; buttonSend is true because this path
							// starts from the send button.
							savePictrueTask spt = new savePictrueTask(
									PictureActivity.this, thumbnailAdapter,
									ad.getLoginUser(), imagesList, true,
									fromTakePictrue);
							spt.execute();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return;
		} else {
			Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_LONG)
					.show();
			return;
		}
	}

	// 删除照片
	private void deleteImage() {
		// The confirmation below removes every checked item, including ones already sent.
		if (Thumbnails.size() == 0) {
			Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_SHORT)
					.show();
		} else {
			final ArrayList<Boolean> list = new ArrayList<Boolean>();
			new AlertDialog.Builder(PictureActivity.this).setTitle("提示")
					.setMessage("确定要删除选中的图片吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Walking from the end keeps the indexes of unvisited items valid
							// while items are deleted by index.
							for (int i = Thumbnails.size() - 1; i >= 0; i--) {
								Thumbnail t = Thumbnails.get(i);
								if (t.getIsCheck()) {
									// The bitmap is recycled before removal to free its memory at
									// once. Items with no bitmap are still removed.
									if (t.getImage() != null
											&& !t.getImage().isRecycled()) {
										t.getImage().recycle();
									}
									Thumbnails.delete(i);

									// The photo file on disk is deleted too; the local image table
									// is not touched here.
									File f = new File(t.getAttach()
											.getFileName());
									if (f.exists() && f.isFile()) {
										f.delete();
									}
								}
							}
							System.gc();

							thumbnailAdapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "删除完成！",
									Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * In the capture flow, goes to WitnessTabActivity with the original extras and a slide
	 * animation; in the send-only flow, simply finishes.
	 */
	private void ResponseBcak() {
		if (fromTakePictrue) {
			Intent intent = new Intent();
			intent.putExtras(bd);
			intent.setClass(PictureActivity.this, WitnessTabActivity.class);
			startActivity(intent);
			finish();

			overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
		} else {
			finish();
		}
	}

	/**
	 * 按退回键处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 响应键盘按下弹起的方法
		// Only the first, non-repeated back press is acted on, and only while no upload runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {// 返回键
			if (canBack) {
				ResponseBcak();
			}
		}
		// Returns true for every key, so all key presses are consumed here and none reach the
		// default handling.
		return true;
	}

	/**
	 * 释放资源：位图、定位
	 */
	protected void onDestroy() {
		// Frees the thumbnail bitmaps and stops position tracking before the activity goes away.
		Thumbnails.recycleThumbnail();

		if (positionManager != null) {
			positionManager.destroy();
		}

		// The previous handler is restored only if this activity is still the installed one, so a
		// handler set later is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}

		System.gc();

		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		// Back is ignored while an upload is running, the same rule as the back key.
		if (v.getId() == R.id.img_pictrueback) {// 返回
			if (canBack) {
				ResponseBcak();
			}
		} else if (v.getId() == R.id.btnCamera) {// 拍照
			CameraPhoto();
		} else if (v.getId() == R.id.btnRefresh) {
			// 实时读取本地图片数据
			if (!fromTakePictrue) {
				// Reload is offered only in send-only mode and follows the same section-point
				// rules and background load as onCreate.
				if (BaiduPoint == null || "".equals(BaiduPoint)) {
					Toast.makeText(getApplicationContext(),
							ad.getServerConfig(true).getMessage("xmposts"),
							Toast.LENGTH_LONG).show();

					if (ad.getServerConfig(true).getMessageAsBool("xmstop",
							false)) {
						return;
					}
				}
				mDialog.setTitle("加载图片");
				mDialog.setMessage("正在加载本地图片，请稍候...");
				mDialog.show();
				visitDataBases vdb = new visitDataBases(
						PictureActivity.this, db, dbr, BaiduPoint,
						ad.getLoginUser(), fromTakePictrue,
						witnessSample.getGuid(), map, Thumbnails, handler);
				Thread getData = new Thread(vdb);
				getData.start();
			}
		} else if (v.getId() == R.id.btdelete) {// 删除
			deleteImage();
		} else if (v.getId() == R.id.btsend) {// 发送
			// State 1 sends right away; state 2 warns that mobile data will be used and asks
			// first; any other value reports no network.
			int networkState = UtilTool.getNetworkState(this);
			switch (networkState) {
			case 1:
				sendImage();
				break;
			case 2:
				new AlertDialog.Builder(PictureActivity.this)
						.setTitle("提示")
						.setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？")
						.setPositiveButton("确定发送", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								sendImage();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			default:
				Toast.makeText(getApplicationContext(), "没有网络，请检查设置！",
						Toast.LENGTH_SHORT).show();
				break;

			}
		} else if (v.getId() == R.id.btseleteAll) {// 全选
			// With an empty list, select-all does nothing and the toggle does not flip.
			if (Thumbnails.size() <= 0) {
				return;
			}
			// Sets the checked flag on the list's items to selectAll.
			Thumbnails.selectAll(selectAll);

			if (thumbnailAdapter.getCount() > 0) {
				thumbnailAdapter.notifyDataSetChanged();
			}

			// Flips for the next press, so the button toggles between select all and clear all.
			selectAll = selectAll ? false : true;
		} 
	}

	/**
	 * Checks for a GPS fix and the section-point rules, then starts the camera app writing to a
	 * new file under Material.
	 */
	private void CameraPhoto() {
		// 判断是否GPS定位数据
		GpsData gpsData = Locator.instance(PictureActivity.this.getApplicationContext()).getData();
		try {
			// No photo is allowed without a fix, because the attachment's coordinates come from
			// this fix.
			if (!gpsData.hasGPSData()) {
				Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！",
						Toast.LENGTH_LONG).show();
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
			return;
		}

		// 判断是否要记录偏移距离
		if (BaiduPoint == null || "".equals(BaiduPoint)) {
			Toast.makeText(getApplicationContext(),
					ad.getServerConfig(true).getMessage("xmposts"),
					Toast.LENGTH_LONG).show();

			if (ad.getServerConfig(true).getMessageAsBool("xmstop", false)) {
				return;
			}
		}

		// The name is stored before launching, so onActivityResult, or a recreated activity, can
		// build the same path.
		PicName = "M_" + MyFunction.getPictrueFileName();
		File photofile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Material");
		// Creates the Material folder on external storage if it is missing or is not a directory.
		if (!photofile.exists() || !photofile.isDirectory()) {
			photofile.mkdirs();
		}

		try {
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File filename = new File(photofile + File.separator + PicName);
			Uri uri1 = Uri.fromFile(filename);

			// The camera writes the full image to this file URI instead of returning it in the
			// result intent.
			in.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
			startActivityForResult(in, RESULT_CAPTURE_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "启动相机失败！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the pending camera file name so onCreate can restore it.
		outState.putString("PicName", PicName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 是否拍照
		if (resultCode == RESULT_OK) {
			// Only a successful result for this request code is processed; a cancelled capture
			// adds nothing.
			if (requestCode == RESULT_CAPTURE_IMAGE) {
				// 判断是否GPS定位数据
				GpsData gpsData = Locator.instance(PictureActivity.this.getApplicationContext()).getData();
				try {
					// GPS and section-point checks run again, because the fix read here supplies
					// the photo's coordinates and position fields.
					if (!gpsData.hasGPSData()) {
						Toast.makeText(getApplicationContext(),
								"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
						
						return;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					
					return;
				}

				// 判断是否要记录偏移距离
				if (BaiduPoint == null || "".equals(BaiduPoint)) {
					Toast.makeText(getApplicationContext(),
							ad.getServerConfig(true).getMessage("xmposts"),
							Toast.LENGTH_LONG).show();

					if (ad.getServerConfig(true).getMessageAsBool("xmstop",
							false)) {
						return;
					}
				}

				// Counted only after the checks pass, so rejected captures do not use an index.
				index++;

				// 拍照回调处理
			
				if (PicName == null) {
					PicName = "M_" + MyFunction.getPictrueFileName();
				}
				// Same location that CameraPhoto passed to the camera.
				picturePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Material/" + PicName;

				Bitmap btmp;
				try {
					FileOutputStream out = null;

					// The image is reduced and written back over the same file as JPEG at quality
					// 80, so the stored and uploaded file is the reduced one.
					btmp = UtilTool.compressImageFromFile(picturePath);
					if (btmp != null) {
						try {
							out = new FileOutputStream(new File(picturePath));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					// If the file could not be opened, the original stays as it is, but a
					// thumbnail is still made from it below.
					if (out != null) {
						btmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The grid thumbnail is a 150x150 crop decoded from the file on disk. If
					// decoding failed earlier, btmp stays null and the item has no image.
					if (btmp != null) {
						btmp = ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeFile(picturePath), 150, 150);
					}

				} catch (OutOfMemoryError e) {
					// An out-of-memory error drops this capture: no Thumbnail is added and nothing
					// is saved.
					Toast.makeText(
							getApplicationContext(),
							"图片太大或内存不够，已放弃处理！如反复出现此提示请重启程序。",
							Toast.LENGTH_LONG).show();

					return;
				}

				// Capture time in local time, e.g. "2020-01-31 14:05:09", stored as the photo
				// date.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String photoDate = formatter.format(curDate);

				// The attachment gets a random UUID as its id, and the capture counter as both its
				// index and its sequence.
				final Thumbnail t = new Thumbnail();
				t.setImage(btmp);
				t.setIsCheck(false);
				t.setUniqueName(witnessSample.getName());
				t.getAttach().setId(UUID.randomUUID().toString());
				t.getAttach().setSampleGuid(witnessSample.getGuid());
				t.getAttach().setSampleWorkPart(witnessSample.getName());
				t.getAttach().setIndex(index);
				t.getAttach().setFileName(picturePath);
				t.getAttach().setPhotoDate(photoDate);

				// 经纬度取自定位数据
				t.getAttach().setLatitude(gpsData.getLatitude());
				t.getAttach().setLongitude(gpsData.getLongitude());

				// Coordinates come from the fix checked above. sendImage later rejects images
				// whose latitude or longitude is below 1.
				t.getAttach().setGType(gpsData.getProvider());
				t.getAttach().setMaterialType(witnessSample.getMaterialType());
				// 设置地址、时间
				t.getAttach().setPosAddress(gpsData.getAddress());
				t.getAttach().setPosTime(gpsData.getTime());
				t.getAttach().setSequence(index);
				// Unsaved, so the first SaveImageInfo call for this attachment inserts a row
				// rather than updating.
				t.getAttach().setSaved(false);
				t.setState("未发送");

				// Added before any upload so the grid shows it at once, in the unsent state.
				Thumbnails.GetDats().add(t);
				// 判断网络连接发送
				switch (UtilTool.getNetworkState(this)) {
				// Uploads only the new photo, with buttonSend false, so End follows when
				// fromTakePictrue is true.
				case 1:
					final ThumbnailList imagesList = new ThumbnailList();
					imagesList.GetDats().add(t);
					savePictrueTask spt = new savePictrueTask(
							PictureActivity.this, thumbnailAdapter,
							ad.getLoginUser(), imagesList, false,
							fromTakePictrue);
					spt.execute();
					break;
				// Asks before using mobile data. Declining stores the photo locally as unsent.
				case 2:
					String ts = "当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？";
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.activity_dialogview, null);

					TextView tv = (TextView) view.findViewById(R.id.MessageText);
					tv.setText(ts);

					AlertDialog.Builder builder = new AlertDialog.Builder(PictureActivity.this);
					builder.setTitle("提示");
					builder.setView(view);
					builder.setInverseBackgroundForced(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							ThumbnailList imagesList = new ThumbnailList();
							imagesList.GetDats().add(t);
							savePictrueTask spt = new savePictrueTask(PictureActivity.this,thumbnailAdapter, ad.getLoginUser(),
									imagesList, false,fromTakePictrue);
							spt.execute();
						}
					});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();

									// 保存
									SaveImageInfo(t.getAttach(), 0);
									thumbnailAdapter.notifyDataSetChanged();
								}
							}).setCancelable(false).show();
					break;
				// With no network, the photo is stored locally with state 0 for a later send.
				default:
					// 保存
					SaveImageInfo(t.getAttach(), 0);
					thumbnailAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(),
							"没有网络，图片已保存在本地，请稍后发送！", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	}

	/**
	 * Copies attachment fields into a new local image row. The taker is the current login user,
	 * the sequence is the attachment index, and state is the send flag.
	 */
	private ImageInfo Create(AttachmentInfo data, int state) {
		ImageInfo attinfo = new ImageInfo();
		attinfo.setGuid(data.getId());
		attinfo.setTakePerson(ad.getLoginUser().getUserName());
		attinfo.setMaterialGuiD(data.getSampleGuid());
		attinfo.setWork(data.getSampleWorkPart());
		attinfo.setImagePath(data.getFileName());
		attinfo.setIsSend(state);
		attinfo.setLatitude(data.getLatitude());
		attinfo.setLongitude(data.getLongitude());
		attinfo.setTakeTime(data.getPhotoDate());
		attinfo.setSequence(data.getIndex());
		attinfo.setMaterialType(data.getMaterialType());

		// 设置定位数据
		attinfo.setPosAddress(data.getPosAddress());
		attinfo.setPosTime(data.getPosTime());

		return attinfo;
	}

	/**
	 * Inserts on the first call for an attachment and updates only the send flag afterwards. E.g.
	 * capture with no network inserts 0; a later successful upload updates the same id to 1.
	 */
	private void SaveImageInfo(AttachmentInfo atacinfo, int state) {
		if (atacinfo.getSaved()) {
			ImageInfoManager.updateIsSend(db, atacinfo.getId(), state);
		} else {
			ImageInfo imgInfo = Create(atacinfo, state);
			ImageInfoManager.insert(db, imgInfo);
		}

		// Marks the attachment so later calls update its existing row.
		atacinfo.setSaved(true);
	}

	// 线程异常处理
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Uncaught exceptions from any thread are logged here and passed on to the previous handler.
		Log.i("uncaughtException->PictureActivity", ex.toString());
		// Chaining keeps the platform's normal crash handling after the log entry; with no
		// previous handler the exception stops here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	@Override
	public boolean setDistance(Position p) {
		// Without a section point, p is left unchanged and false is returned. Otherwise p gets the
		// minimum distance to the section point, and the result reports whether that calculation
		// succeeded.
		Boolean result = false;
		if (BaiduPoint != null && !"".equals(BaiduPoint)) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map,
					p.getLongitude(), p.getLatitude(), BaiduPoint);
			result = cal.isOk();
			p.setDistance(cal.getDistance());
		}

		return result;
	}

	/**
	 * Sends the batch witness for a guid list off the UI thread and posts code 11 or 12 to
	 * handler.
	 */
	class BatchWitnessThread implements Runnable {

		String sampleIds;

		public BatchWitnessThread(String s) {
			this.sampleIds = s;
		}

		@Override
		public void run() {
			// The first element is compared with the text "true"; any other value is a failure,
			// and the second element is then sent as the error text.
			String[] rst = MyFunction.BatchWitness(
					ad.getAddress(), ad.getLoginUser().getCode(), sampleIds);

			// Obtained from handler so the message is delivered to handleMessage on the main
			// thread.
			android.os.Message msg = handler.obtainMessage();
			if ("true".equals(rst[0])) {
				msg.what = 11;
			} else {
				Bundle bd = new Bundle();
				bd.putString("error", rst[1]);
				msg.setData(bd);
				msg.what = 12;
			}
			handler.sendMessage(msg);
		}
	}
}
