/*
 * Shows the photos stored for one location as a grid, lets the user take more, select and upload
 * them, and submit a pass/fail conclusion for the location. onCreate starts a worker thread that
 * reads ImageInfo rows into two parallel lists, picList for the grid and imglist for upload
 * metadata, and a main-thread Handler builds the adapter when the worker posts message 0. Uploads
 * run as savePictrueTask instances, whose onPostExecute updates both lists, the grid and the
 * ImageInfo table through SaveImageInfo. Shared fields count the finished uploads of a batch and
 * block the back key until they end. The conclusion goes out on a separate thread as an HTTP GET,
 * and its result returns to the same Handler as message 1.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.example.classes.Location;
import com.example.classes.MyFunction;
import com.example.classes.ResponseCode;
import com.example.classes.Uploader;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocationPictrueListActivity extends Activity {

	/**
	 * Multipart delimiter sent in the Content-Type header; the closing delimiter of the body is
	 * built as PREFIX + BOUNDARY + PREFIX.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String CHARSET = "utf-8";
	private static final String CONTENTTYPE = "application/octet-stream";
	private static final String LINEEND = "\r\n";
	private static final String MUTIPART_FORMDATA = "multipart/form-data";
	private static final String PREFIX = "--";
	private Bundle bd;
	private Location loc;
	private DataBase db;
	private SQLiteDatabase dbr;
	/**
	 * Grid rows keyed image, isCheck, uniqueName and state. The last entry is the take-photo tile,
	 * whose image and isCheck hold a drawable id Integer instead of a Bitmap and a Boolean, so
	 * loops over photos stop at size()-1. Photo entry i matches imglist entry i.
	 */
	private List<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Upload and database metadata, index-aligned with the photo entries of picList, so it holds
	 * one element fewer than picList.
	 */
	private List<AttachmentInfo> imglist = new ArrayList<AttachmentInfo>();
	private int textSize = 20;
	private ProgressDialog mDialog;	
	private SimpleAdapter simpleAdapter;
	private GridView gvImage;
	private int screenWidth;
	private int screenHeight;
	private int listheight = 120;
	private RadioGroup r_Conculsion;
	private RadioButton fit;
	private RadioButton defit;
	private CheckBox checkall;
	private ImageButton back;
	private ImageButton sendpic;
	private Button submit;
	private Button takePictrue;
	private Button cancel;
	private Button send;
	private Button selectall;
	private AppData ad;
	private TextView headTitle;
	private String address="";
	private String token;
	/**
	 * Empty until a radio button is chosen; the submit button refuses to send while it stays
	 * empty.
	 */
	private String conclusion="";
	private boolean selectAll=true;
	/**
	 * True while a batch started from sendImage runs, false for the single upload after a capture;
	 * onPostExecute reads it to choose which dialog and counter to update.
	 */
	private boolean buttonSendImage=false;
	/**
	 * Number of finished uploads in the current batch, compared with sendItemCount to decide when
	 * the batch dialog closes.
	 */
	private int currentSendItem;
	private int sendItemCount;
	private ProgressDialog globalDlg=null;
	/**
	 * Cleared while an upload runs; onKeyDown ignores the back key until onPostExecute sets it
	 * again.
	 */
	private boolean canBack=true;
	private static final int RESULT_CAPTURE_IMAGE = 526;
	/**
	 * Name of the photo file the camera is asked to write, kept across a recreation.
	 * onActivityResult reads the same name and then resets it to null.
	 */
	private String PicName;
	private Context context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first so that a camera result delivered after the activity was recreated can
		// still find the file name.
		if (savedInstanceState != null) PicName = savedInstanceState.getString("PicName");
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_locationpictruelist);
		ad = (AppData)this.getApplication();
		context=this;
		loc=new Location();		
		Intent in=this.getIntent();
		bd=in.getExtras();
		// The starting intent must carry extras with LocationGuid and LocationName; getExtras
		// returns null when there are none, and bd would then be null here.
		loc.setGuid(bd.getString("LocationGuid"));
		loc.setLocationName(bd.getString("LocationName"));		 
		db =DataBase.getInstance(this.getApplicationContext());
		dbr=db.getReadableDatabase();
		// token and address come from the application object and require a logged-in user.
		token=ad.getLoginUser().getCode();
		address = ad.getAddress();
		gvImage=(GridView)findViewById(R.id.grid_view);
		mDialog=new ProgressDialog(this);
		checkall=(CheckBox)findViewById(R.id.cb_checkall);
		sendpic=(ImageButton)findViewById(R.id.ibt_sendpic);
		mDialog.setTitle("加载图片");
		mDialog.setMessage("正在加载本地图片，请稍候...");
		// The loading dialog stays up until the handler receives message 0 from the worker thread
		// started next, which reads the database and decodes thumbnails off the main thread.
		mDialog.show();
		Thread getData=new Thread(new visitDataBases());
		getData.start();		
		headTitle=(TextView)this.findViewById(R.id.locationpictruelisttitle);
		headTitle.setText("部位：" + loc.getLocationName());
		back=(ImageButton)this.findViewById(R.id.btn_locationpictruelistback);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		r_Conculsion = (RadioGroup) super
				.findViewById(R.id.conculsion);
		fit = (RadioButton) super.findViewById(R.id.fit);
		defit = (RadioButton) super.findViewById(R.id.defit);

		r_Conculsion.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());

		takePictrue=(Button)findViewById(R.id.bt_takepictrue_loclist);
		submit=(Button)findViewById(R.id.bt_submit);
		cancel=(Button)findViewById(R.id.bt_cancel);
		send=(Button)findViewById(R.id.bt_send);
		takePictrue.setOnClickListener(new LocalListener());
		submit.setOnClickListener(new LocalListener());
		cancel.setOnClickListener(new LocalListener());
		send.setOnClickListener(new LocalListener());
		gvImage.setOnItemClickListener(gvItemClick);
		
		// Select-all sets or clears every photo entry in both picList and imglist, stopping before
		// the trailing tile; when picList holds only the tile (size 1) nothing changes.
		checkall.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if(isChecked) {	
            		if(picList.size()>1){
            			for( int i=0;i<picList.size()-1;i++){
            				picList.get(i).put("isCheck", true);
          				  imglist.get(i).setSelected(true);
            			}
            			if(simpleAdapter.getCount()>0){
            			simpleAdapter.notifyDataSetChanged();
            			}
            		}
               } else {
            		if(picList.size()>1){
            			for( int i=0;i<picList.size()-1;i++){
            				picList.get(i).put("isCheck", false);
            				 imglist.get(i).setSelected(false);
            			}
            			
            			if(simpleAdapter.getCount()>0){
                			simpleAdapter.notifyDataSetChanged();
                			}
            		}

               }
            }
        });
		
		// Shares the send flow of bt_send: on WiFi (state 1) it sends at once, on mobile data (2)
		// it asks first, and with no network (0) it only shows a toast.
		sendpic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int networkState=getNetworkState();
				switch (networkState)
				{
				case 1:
					sendImage();
					break;
				case 2:
					AlertDialog.Builder builder=new AlertDialog.Builder(LocationPictrueListActivity.this);
					builder.setTitle("提示").setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？").setPositiveButton("确定发送", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   sendImage();
				           }
				        })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   dialog.dismiss();
				           }
				       }).show(); 
					break;
				default:
					Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		});
	}
	/**
	 * Validates, counts the checked photos, then after confirmation starts one savePictrueTask per
	 * checked photo with buttonSend true, so the tasks skip their own dialogs and report into the
	 * shared globalDlg.
	 */
	private void sendImage(){		
		// A size of 1 means picList holds only the take-photo tile, so there are no stored photos.
		if(picList==null||picList.size()==1){
			Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		// sendItemCount is fixed before any task starts, because each onPostExecute compares
		// currentSendItem with it.
		sendItemCount=0;
		for(int i=0;i<picList.size()-1;i++){
			if((boolean)picList.get(i).get("isCheck")){
				sendItemCount++;
			}			
		}
		if(sendItemCount==0){
			Toast.makeText(getApplicationContext(), "请至少选中一张图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(LocationPictrueListActivity.this);
		builder.setTitle("提示").setMessage("确定要发送选中的图片吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   globalDlg = new ProgressDialog(LocationPictrueListActivity.this);				
					globalDlg.setMessage("正在发送...");
					globalDlg.setIndeterminate(false);						
					globalDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					globalDlg.setProgress(0);	
					globalDlg.setCanceledOnTouchOutside(false);
					globalDlg.show();
					// Reset here and incremented by each finishing task; canBack false blocks the
					// back key until the last one finishes.
					currentSendItem=0;
					
					canBack=false;
					buttonSendImage=true;
					// The index i given to the task is both the imglist and the picList position
					// that onPostExecute updates when the upload returns.
					for(int i=0;i<picList.size()-1;i++){
						if((boolean)picList.get(i).get("isCheck")){
							savePictrueTask spt=new savePictrueTask(imglist.get(i),i,true);
							spt.execute();
						}			
					}
	        	   
	           }
	        })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	           }
	       }).show();        	   
	
		
	}
	/**
	 * Dispatches on the clicked view id; the view binder also attaches it to the take-photo tile's
	 * ImageView.
	 */
	private class LocalListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.bt_cancel)
			{				
				LocationPictrueListActivity.this.finish();
			}
			else if(v.getId()==R.id.bt_send)
			{
				int networkState=getNetworkState();
				switch (networkState)
				{
				case 1:
					sendImage();
					break;
				case 2:
					AlertDialog.Builder builder=new AlertDialog.Builder(LocationPictrueListActivity.this);
					builder.setTitle("提示").setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？").setPositiveButton("确定发送", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   sendImage();
				           }
				        })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   dialog.dismiss();
				           }
				       }).show(); 
					break;
				default:
					Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			else if(v.getId()==R.id.bt_takepictrue_loclist)
			{

				// 构造隐式intent去拍照 
				
				PicName="D_"+MyFunction.getPictrueFileName();
				// Photos go to a Material folder on external storage, created on first use.
				// PicName, set just before, is kept so that onActivityResult and
				// onSaveInstanceState use the same name.
				File photofile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Material");
				if(!(photofile.exists() && photofile.isDirectory()))
				{					
					photofile.mkdirs();
				}
				try {
			             // The camera app writes the full-size image to the file URI passed as
			             // EXTRA_OUTPUT; later only that file is read, not the returned intent.
			             Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			             File filename = new File(photofile + File.separator + PicName); 									
							Uri uri1 = Uri.fromFile(filename);
							in.putExtra(MediaStore.EXTRA_OUTPUT, uri1);							
							startActivityForResult(in, RESULT_CAPTURE_IMAGE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "启动相机失败！", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v.getId()==R.id.bt_submit)
			{
				
				// Submitting needs a chosen conclusion and some network; unlike sending, mobile
				// data is not confirmed first.
				if("".equals(conclusion)) {
					Toast.makeText(getApplicationContext(), "请先选择检验结论！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				int networkState=getNetworkState();
				if(networkState == 0) {
			    	Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT).show();
					return;
			    } 
				mDialog=new ProgressDialog(LocationPictrueListActivity.this);
				mDialog.setTitle("提示");
				mDialog.setMessage("正在提交数据，请稍候...");
				mDialog.show();
				// The worker reports back through the handler with message 1, which closes this
				// dialog.
				Thread ModifyData=new Thread(new submitConclusion(loc.getGuid()));
		        ModifyData.start();
				
			}
			
		}
	}
	/**
	 * Toggles the tapped photo in both lists. On the trailing tile isCheck holds an Integer, so
	 * the cast to boolean throws and the catch shows a toast instead.
	 */
	private OnItemClickListener gvItemClick=new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				boolean check=(boolean) picList.get(position).get("isCheck");
				picList.get(position).put("isCheck", !check);
				imglist.get(position).setSelected(!check);
				simpleAdapter.notifyDataSetChanged();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "点击了无效项！", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Runs on the main thread. Message 0 comes from visitDataBases once picList is filled; message
	 * 1 comes from submitConclusion and carries a result text and an optional goBack flag.
	 */
	Handler handler=new Handler(){
		@Override
		  public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 取消对话框
				mDialog.cancel();
				// The adapter maps the four keys to the item layout views; the binder below
				// handles the values that are not text.
				simpleAdapter=new SimpleAdapter(LocationPictrueListActivity.this, picList, R.layout.picture_item,  
			            new String[]{"image","isCheck","uniqueName","state"}, new int[]{R.id.Image_item,R.id.cb_Item,R.id.tv_Workname,R.id.tv_sendstate});  
			        simpleAdapter.setViewBinder(new ViewBinder() { 
			            @Override  
			            public boolean setViewValue(View view, Object data,  
			                       String textRepresentation) {  
			                 // Returning false lets SimpleAdapter bind the value itself, which is
			                 // how the uniqueName and state strings reach their TextViews.
			                 boolean result = false;  
			                 if((view instanceof ImageView)&(data instanceof Bitmap)) {
			                     ImageView iv = (ImageView) view; 
			                     Bitmap bm = (Bitmap) data; 
			                     iv.setImageBitmap(bm); 
			                     result = true;  
			                 } 
			                else if((view instanceof CheckBox)&(data instanceof Boolean)) {
			                     CheckBox cb = (CheckBox) view; 
			                     boolean bool = (Boolean) data; 
			                     cb.setChecked(bool); 
			                     result = true;  
			                 } 
			                else if((view instanceof ImageView)&(data instanceof Integer)) {
			                	int resourceId = (Integer) data; 			                	
			                     ((ImageView)view).setBackgroundResource(resourceId);
			                     ((ImageView)view).setOnClickListener(new  LocalListener());
			                     result = true;  
			                 } 
			                else if((view instanceof CheckBox)&(data instanceof Integer)) {
			                     CheckBox cb = (CheckBox) view; 
			                     cb.setEnabled(false);
			                     cb.setVisibility(View.GONE);			                     
			                     result = true;  
			                 }
			                 return result;  
			            }
			        });
			    gvImage.setAdapter(simpleAdapter);				
			    break;
			case 1:	
				mDialog.cancel();
				Bundle bundle=msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_SHORT).show();
				// Only a successful conclusion submission sets goBack, which closes the activity.
				if(bundle.getBoolean("goBack",false)){
					finish();
					}
				break;
			}
		}
	};
	/**
	 * Runs on a background thread: loads every ImageInfo row for this location into picList and
	 * imglist in the same order, appends the take-photo tile, then posts message 0.
	 */
	class visitDataBases implements Runnable{
		@Override
		public void run() {
			
			//查询图片信息保存到选择框中
			String getPathSql="select * from ImageInfo where MaterialGuiD=?";
			// dbr is normally set in onCreate; this reopens it when it is null.
			if(dbr==null)
				 {
				 	dbr=db.getReadableDatabase();
			 	 }
			Cursor c=dbr.rawQuery(getPathSql,new String[]{String.valueOf(loc.getGuid())});
			if(c.getCount()>0){
				c.moveToFirst();// 将游标移动到第一行
				while (!c.isAfterLast()) { // 只要没有越过最后一行就执行
					String path=c.getString(c.getColumnIndex("ImagePath"));						
					Bitmap btmp=null;
					try{
						// Decoding a whole photo can run out of memory; the error is caught, the
						// entry keeps a null image, and the toast is posted through the handler
						// because this thread cannot show one.
						btmp=ThumbnailUtils
								   .extractThumbnail(BitmapFactory
								    .decodeFile(path)
								    , 150, 150);
						
					}
					catch (OutOfMemoryError e){
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "图片太大或者内存不足，程序无法继续运行，请重启程序！", Toast.LENGTH_LONG).show();
							}
						});
					}
					
					// IsSend 0 means not yet sent; those rows start checked, so a batch send picks
					// them up by default.
					int int_state=c.getInt(c.getColumnIndex("IsSend"));
					String str_state;
					if(int_state==0){
						str_state="未发送";
					}else{
						str_state="已发送";
					}
					// 未发送的图片默认选中
					boolean z=(int_state==0);
					String work=c.getString(c.getColumnIndex("Work"));
					HashMap<String, Object> picitem=new HashMap<String,Object>();
					picitem.put("image",btmp);
			    	picitem.put("isCheck",z);	    	
			    	picitem.put("uniqueName",work);
			    	picitem.put("state",str_state);
					picList.add(picitem); //加入
					AttachmentInfo ainfo=new AttachmentInfo();
					ainfo.setId(c.getString(c.getColumnIndex("Guid")));				
					ainfo.setSampleGuid(c.getString(c.getColumnIndex("MaterialGuiD")));
					ainfo.setSampleWorkPart(work);
					ainfo.setIndex(c.getInt(c.getColumnIndex("Sequence")));
					ainfo.setFileName(path);
					ainfo.setPhotoDate(c.getString(c.getColumnIndex("TakeTime")));
					// Coordinates are stored as text and parsed back to doubles here.
					ainfo.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex("Latitude"))));
					ainfo.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex("Longitude"))));
					ainfo.setGType(2);
					// Rows read from the table are marked saved, so SaveImageInfo only updates
					// their IsSend value.
					ainfo.setSaved(true);
					imglist.add(ainfo);
					c.moveToNext();// 移动到下一行
				}
				

			}
			// 末尾加入拍照按钮项
			int bt=R.drawable.takephoto;
			// The tile is added even when the query returns no rows, so picList ends with it and
			// has size 1 when there are no photos.
			HashMap<String, Object> picitem=new HashMap<String,Object>();
			picitem.put("image",bt);
	    	picitem.put("isCheck",bt);
			picList.add(picitem); //加入

			c.close();
			// Message 0 goes out only after all rows and the tile are in picList, so the adapter
			// built by the handler sees the full list.
			Message msg=handler.obtainMessage();
			msg.what=0;
			handler.sendMessage(msg);//通知主线程更新UI
		}
	}
	 /**
	  * Maps the two radio buttons to the conclusion strings sent to the server; any other id
	  * leaves conclusion unchanged.
	  */
	 private class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (fit.getId() == checkedId) {
					conclusion = "符合";
				} else if (defit.getId() == checkedId) {
					conclusion = "不符合";
				}
			}
		}
	/**
	 * Sends the chosen conclusion for the location as an HTTP GET on its own thread and reports to
	 * the handler as message 1 in every outcome.
	 */
	class submitConclusion implements Runnable{
		String deviceGuid;
		public submitConclusion(String data){
			deviceGuid=data;
		}
		@Override
		public void run() {
			// The token is URL-encoded only when it contains a plus sign, and the encoded value is
			// written back into the shared token field that the upload tasks also read.
			if(token.indexOf("+")!=-1)
			{
				token=URLEncoder.encode(token);
			}
			Message msg=handler.obtainMessage();
			
			// The conclusion text is URL-encoded because it goes into the query string.
			String urlStr=address + "/Service/SecurityDeviceWebSvr.assx/SubmitConclusion?token=" + token + "&positionGuid=" + loc.getGuid()+"&conclusion="+URLEncoder.encode(conclusion);
			try {
				
				URL url=new URL(urlStr);
				
				HttpURLConnection conn =(HttpURLConnection)url.openConnection();
				// Five-second connect timeout; a timeout surfaces as an exception and lands in the
				// catch below.
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("GET");
					
				Bundle resultBundle=new Bundle();
				msg.what=1;
				// On HTTP 200 the body is parsed by MyFunction.modifyDeviceState, and only a
				// successful result sets goBack; any other status is reported with its code.
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					
					InputStream in=conn.getInputStream();
					ResponseCode rc=MyFunction.modifyDeviceState(in);
					if(rc.getSuccess()){
						resultBundle.putString("result", "提交成功！"); 
						resultBundle.putBoolean("goBack", true); 
					}else{
						resultBundle.putString("result",rc.getError()); 
					}
				}else{
					resultBundle.putString("result", "连接服务器失败！错误码：" + conn.getResponseCode()); 
				}
				msg.setData(resultBundle);
				handler.sendMessage(msg);				
				
			}catch(Exception e){
				e.printStackTrace();
				// Failures still send message 1, so the handler closes the progress dialog and
				// shows the exception text.
				Bundle bundle=new Bundle();
				msg.what=1;
				bundle.putString("result", "连接服务器异常！" + e.getMessage());
				msg.setData(bundle);
				handler.sendMessage(msg);	
			}
		}
	}
	/**
	 * state is 1 for sent and 0 for not sent. Saved entries only get their IsSend updated, and new
	 * entries are inserted with all their fields and then count as saved.
	 */
	private void SaveImageInfo(AttachmentInfo atacinfo,int state){
		String sql="";
		Object[] args;
		if(atacinfo.getSaved()){
			//已经保存的更新IsSend状态
			sql="update ImageInfo set IsSend = ? where Guid = ? and IsSend = 0";
			args=new Object[]{state, String.valueOf(atacinfo.getId())};
		}else{			
			sql="insert into ImageInfo(Guid,TakePerson,MaterialGuiD,ImagePath,IsSend,Latitude,Longitude,TakeTime,Sequence) values(?,?,?,?,?,?,?,?,?)";
			// The insert passes every value as text except Sequence; the Work column is not filled
			// here.
			args=new Object[]{String.valueOf(atacinfo.getId()), String.valueOf(ad.getLoginUser().getUserName()), String.valueOf(atacinfo.getSampleGuid()), String.valueOf(atacinfo.getFileName()), String.valueOf(state), String.valueOf(atacinfo.getLatitude()), String.valueOf(atacinfo.getLongitude()), String.valueOf(atacinfo.getPhotoDate()), atacinfo.getIndex()};
		}		
		// setSaved(true) runs only when execSQL succeeds, so a failed insert is tried again as an
		// insert the next time.
		try{
			dbr.execSQL(sql, args);
			atacinfo.setSaved(true);
		}catch(SQLException e){
			Toast.makeText(getApplicationContext(), "图片保存到手机本地失败！", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Uploads one photo as a multipart POST, then updates the grid and the ImageInfo row.
	 * buttonSend true marks a batch member, which skips its own dialog and progress reports; false
	 * is the single upload after a capture, which shows its own dialog.
	 */
	class savePictrueTask extends AsyncTask<String, Integer,ResponseCode>{
		 ProgressDialog dg=null;
		 boolean buttonSend=false;   
		 AttachmentInfo ainfo;
		int locationInAdapter;
		 public savePictrueTask(AttachmentInfo attinfo, int location, boolean sendType){
			 ainfo=attinfo;
			 locationInAdapter=location;
			 buttonSend=sendType;
		 }
		@Override
		protected void onPreExecute() {
			// With no picture address configured only a toast is shown; doInBackground still runs
			// afterwards.
			String pictureAddress=ad.getPictrueAddress();
			if("".equals(pictureAddress))
			{
				Toast.makeText(getApplicationContext(), "请先设置图片发送地址！", Toast.LENGTH_LONG).show();	
			}
			else {
				if(!buttonSend){					
					dg=new ProgressDialog(LocationPictrueListActivity.this);
					dg.setMessage("正在发送...");
					dg.setIndeterminate(false);						
					dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dg.setProgress(0);					
					dg.setCancelable(false);
					dg.show();
				}
				
			}
		}

		@Override
		protected ResponseCode doInBackground(String... params) {
			ResponseCode rc=new ResponseCode();
			try {
				// Form fields built from the attachment and the login user, sent after the file
				// part.
				Map<String, Object> spt_params=ainfo.GetParams(token, ad.getLoginUser().getUserName(),ad.getLoginUser().getPersonGuid());   
				File filePath = new File(ainfo.getFileName());
				String imageMd5;
				// The string returned by MyFunction.getBytesFromFile becomes the form field name
				// of the file part.
				imageMd5=MyFunction.getBytesFromFile(filePath);
			    FileInputStream fileInputStream = new FileInputStream(filePath); 			    
			    String pictureAddress=ad.getPictrueAddress();
			    URL url = new URL(pictureAddress+"/RemoteSvrWebsite/Service/RemoteUpload.Remote");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    // Chunked streaming with 1 MB chunks lets the body be sent without knowing its
			    // length up front.
			    connection.setChunkedStreamingMode(1024 * 1024);
			    connection.setDoInput(true);
			    connection.setDoOutput(true);
			    connection.setUseCaches(false);
			    connection.setRequestMethod("POST"); 			    
			    connection.setRequestProperty("Connection", "Keep-Alive");
			    connection.setRequestProperty("accept-language","zh-cn,zh;q=5");
			    connection.setRequestProperty("Charset", CHARSET);
			    connection.setRequestProperty("Content-Type", MUTIPART_FORMDATA+";boundary="+ BOUNDARY);
			    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			    // The body opens with a literal delimiter line, while the closing line below is
			    // built from PREFIX, BOUNDARY and PREFIX.
			    outputStream.writeBytes("-----------------------------7da2137580612" + LINEEND);
			    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + imageMd5 + "\";filename=\""
			                                    + filePath + "\"" + LINEEND);
			    outputStream.writeBytes("Content-Type:" + CONTENTTYPE +";charset=utf-8"+ LINEEND);
			    outputStream.writeBytes(LINEEND);
			    // The file is copied in pieces of at most 1 MB, each sized from available() on
			    // that pass; the loop ends when read returns 0 or -1.
			    int maxBufferSize = 1024*1024;
		        int bytesAvailable = fileInputStream.available();
		        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		        byte[] buffer =new byte[bufferSize];
		        int bytesRead = fileInputStream.read(buffer,0,bufferSize);
		        int finish=0;
		        while (bytesRead > 0) {
				    	   outputStream.write(buffer, 0, bytesRead);
				        if(!buttonSend)
				        {
				        	// finish adds the size of each piece and is divided by the available()
				        	// value from the same pass; progress is published only for a single
				        	// upload, the one case that has dg.
				        	finish+=bufferSize;
						    publishProgress((int) ((finish / (float) bytesAvailable) * 100));
					    }
				        bytesAvailable = fileInputStream.available();
				        bufferSize = Math.min(bytesAvailable, maxBufferSize);
				        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				      }			
			    // A line break ends the file part, then Uploader.bulidFormText supplies the
			    // remaining form fields, encoded as UTF-8.
			    outputStream.writeBytes(LINEEND);
			    outputStream.write(Uploader.bulidFormText(spt_params).getBytes(CHARSET));
			    outputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEEND);
			    outputStream.flush();
			    
			    // getResponseCode completes the request; HTTP 200 counts as success and the
			    // trimmed response message becomes the result code.
			    int serverResponseCode = connection.getResponseCode();
		        if (serverResponseCode == HttpURLConnection.HTTP_OK ) {	
		        	rc.setSuccess(true);
		        	String serverResponseMessage=connection.getResponseMessage();
		        	rc.setCode(serverResponseMessage.toString().trim());	            
		        }else{
		        	rc.setSuccess(false);
		        	rc.setCode("连接服务器出错！错误码：" + serverResponseCode);    
		        }
		        connection.disconnect();
			    fileInputStream.close();
			    outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				rc.setSuccess(false);
				rc.setCode("FileNotFoundException:" + e.getMessage());
			}catch (IOException e) {
				e.printStackTrace();
				rc.setSuccess(false);
				rc.setCode("IOException:" + e.getMessage());
			}catch (Exception e) {
				e.printStackTrace();				
				rc.setSuccess(false);
				rc.setCode(e.getMessage());
			}
			// Exceptions never escape: each failure comes back as an unsuccessful ResponseCode
			// whose code text onPostExecute shows in a toast.
			return rc;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// dg exists only for single uploads, which are the only ones that publish progress.
			dg.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(ResponseCode result) {
			super.onPostExecute(result);
			// Batch tasks count themselves here, whatever their result.
			if (buttonSendImage)
			{
				currentSendItem++;
			}
			// Success clears the check in both lists and marks the row sent in the table. Failure
			// marks the imglist entry selected, shows the failed state and writes IsSend 0, which
			// for a new photo still inserts its row.
			if (result.getSuccess()) {
	        	imglist.get(locationInAdapter).setStatus(1);
	        	 imglist.get(locationInAdapter).setSelected(false);
	        	picList.get(locationInAdapter).put("state","已发送");
	        	picList.get(locationInAdapter).put("isCheck",false);
				simpleAdapter.notifyDataSetChanged();
				SaveImageInfo(ainfo,1);
	        }else{
	        	imglist.get(locationInAdapter).setStatus(0);
	        	imglist.get(locationInAdapter).setSelected(true);
	        	 picList.get(locationInAdapter).put("state","发送失败");
	        	 simpleAdapter.notifyDataSetChanged();
	            Toast.makeText(getApplicationContext(), result.getCode(), Toast.LENGTH_LONG).show();
	            SaveImageInfo(ainfo,0);
	        }
			if (!buttonSendImage){
				canBack=true;
				if(dg!=null){
					dg.dismiss();
				}
			}else{
				if (globalDlg!=null)
				{
					// Batch progress is finished tasks over selected tasks; with three selected
					// the bar shows 33, 66 and then 100.
					globalDlg.setProgress((int)((float) currentSendItem/(float) sendItemCount*100));
				}	           
			// When the last batch task finishes, the shared dialog closes and the back key works
			// again.
			if (currentSendItem==sendItemCount){
				globalDlg.dismiss();
				canBack=true;
			}
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the pending photo name across a recreation while the camera app is in front.
		outState.putString("PicName", PicName);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for this request code is processed; a cancelled capture leaves
		// PicName as it was.
		if(resultCode == Activity.RESULT_OK && requestCode == RESULT_CAPTURE_IMAGE){
			GpsData gpsData=Locator.instance(this.getApplicationContext()).getData();
	    	try {
				// A photo without a location fix is neither listed nor uploaded, though its file
				// stays on disk; a ParseException from the check is only logged and processing
				// continues.
				if(!gpsData.hasGPSData()){
					Toast.makeText(this.getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
	        
			// Fallback name, used only when PicName is null.
			if(PicName==null){
				PicName = "M_" + MyFunction.getPictrueFileName();
			}
			
			String picturePath = Environment.getExternalStorageDirectory().getPath() + "/Material/" + PicName;
			
			FileOutputStream out=null;
			Bitmap btmp=null;
			try{
			// The photo is loaded in reduced form by MyFunction.compressImageFromFile and written
			// back over the same file as JPEG at quality 80, so the upload sends the smaller
			// version; the 150 by 150 thumbnail is then decoded from the rewritten file.
			btmp=MyFunction.compressImageFromFile(
					picturePath);
			
			try {
				out = new FileOutputStream(new File(picturePath));
				if(btmp!=null)btmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
						
				if(btmp!=null){
					btmp = ThumbnailUtils  
						   .extractThumbnail(BitmapFactory  
						    .decodeFile(picturePath)  
						    , 150, 150);					
				}
				
			}
			catch(OutOfMemoryError e){
				// An out-of-memory error drops the photo before any list or table changes.
				Toast.makeText(this.getApplicationContext(), "图片太大或内存不足，已放弃处理！如反复出现此提示请重启程序。", Toast.LENGTH_LONG).show();
				return;				
			}
			
			HashMap<String, Object> picitem=new HashMap<String,Object>();
			picitem.put("image",btmp);
	    	picitem.put("isCheck",false);
	    	picitem.put("state","未发送");
			// Inserted just before the trailing tile: with three photos already listed, the new
			// entry lands at index 3 and the tile moves to index 4.
			picList.add(picList.size()-1,picitem); //加入
			
			// A new adapter is built and set instead of notifying the old one; its binder matches
			// the one in the handler.
			simpleAdapter=new SimpleAdapter(this, picList, R.layout.picture_item,  
		            new String[]{"image","isCheck","uniqueName","state"}, new int[]{R.id.Image_item,R.id.cb_Item,R.id.tv_Workname,R.id.tv_sendstate});  
		        simpleAdapter.setViewBinder(new ViewBinder() { 
		            @Override  
		            public boolean setViewValue(View view, Object data,  
		                       String textRepresentation) {  
		                 boolean result = false;  
		                 if((view instanceof ImageView)&(data instanceof Bitmap)) {
		                     ImageView iv = (ImageView) view; 
		                     Bitmap bm = (Bitmap) data; 
		                     iv.setImageBitmap(bm); 
		                     result = true;  
		                 } 
		                else if((view instanceof CheckBox)&(data instanceof Boolean)) {
		                     CheckBox cb = (CheckBox) view; 
		                     boolean bool = (Boolean) data; 
		                     cb.setChecked(bool); 
		                     result = true;  
		                 } 
		                else if((view instanceof ImageView)&(data instanceof Integer)) {
		                	int resourceId = (Integer) data; 			                	
		                     ((ImageView)view).setBackgroundResource(resourceId);
		                     ((ImageView)view).setOnClickListener(new  LocalListener());
		                     result = true;  
		                 } 
		                else if((view instanceof CheckBox)&(data instanceof Integer)) {
		                     CheckBox cb = (CheckBox) view; 
		                     cb.setEnabled(false);
		                     cb.setVisibility(View.GONE);			                     
		                     result = true;  
		                 }
		                 return result;  
		            }
		        });
		    gvImage.setAdapter(simpleAdapter);
		    // Cleared once used; the next capture sets a fresh name in LocalListener.
		    PicName=null;
		    
		    // The new attachment is appended to imglist, which matches its picList position,
		    // picList.size()-2. It starts unsaved, so SaveImageInfo inserts it.
		    AttachmentInfo attinfo=new AttachmentInfo();
			attinfo.setId(UUID.randomUUID().toString()); 
			attinfo.setSampleGuid(loc.getGuid());
			attinfo.setIndex(0);
			attinfo.setFileName(picturePath);
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");     
		    Date curDate = new Date(System.currentTimeMillis());
		    String t = formatter.format(curDate); 
			attinfo.setPhotoDate(t);
			attinfo.setLatitude(gpsData.getLatitude());
			attinfo.setLongitude(gpsData.getLongitude());
			attinfo.setGType(gpsData.getProvider());
			attinfo.setSaved(false);
			imglist.add(attinfo);	        
	        // On WiFi the upload starts at once, on mobile data it starts after confirmation, and
	        // with no network the photo is only recorded as unsent.
	        int networkState=getNetworkState();
	        switch (networkState)
	        {
	        case 1:
	        	canBack=false;
	        	buttonSendImage=false;
	        	// picList.size()-2 is the new photo's index, one before the tile; with four photos
	        	// now listed the size is 5 and the index is 3.
	        	savePictrueTask spt=new savePictrueTask(attinfo,(picList.size()-2),false);
	            spt.execute();
	        	break;
	        case 2:
	        	
	        	AlertDialog.Builder builder=new AlertDialog.Builder(LocationPictrueListActivity.this);
				builder.setTitle("提示").setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   canBack=false;
			        	   buttonSendImage=false;
			        	   savePictrueTask spt1=new savePictrueTask(attinfo,(picList.size()-2),false);
				           spt1.execute();
			           }
			        })
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   dialog.dismiss();
			        	   // Declining still inserts the row with IsSend 0, so the photo appears
			        	   // again on the next visit.
			        	   SaveImageInfo(attinfo,0);
			           }
			       }).setCancelable(false).show(); 
	            break;
	        default:
	        	SaveImageInfo(attinfo,0);
	        	imglist.get(imglist.size()-1).setSaved(true);
	        	Toast.makeText(getApplicationContext(), "没有网络，图片已保存在本地，请稍后发送！", Toast.LENGTH_LONG).show();
	        	break;
	        }
	        
		}     
	}
	
	/**
	 * Returns 1 for WiFi and 2 for mobile data; it returns 0 when no network is active or
	 * available, or when the type is anything else. Callers switch on these codes.
	 */
	public int getNetworkState(){
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		int result=0;
		if(activeNetInfo != null && activeNetInfo.isAvailable())
		{
		    //当前有可用的网络连接
		    if("wifi".equals(activeNetInfo.getTypeName().toLowerCase()))
		    {
		        //当前使用的wifi上网
		    	result=1;
		    }
		    else if("mobile".equals(activeNetInfo.getTypeName().toLowerCase()))
		    {
		        //当前使用的手机自带的上网流量，而不是通过wifi上网
		    	result=2;
		    }
		}
		else
		{
		    //没有网络可用
		    result=0;
		}
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key event is consumed. Back closes the activity only while no upload holds canBack
    	// false, and repeated back events are ignored.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
    			if(canBack){
    				finish();    				
    			}
            return true;
        }
        return true;
    }
	@Override
    protected void onDestroy() {
		// Thumbnails are recycled to free memory. The loop stops before the tile because its image
		// value is an Integer, and null images from failed decodes are skipped.
		for(int i=0;i<picList.size()-1;i++){			
			if(picList.get(i)!=null&&picList.get(i).get("image")!=null&&!((Bitmap)picList.get(i).get("image")).isRecycled()){
				((Bitmap)picList.get(i).get("image")).recycle();
				picList.get(i).remove("image");				
			}
		}
		System.gc();
		super.onDestroy();
	}
	
}
