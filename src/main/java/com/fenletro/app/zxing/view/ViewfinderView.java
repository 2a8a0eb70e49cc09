/*
 * Draws over the camera preview in two modes, chosen by resultBitmap. While scanning, it draws a
 * mask outside a centred square, a white border, and the candidate points reported since the last
 * draw. After a success, it stretches the frozen frame over the view under a mask in the result
 * colour. The point list is filled from the decode thread, so it is guarded by its own lock.
 */
package com.fenletro.app.zxing.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.textapp.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

/**
 * 盖在摄像头预览上的取景框：框外半透明遮罩、白色边框、识别中的定位点；
 * 扫描成功后显示定住的那一帧。
 */
public final class ViewfinderView extends View {

	private static final int POINT_RADIUS = 6;

	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private Bitmap resultBitmap;
	private final List<ResultPoint> possibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new ArrayList<ResultPoint>();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 取景框：居中的正方形，边长为短边的5/8
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		if (resultBitmap != null) {
			// 定住扫描成功的那一帧
			canvas.drawBitmap(resultBitmap, null, new Rect(0, 0, width, height), paint);
		}
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four bands cover everything outside the frame: full-width strips above and below, and
		// side strips at the frame's height.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap == null) {
			paint.setColor(Color.WHITE);
			// Each border side is a 2-pixel rectangle lying inside the frame.
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
			canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

			synchronized (possibleResultPoints) {
				if (!possibleResultPoints.isEmpty()) {
					// 定位点是预览帧坐标，换算到本视图（竖屏时预览转了90度）
					Point preview = CameraManager.get().getPreviewSize();
					boolean portrait = CameraManager.get().isPortrait();
					paint.setColor(resultPointColor);
					for (ResultPoint point : possibleResultPoints) {
						float x, y;
						if (portrait) {
							// In portrait, preview x runs down the view and preview y runs right
							// to left, so y is mirrored. With a 1920 x 1080 preview in a 1080 x
							// 1920 view, point (960, 270) lands at x = (1080 - 270) * 1080 / 1080
							// = 810 and y = 960 * 1920 / 1920 = 960.
							x = (preview.y - point.getY()) * width / preview.y;
							y = point.getX() * height / preview.x;
						} else {
							x = point.getX() * width / preview.x;
							y = point.getY() * height / preview.y;
						}
						canvas.drawCircle(x, y, POINT_RADIUS, paint);
					}
					// Each point is shown for one draw only; later points come in through
					// addPossibleResultPoint.
					possibleResultPoints.clear();
				}
			}
		}
	}

	/** 回到扫描状态 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/** 显示扫描成功的那一帧 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/** 解码线程调用 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}
}
