/*
 * Owns the decode thread's looper and its QR-only decode hints. run prepares a looper, creates the
 * DecodeHandler and only then releases the latch. Because of this, getHandler, which is called
 * from the main thread, blocks until the handler exists instead of returning null.
 */
package com.fenletro.app.zxing.decoding;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 解码线程：带自己的Looper，预览帧在这里解码，不占主线程。
 */
final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch;
	private Handler handler;

	DecodeThread(final IActivityHandler activity, Handler resultHandler) {
		this.resultHandler = resultHandler;
		handlerInitLatch = new CountDownLatch(1);
		hints = new Hashtable<DecodeHintType, Object>();
		// 只识别二维码
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		// 找到的定位点画到取景框上
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				// Called on the decode thread while a frame is being decoded; the view's method
				// locks its point list and redraws through postInvalidate.
				activity.getViewfinderView().addPossibleResultPoint(point);
			}
		});
	}

	/** 解码线程的Handler，线程启动好之前会等待 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// 返回当前值
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
