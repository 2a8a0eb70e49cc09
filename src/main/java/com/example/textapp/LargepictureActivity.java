/*
 * Shows one attached picture full screen. The AttachFileInfo passed under ATTACHFILEINFOID
 * supplies the path, MD5 and extension for GetLargePictureThread, which fetches from the picture
 * server address in AppData. The handler shows the returned bitmap or a toast, and tapping the
 * image closes the page.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.AttachFileInfo;
import com.example.myThread.GetLargePictureThread;

/**
 * 大图显示页面
 *
 */
public class LargepictureActivity extends Activity {

	/**
	 * Extra key under which callers put the serialized AttachFileInfo.
	 */
	public final static String ATTACHFILEINFOID = "AttachFileInfo";
	private String address = ""; // 服务器地址
	private String pictrueAddress = ""; // 图片服务器地址
	private String token; // 用户验证信息
	private String guid = "";
	private ProgressDialog mDialog;
	private ImageView imageView;

	private AttachFileInfo attachFileInfo;

	
	private AppData app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_largepicture);
		app=(AppData)getApplication();
		token = app.getLoginUser().getCode();
		address = app.getAddress();
		pictrueAddress = app.getPictrueAddress();
		Intent in = getIntent();
		attachFileInfo=(AttachFileInfo)in.getExtras().getSerializable(ATTACHFILEINFOID);
		imageView=(ImageView)findViewById(R.id.large_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		// Created before getData, which sets it up and shows it.
		mDialog = new ProgressDialog(this);
		getData();
	}
	
	private void getData(){
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// The dialog is only shown while the activity is not finishing and not already showing;
		// the download starts either way.
		if (!this.isFinishing()) {
			if (!mDialog.isShowing())
				mDialog.show();
		}

		new Thread(new GetLargePictureThread(pictrueAddress, attachFileInfo.getPath(), attachFileInfo.getMD5(),attachFileInfo.getFileExtName(), handler)).start();
	}
		
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_SHORT).show();
				// A failure may set goBack to close the page; without it the user stays on the
				// empty image.
				if(bundle.getBoolean("goBack", false)){
					finish();
				}
				break;
			case 1:
				mDialog.cancel();
				// On success the picture arrives as a Parcelable Bitmap under result.
				Bitmap bitmap=(Bitmap) bundle.getParcelable("result");
				imageView.setImageBitmap(bitmap);
				break;
			}
		}
	};
}
