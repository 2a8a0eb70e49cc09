/*
 * Witness-sample scan screen with the same decode flow as the receipt scanner, except that it
 * sends the text to ScanSampleResultThread without a compare code. On what 1 the reply is split
 * into supervise code and category and passed to WitnessSampleShowActivity, and then this screen
 * finishes; what 0 shows the message as a toast and restarts the preview.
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
import com.example.myThread.ScanSampleResultThread;
import com.example.textapp.R;
import com.example.textapp.WitnessSampleNFCActivity;
import com.example.textapp.WitnessSampleShowActivity;
import com.google.zxing.Result;

/**
 * 见证送样扫码：扫到的样品二维码交服务器查询，找到后打开样品信息界面；也可转到芯片扫描。
 */
public class WitnessSampleActivityCapture extends CaptureActivity {
	private Button bt_chip;
	private ProgressDialog mDialog;
	private AppData ad;
	private String token, address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaptureView(R.layout.activity_capture_witnesssample, R.string.jzsy);
		bt_chip = (Button) findViewById(R.id.button_chip);
		bt_chip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WitnessSampleActivityCapture.this, WitnessSampleNFCActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		capture.playBeep();
		viewfinderView.drawResultBitmap(bitmap);
		// Reusing one dialog and showing it only when hidden keeps repeated decodes from stacking
		// windows.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		ad = ((AppData) getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		new Thread(new ScanSampleResultThread(address, token, result.getText(), "二维码", myhandler)).start();
	}

	/**
	 * The no-argument constructor binds this handler to the main looper, so the worker's message
	 * is handled where views can be changed.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast.makeText(WitnessSampleActivityCapture.this, msg.getData().getString("result"), Toast.LENGTH_LONG).show();
				// 继续扫描
				capture.restartPreview();
				break;
			case 1:
				mDialog.cancel();
				// 结果为"监管码|样品类别"
				String[] ss = msg.getData().getString("result").split("\\|");
				Bundle b = new Bundle();
				b.putString(WitnessSampleShowActivity.SUPERVISECODE, ss[0]);
				b.putString(WitnessSampleShowActivity.SUPERVISECATEGORY, ss[1]);
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(WitnessSampleActivityCapture.this, WitnessSampleShowActivity.class);
				startActivity(intent);
				// 样品信息界面的“继续扫描”会重新打开扫码界面
				finish();
				break;
			}
		}
	};
}
