/*
 * Sample-receipt scan screen. Each decode beeps, freezes the frame in the viewfinder, shows a
 * progress dialog, and starts CheckScanSampleInfoThread with the server address, login token,
 * decoded text and AppData.compareCode. The thread answers through myhandler: what 0 shows the
 * message as a toast and resumes scanning, and what 1 opens the receipt screen with the returned
 * code and closes this one.
 */
package com.example.qr_codescan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.CheckScanSampleInfoThread;
import com.example.textapp.R;
import com.example.textapp.SampleManageNFCActivity;
import com.example.textapp.SampleManageNoActivity;
import com.example.textapp.SampleManageSuccessActivityEx;
import com.google.zxing.Result;

/**
 * 收样管理扫码：扫到的样品二维码交服务器校验（与AppData.compareCode比对），通过后打开收样界面。
 * 也可转到芯片扫描或未收样列表。
 */
public class SampleMgeActivityCapture extends CaptureActivity {
	private Button bt_chip;
	private Button bt_nocompleted;
	private ProgressDialog mDialog;
	private AppData ad;
	private String token;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaptureView(R.layout.activity_capture_samplemge, R.string.sampleMge);
		bt_chip = (Button) findViewById(R.id.button_chip);
		bt_chip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SampleMgeActivityCapture.this, SampleManageNFCActivity.class);
				startActivity(intent);
			}
		});
		bt_nocompleted = (Button) findViewById(R.id.button_nocompleted);
		bt_nocompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SampleMgeActivityCapture.this, SampleManageNoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		capture.playBeep();
		viewfinderView.drawResultBitmap(bitmap);
		// The dialog is created once and reused, and it is shown only if not already visible, so
		// repeated decodes do not stack dialogs.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing())
			mDialog.show();
		// Token and address are read again on each decode rather than once at creation.
		ad = ((AppData) getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		new Thread(new CheckScanSampleInfoThread(address, token, result.getText(), ad.compareCode, "二维码", myhandler)).start();
	}

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread creating the
	 * activity, the main thread, so its cases can touch views.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Other what values are ignored and leave the dialog open.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast.makeText(SampleMgeActivityCapture.this, msg.getData().getString("result"), Toast.LENGTH_LONG).show();
				// 继续扫描
				capture.restartPreview();
				break;
			case 1:
				mDialog.cancel();
				// SOURCE 0：收样界面完成后重新打开本扫码界面
				Bundle b = new Bundle();
				b.putInt(SampleManageSuccessActivityEx.SOURCE, 0);
				b.putString(SampleManageSuccessActivityEx.SUPERVISECODE, msg.getData().getString("result"));
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(SampleMgeActivityCapture.this, SampleManageSuccessActivityEx.class);
				startActivity(intent);
				// Finishing here keeps a second scan screen off the stack when the receipt screen
				// reopens one.
				finish();
				break;
			}
		}
	};
}
