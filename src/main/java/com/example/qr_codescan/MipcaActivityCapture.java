package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.textapp.R;
import com.example.textapp.ReportInfoShowActivity;
import com.fenletro.app.zxing.decoding.CaptureController;
import com.fenletro.app.zxing.decoding.IActivityHandler;
import com.fenletro.app.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * 扫一扫。带extra type="SuperviseCode"时扫的是监管码：码存到AppData.superviseCode，返回RESULT_OK；
 * 否则检测报告码（GUID）打开报告验证界面，其它内容以RESULT_OK和extra "result"返回。
 */
public class MipcaActivityCapture extends Activity implements IActivityHandler {
	private static final String TYPE = "type";
	private static final String SUPERVISECODE = "SuperviseCode";
	private static final String RESULT = "result";
	/** 检测报告二维码的内容是报告的GUID */
	private static final String REPORT_GUID = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

	private CaptureController capture;
	private ViewfinderView viewfinderView;
	private TextView tv_title;
	private ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		tv_title = (TextView) findViewById(R.id.textview_title);
		tv_title.setText(R.string.title_activity_mipca_activity_capture);
		back = (ImageButton) findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MipcaActivityCapture.this.finish();
			}
		});
		capture = new CaptureController(this, this, (SurfaceView) findViewById(R.id.preview_view));
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		capture.playBeep();
		String text = result.getText();
		if (SUPERVISECODE.equals(getIntent().getStringExtra(TYPE))) {
			// 调用方从AppData取监管码
			((AppData) getApplication()).setSuperviseCode(text);
		} else if (text.matches(REPORT_GUID)) {
			Intent intent = new Intent();
			intent.putExtra(ReportInfoShowActivity.REPORTGUID, text);
			intent.putExtra(ReportInfoShowActivity.REPORTTYPE, result.getBarcodeFormat().toString());
			intent.setClass(this, ReportInfoShowActivity.class);
			showActivity(intent);
			closeActivity();
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT, text);
		getHandler().obtainMessage(R.id.return_scan_result, data).sendToTarget();
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public Handler getHandler() {
		return capture.getHandler();
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void showActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void setActivityResult(int resultCode, Intent intent) {
		setResult(resultCode, intent);
	}
}
