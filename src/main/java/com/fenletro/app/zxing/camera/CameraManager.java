/*
 * Keeps one application-wide camera and hands out single preview frames and single focus results
 * through Handlers. init creates the singleton only once, and get returns null until then. Calls
 * must go in the order openDriver, then startPreview, then requestPreviewFrame or
 * requestAutoFocus; requests are ignored unless the camera is open and previewing. Each request is
 * one-shot: its callback sends one message and clears the handler, so the caller must ask again
 * for the next frame or focus. stopPreview clears pending handlers, so callbacks that arrive late
 * send nothing.
 */
package com.fenletro.app.zxing.camera;

import java.io.IOException;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 摄像头管理：打开/关闭摄像头、预览，按请求交出一帧预览数据和一次自动对焦结果。
 * One instance for the whole application; callbacks arrive on the thread that opened the camera.
 */
public final class CameraManager {

	/** 两次自动对焦之间的间隔 */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	/**
	 * The singleton; it stays null until init is called.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point previewSize;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * Hands one frame to the handler that asked for it (arg1 = width, arg2 = height, obj = the
	 * NV21 bytes); frames nobody asked for are dropped.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// The handler is cleared after one message, so any further frames are dropped
				// until the next request.
				previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The reply is delayed by AUTOFOCUS_INTERVAL_MS and carries success as a Boolean
				// in obj, which paces any caller that asks for focus again.
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTOFOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Context context) {
		// Later init calls are ignored, so the first context given is kept.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** 打开摄像头并把预览画到holder上 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// While a camera is open, a second call does nothing.
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The size is read once at open and used for every frame message.
			previewSize = new Point(size.width, size.height);
			// 竖屏时预览转90度（后置摄像头横装）
			if (isPortrait()) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// The previewing flag makes repeated start calls, and repeated stop calls, do nothing.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Dropping the handlers here means a frame or focus callback that arrives after the
			// stop sends no message.
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/** 请求下一帧预览数据，送给handler的message消息 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** 请求一次自动对焦，完成后隔一段时间把message发给handler */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/** 预览帧的宽高（摄像头方向，未旋转） */
	public Point getPreviewSize() {
		return previewSize;
	}

	public boolean isPortrait() {
		// Used at open to decide whether the preview is rotated 90 degrees.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
