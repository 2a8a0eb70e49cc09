/*
 * Ties the camera to the lifecycle of a scanning screen. The camera opens once a preview surface
 * exists, either at once in onResume or later in surfaceCreated, and only then is a
 * CaptureActivityHandler created to run the decode loop. onPause ends that loop, sets handler to
 * null, closes the camera driver and releases the beep player; onResume creates a new player each
 * time.
 */
package com.fenletro.app.zxing.decoding;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.textapp.R;
import com.fenletro.app.zxing.camera.CameraManager;

/**
 * 扫描界面共用的部分：预览Surface就绪后打开摄像头并开始解码，界面暂停时关闭；扫描成功时的提示音。
 * 界面在onResume/onPause里调用同名方法，解码结果通过IActivityHandler.handleDecode送回界面。
 */
public final class CaptureController implements SurfaceHolder.Callback {

	private final Context context;
	private final IActivityHandler host;
	private final SurfaceView surfaceView;
	private CaptureActivityHandler handler;
	private boolean hasSurface;
	private MediaPlayer beep;

	public CaptureController(Context context, IActivityHandler host, SurfaceView surfaceView) {
		CameraManager.init(context.getApplicationContext());
		this.context = context;
		this.host = host;
		this.surfaceView = surfaceView;
	}

	public void onResume() {
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// 等surfaceCreated再打开摄像头
			holder.addCallback(this);
		}
		beep = MediaPlayer.create(context, R.raw.beep);
	}

	public void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		if (beep != null) {
			beep.release();
			beep = null;
		}
	}

	/** 界面的getHandler()返回它；onPause后为null */
	public CaptureActivityHandler getHandler() {
		return handler;
	}

	/** 扫描成功后继续扫描下一个 */
	public void restartPreview() {
		if (handler != null) {
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	public void playBeep() {
		if (beep != null) {
			beep.start();
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// If opening fails, no handler is made, so getHandler returns null and restartPreview
			// does nothing.
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			return;
		} catch (RuntimeException e) {
			// 摄像头打不开（被占用或没有权限）
			return;
		}
		// Keeps a second handler and its decode thread from starting while one already exists.
		if (handler == null) {
			handler = new CaptureActivityHandler(host);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// destroyed surface.
		hasSurface = false;
	}
}
