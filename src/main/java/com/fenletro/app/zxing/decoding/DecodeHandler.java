/*
 * Decodes preview frames on the decode thread. Each decode message carries the frame bytes, with
 * width in arg1 and height in arg2. The whole frame is read as luminance, binarized and passed to
 * a reader set up with DecodeThread's hints. Each frame gets exactly one reply: decode_succeeded
 * with the Result and a grey thumbnail, or decode_failed, which keeps CaptureActivityHandler
 * requesting frames. quit stops this thread's looper.
 */
package com.fenletro.app.zxing.decoding;

import java.util.Hashtable;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.textapp.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 在解码线程里解一帧预览数据，结果发回主线程：decode_succeeded（带结果和缩略图）或decode_failed。
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}

	/** 整帧解码（亮度取NV21的Y平面） */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// The crop is the full frame, from (0, 0) at full width and height, with no horizontal
		// flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧没有可识别的二维码
		} finally {
			// The reset in finally runs whether decoding worked or threw, so the reader starts
			// clean on the next frame.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}

	/** 这一帧的灰度缩略图，方向与屏幕上的预览一致 */
	private Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), 0, width, width, height, Bitmap.Config.ARGB_8888);
		if (CameraManager.get().isPortrait()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// width and height are the unrotated sizes, so after the 90-degree turn the bitmap is
			// height wide and width tall.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		}
		return bitmap;
	}
}
