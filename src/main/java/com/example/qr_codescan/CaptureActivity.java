/*
 * Base activity for the scan screens: it sets up a shared layout and hands the preview surface to
 * CaptureController. It forwards onResume and onPause to that controller and answers the
 * controller's IActivityHandler callbacks with the activity's own methods. A subclass must call
 * setCaptureView in onCreate, because onResume uses capture, and it implements handleDecode to act
 * on each result.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.textapp.R;
import com.fenletro.app.zxing.decoding.CaptureController;
import com.fenletro.app.zxing.decoding.IActivityHandler;
import com.fenletro.app.zxing.view.ViewfinderView;

/**
 * 扫码界面的共同部分：标题栏（返回键）、预览与取景框，以及解码流程对界面的回调。
 * 子类只处理解码结果（handleDecode）。
 */
public abstract class CaptureActivity extends Activity implements IActivityHandler {
	protected CaptureController capture;
	protected ViewfinderView viewfinderView;

	/** 设置扫码布局（含preview_view、viewfinder_view、textview_title、button_back）和标题 */
	protected void setCaptureView(int layoutId, int titleId) {
		// requestWindowFeature must come before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		((TextView) findViewById(R.id.textview_title)).setText(titleId);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public Handler getHandler() {
		// Returns the controller's handler, so messages a subclass sends through getHandler reach
		// the decoding side rather than this activity.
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
