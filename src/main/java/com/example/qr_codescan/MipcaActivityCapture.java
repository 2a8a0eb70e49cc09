/*
 * Scan screen whose handleDecode picks one of three outcomes from the launching intent's type
 * extra and the decoded text.
 */
package com.example.qr_codescan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.example.classes.AppData;
import com.example.textapp.R;
import com.example.textapp.ReportInfoShowActivity;
import com.google.zxing.Result;

/**
 * 扫一扫。带extra type="SuperviseCode"时扫的是监管码：码存到AppData.superviseCode，返回RESULT_OK；
 * 否则检测报告码（GUID）打开报告验证界面，其它内容以RESULT_OK和extra "result"返回。
 */
public class MipcaActivityCapture extends CaptureActivity {
	private static final String TYPE = "type";
	private static final String SUPERVISECODE = "SuperviseCode";
	private static final String RESULT = "result";
	/** 检测报告二维码的内容是报告的GUID */
	private static final String REPORT_GUID = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaptureView(R.layout.activity_capture, R.string.title_activity_mipca_activity_capture);
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		capture.playBeep();
		String text = result.getText();
		// The type check comes first, so a GUID scanned in supervise mode is stored rather than
		// opened as a report.
		if (SUPERVISECODE.equals(getIntent().getStringExtra(TYPE))) {
			// 调用方从AppData取监管码
			((AppData) getApplication()).setSuperviseCode(text);
		} else if (text.matches(REPORT_GUID)) {
			Intent intent = new Intent();
			intent.putExtra(ReportInfoShowActivity.REPORTGUID, text);
			intent.putExtra(ReportInfoShowActivity.REPORTTYPE, result.getBarcodeFormat().toString());
			intent.setClass(this, ReportInfoShowActivity.class);
			showActivity(intent);
			// After opening the report, this activity finishes and skips the result message below.
			closeActivity();
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT, text);
		// Supervise codes and other text reach the controller as a return_scan_result message
		// carrying the text under "result".
		getHandler().obtainMessage(R.id.return_scan_result, data).sendToTarget();
	}
}
