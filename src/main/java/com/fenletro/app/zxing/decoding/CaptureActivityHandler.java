/*
 * Runs the scan loop on the main thread as a small state machine. The constructor starts a
 * DecodeThread and the camera preview, then asks for one preview frame to go to the decode
 * thread's handler. A decode_failed reply asks for the next frame, so frames are decoded one at a
 * time. decode_succeeded stops that loop and hands the result and its thumbnail to the
 * IActivityHandler; restart_preview resumes it. Auto-focus repeats only in PREVIEW.
 */
package com.fenletro.app.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.textapp.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.Result;

/**
 * 扫描界面的消息处理（主线程）：开始预览、逐帧请求解码，解码成功后交给界面的handleDecode。
 */
public final class CaptureActivityHandler extends Handler {

	private final IActivityHandler activity;
	private final DecodeThread decodeThread;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler(IActivityHandler activity) {
		// Bound to the main looper so replies from the decode thread are handled on the UI thread,
		// whichever thread builds this object.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(activity, this);
		decodeThread.start();
		// Starts as SUCCESS because restartPreviewAndDecode acts only from that state; it moves to
		// PREVIEW and requests the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 只在扫描中继续对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// 本帧没有二维码，取下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		case R.id.return_scan_result:
			activity.setActivityResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.closeActivity();
			break;
		}
	}

	/** 停止预览并结束解码线程（界面onPause时调用） */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// 不再等待
		}
		// 丢掉还没处理的解码结果
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
